/*
 * Callback pair for an ad view to report closing and loading.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

public interface OnAdListener {
    void close();
    void load();
}
