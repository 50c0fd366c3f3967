/*
 * Subclasses LinearLayoutManager without adding behaviour; its one constructor passes context,
 * orientation and the reverse-layout flag unchanged to the superclass.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The timeline's layout manager.
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {

    public ScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
