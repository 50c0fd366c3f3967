/*
 * Callback for an item released with its resource, or long-clicked.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import mobi.alriro.lib.resource.WBRes;

public interface OnItemTouchListener {
    public void itemUp(WBRes res);

    public void itemLongClick(int position);
}
