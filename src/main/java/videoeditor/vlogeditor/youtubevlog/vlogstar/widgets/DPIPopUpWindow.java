/*
 * Popup window that only records the context and clip sequence passed to its constructor; the
 * shown code sets no content view.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.widget.ListView;
import android.widget.PopupWindow;

import mobi.alriro.ffplayerlib.core.ClipSequence;

public class DPIPopUpWindow extends PopupWindow {

    private Context context;
    private ClipSequence videoProject;
    private ListView listView;

    public DPIPopUpWindow(Context context, ClipSequence mProject){
        super(context);
        this.context=context;
        this.videoProject=mProject;
    }
}
