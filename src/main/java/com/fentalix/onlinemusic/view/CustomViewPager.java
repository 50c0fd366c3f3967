/*
 * A ViewPager whose paging can be switched off through the public enabled field, and which leaves
 * drags that start on MyRelativeLayout children to those children.
 */
package com.fentalix.onlinemusic.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomViewPager extends ViewPager {
    /**
     * When false, both touch handlers return false, so the pager neither pages nor intercepts.
     */
    public boolean enabled = true;

    public CustomViewPager(@NonNull Context context) {
        super(context);
    }

    public CustomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.enabled) {
            // On the first page with no child views there is nothing to page, so the event is
            // refused.
            if (getCurrentItem() == 0 && getChildCount() == 0)
                return false;
            return super.onTouchEvent(event);
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.enabled) {
            if (getCurrentItem() == 0 && getChildCount() == 0)
                return false;

            try {
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                // An exception from the default interception counts as intercepting, so the pager
                // takes the gesture.
                return true;
            }
        }

        return false;
    }

    // MyRelativeLayout children handle horizontal scrolling themselves
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // ViewPager does not intercept a drag when canScroll reports true, so the gesture stays
        // with the MyRelativeLayout under the touch.
        if (v != this && v instanceof MyRelativeLayout) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

}
