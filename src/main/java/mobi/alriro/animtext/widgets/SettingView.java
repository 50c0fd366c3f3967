/*
 * Builds, in code, two rows of equal-width buttons: one button per TEXTALIGN value and one per
 * SHADOWALIGN value, with names and icons taken by the same index from parallel arrays. A tap
 * selects the tapped button within its own row only, then passes that button's enum value to the
 * listener if one is set. iniSettingState selects buttons from a sticker's values without calling
 * the listener, and loadImage adds the icons when called.
 */
package mobi.alriro.animtext.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.alriro.animtext.AnimTextEnhanceSticker;
import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.R;
import mobi.alriro.lib.instatextview.text.TextDrawer;

/**
 * Text alignment and shadow direction pickers of the text style panel. The sticker's current
 * choices are shown selected; a tap selects the button and reports the choice.
 */
public class SettingView extends FrameLayout {

    /**
     * Receives one call per tap, carrying the value of the button that was tapped.
     */
    public interface SettingListener {
        void onTextAlign(TextDrawer.TEXTALIGN textalign);

        void onShadowAlign(TextDrawer.SHADOWALIGN shadowalign);
    }

    /**
     * The order of values() sets the button order and is paired by index with the name and icon
     * arrays below.
     */
    private static final TextDrawer.TEXTALIGN[] ALIGNS = TextDrawer.TEXTALIGN.values();
    private static final TextDrawer.SHADOWALIGN[] SHADOWS = TextDrawer.SHADOWALIGN.values();
    /**
     * Needs one entry per TEXTALIGN value, in the enum's own order. An enum with more values than
     * this array makes the constructor throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] ALIGN_NAMES = {R.string.anim_align_left, R.string.anim_align_center, R.string.anim_align_right};
    /**
     * Needs one entry per SHADOWALIGN value, in the same order as the enum.
     */
    private static final int[] SHADOW_NAMES = {R.string.anim_shadow_none, R.string.anim_shadow_left_top,
            R.string.anim_shadow_right_top, R.string.anim_shadow_left_bottom, R.string.anim_shadow_right_bottom};
    private static final int[] ALIGN_ICONS = {R.mipmap.img_text_align_left, R.mipmap.img_text_align_center, R.mipmap.img_text_align_right};
    private static final int[] SHADOW_ICONS = {R.mipmap.img_text_shadow_none, R.mipmap.img_text_shadow_left_top,
            R.mipmap.img_text_shadow_right_top, R.mipmap.img_text_shadow_left_bottom, R.mipmap.img_text_shadow_right_bottom};

    /**
     * Sized from the enums, so index i is always the button for ALIGNS[i] or SHADOWS[i].
     */
    private TextView[] alignViews = new TextView[ALIGNS.length];
    private TextView[] shadowViews = new TextView[SHADOWS.length];
    /**
     * May stay null; taps then still update the selection.
     */
    private SettingListener listener;

    public SettingView(Context context) {
        super(context);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setGravity(Gravity.CENTER);
        LinearLayout alignRow = new LinearLayout(context);
        LinearLayout shadowRow = new LinearLayout(context);
        rows.addView(alignRow);
        rows.addView(shadowRow);
        // The column fills the frame's width and is centred vertically, so the buttons share the
        // full width.
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        for (int i = 0; i < ALIGNS.length; i++) {
            // A final copy per iteration lets each click handler report the value of its own
            // button.
            final TextDrawer.TEXTALIGN align = ALIGNS[i];
            alignViews[i] = addButton(alignRow, ALIGN_NAMES[i]);
            alignViews[i].setOnClickListener(v -> {
                // The selection changes before the listener runs, so the row already shows the
                // choice when the listener acts.
                select(alignViews, v);
                if (listener != null) listener.onTextAlign(align);
            });
        }
        for (int i = 0; i < SHADOWS.length; i++) {
            final TextDrawer.SHADOWALIGN shadow = SHADOWS[i];
            shadowViews[i] = addButton(shadowRow, SHADOW_NAMES[i]);
            shadowViews[i].setOnClickListener(v -> {
                select(shadowViews, v);
                if (listener != null) listener.onShadowAlign(shadow);
            });
        }
    }

    private TextView addButton(LinearLayout row, int name) {
        TextView button = new TextView(getContext());
        button.setText(name);
        button.setTextColor(Color.WHITE);
        // The size is in scaled pixels, the TextView default unit.
        button.setTextSize(11);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.anim_option_bg);
        // Gives 6 dp of padding and 3 dp margins, which is 12 px and 6 px at density 2. The int
        // cast truncates.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        // Width 0 with weight 1 gives each button an equal share of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
        row.addView(button, params);
        return button;
    }

    private static void select(TextView[] group, Object chosen) {
        for (TextView view : group) {
            // Views are compared by identity, so only the tapped view in the group ends up
            // selected.
            view.setSelected(view == chosen);
        }
    }

    /**
     * Puts the alignment and shadow icons above the button names.
     */
    public void loadImage() {
        // Icons go in the top drawable slot so each sits above its name, read by the same index as
        // the buttons.
        for (int i = 0; i < alignViews.length; i++) {
            alignViews[i].setCompoundDrawablesWithIntrinsicBounds(0, ALIGN_ICONS[i], 0, 0);
        }
        for (int i = 0; i < shadowViews.length; i++) {
            shadowViews[i].setCompoundDrawablesWithIntrinsicBounds(0, SHADOW_ICONS[i], 0, 0);
        }
    }

    public void iniSettingState(AnimTextSticker sticker) {
        iniSettingState(sticker.getTextAlign(), sticker.getShadowAlign());
    }

    public void iniSettingState(AnimTextEnhanceSticker sticker) {
        iniSettingState(sticker.getTextAlign(), sticker.getShadowAlign());
    }

    /**
     * A null value matches no button, so that row shows nothing selected.
     */
    private void iniSettingState(TextDrawer.TEXTALIGN align, TextDrawer.SHADOWALIGN shadow) {
        for (int i = 0; i < ALIGNS.length; i++) {
            alignViews[i].setSelected(ALIGNS[i] == align);
        }
        for (int i = 0; i < SHADOWS.length; i++) {
            shadowViews[i].setSelected(SHADOWS[i] == shadow);
        }
    }

    public void setListener(SettingListener listener) {
        this.listener = listener;
    }
}
