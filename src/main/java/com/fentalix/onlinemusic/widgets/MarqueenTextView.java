/*
 * An AppCompatTextView subclass that only forwards the three standard view constructors and adds
 * no behaviour of its own, so it inflates from XML like a plain text view.
 */
package com.fentalix.onlinemusic.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MarqueenTextView extends AppCompatTextView {
    public MarqueenTextView(Context context) {
        super(context);
    }

    public MarqueenTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueenTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
