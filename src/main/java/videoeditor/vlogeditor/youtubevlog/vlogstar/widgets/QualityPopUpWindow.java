/*
 * A popup window subclass that only declares fields for a list view, a context and a clip
 * sequence, and adds no behavior of its own.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.widget.ListView;
import android.widget.PopupWindow;

import mobi.alriro.ffplayerlib.core.ClipSequence;

public class QualityPopUpWindow extends PopupWindow {
    private ListView listView;
    private Context context;
    private ClipSequence videoProject;
}
