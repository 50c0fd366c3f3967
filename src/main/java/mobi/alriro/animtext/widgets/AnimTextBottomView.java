package mobi.alriro.animtext.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import mobi.alriro.animtext.R;

/**
 * Tab bar of the text style panel. setOnClickListener goes to the six tabs, so the listener sees
 * the tab's id (bottom_back ... bottom_key); the tab clicked last is shown selected.
 */
public class AnimTextBottomView extends FrameLayout {
    private static final int[] TAB_IDS = {R.id.bottom_back, R.id.bottom_typeface, R.id.bottom_anim,
            R.id.bottom_color, R.id.bottom_setting, R.id.bottom_key};

    public AnimTextBottomView(Context context) {
        this(context, null);
    }

    public AnimTextBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_anim_text_bottom, this, true);
        findViewById(R.id.bottom_anim).setSelected(true);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(v -> {
                if (v.getId() != R.id.bottom_back) {
                    for (int other : TAB_IDS) {
                        findViewById(other).setSelected(other == v.getId());
                    }
                }
                l.onClick(v);
            });
        }
    }
}
