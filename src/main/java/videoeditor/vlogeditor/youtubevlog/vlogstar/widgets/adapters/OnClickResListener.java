/*
 * Callback receiving the WBRes resource that was clicked.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import mobi.alriro.lib.resource.WBRes;

public interface OnClickResListener {
    void onClick(WBRes res);
}
