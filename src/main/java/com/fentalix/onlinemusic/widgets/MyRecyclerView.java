/*
 * Turns off list scrolling while a touch lands on a row's visible play-controller strip, so a drag
 * there reaches the controller instead of scrolling the list. Every intercepted event recomputes
 * the flag and pushes it to the layout manager. The layout manager must be a
 * MyLinearLayoutManager, or the cast throws.
 */
package com.fentalix.onlinemusic.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fentalix.onlinemusic.R;
import com.fentalix.onlinemusic.resources.MyLinearLayoutManager;
import com.fentalix.onlinemusic.view.MyRelativeLayout;

public class MyRecyclerView extends RecyclerView {

    private boolean isLook = false;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Reset on every event so that a touch outside the strip enables scrolling again.
        isLook = false;
        Adapter adapter = getAdapter();
        if (adapter != null) {
            int count = adapter.getItemCount();
            // Rows that are not laid out return null and are skipped. The loop stops at the first
            // row with a visible strip, whether or not the touch hits it.
            for (int i = 0; i < count; i++) {
                View view = getLayoutManager().findViewByPosition(i);
                if (view != null) {
                    MyRelativeLayout relativeLayout = view.findViewById(R.id.view_play_music_controller_layout);
                    if (relativeLayout != null && relativeLayout.getVisibility() == VISIBLE) {
                        RectF rectF = new RectF();
                        int left = view.getLeft();
                        // The strip's top is offset by its row's top to get list coordinates. For
                        // example, a row top of 300 and a strip top of 80 give a hit box starting
                        // at y 380, which is then compared with ev.getY().
                        int top = view.getTop() + relativeLayout.getTop();
                        rectF.set(left, top, view.getRight(), top + relativeLayout.getHeight());
                        isLook = rectF.contains(ev.getX(), ev.getY());
                        break;
                    }
                }
            }
        }
        ((MyLinearLayoutManager) getLayoutManager()).setScrollEnabled(!isLook);
        // Interception itself is still decided by RecyclerView; only scrolling is toggled.
        return super.onInterceptTouchEvent(ev);
    }
}
