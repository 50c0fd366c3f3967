/*
 * A LinearLayoutManager whose horizontal scrolling can be switched off: while scrollEnabled is
 * false it reports that it cannot scroll horizontally, and otherwise it defers to its orientation.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose horizontal scrolling can be locked.
 */
public class LockLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public LockLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Both must hold, so a vertical manager never scrolls horizontally whatever the flag.
        return scrollEnabled && super.canScrollHorizontally();
    }
}
