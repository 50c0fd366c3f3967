/*
 * Builds three rows of round colour swatches, for text colour, shadow and border, and keeps one
 * swatch per row highlighted. The constructor fills the three TextColorRes lists. addRow then
 * makes one view per entry and stores it in a parallel view list, so index i of a colour list and
 * of its view list are the same swatch. A tap redraws its row through select and hands the entry
 * to the listener method for that row. iniColorState maps a sticker's current colours back to
 * indices with find and highlights them without calling the listener.
 */
package mobi.alriro.animtext.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimTextEnhanceSticker;
import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.R;
import mobi.alriro.animtext.resources.TextColorRes;
import mobi.alriro.lib.instatextview.text.TextDrawer;

/**
 * Three palettes of the text style panel: text colour, shadow (off, soft or sharp) and border
 * (off or a colour). The sticker's current colours are shown selected.
 */
public class TextColorView extends FrameLayout {

    /**
     * Receives the tapped entry; which of the three methods is called depends only on the row the
     * swatch sits in.
     */
    public interface ChangeTextColorListener {
        void onChangeText(TextColorRes colorRes);

        void onChangeShadow(TextColorRes colorRes);

        void onChangeBorder(TextColorRes colorRes);
    }

    /**
     * Fourteen colours shared by all three rows, placed after each row's fixed leading entries.
     */
    private static final int[] PALETTE = {Color.WHITE, Color.BLACK, 0xFFFF4081, 0xFFF44336, 0xFFFF9800,
            0xFFFFEB3B, 0xFF8BC34A, 0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFF795548, 0xFF9E9E9E};

    /**
     * Entries of each row in swatch order; each list is parallel to the view list of the same row.
     */
    private List<TextColorRes> textColors = new ArrayList<>();
    private List<TextColorRes> shadowColors = new ArrayList<>();
    private List<TextColorRes> borderColors = new ArrayList<>();
    /**
     * Filled by addRow in the same order as the matching colour list, so select can pair colour
     * and view by index.
     */
    private List<TextView> textViews = new ArrayList<>();
    private List<TextView> shadowViews = new ArrayList<>();
    private List<TextView> borderViews = new ArrayList<>();
    private ChangeTextColorListener listener;

    public TextColorView(Context context) {
        super(context);
        // The shadow row starts with three fixed entries: index 0 is off (NONE), then black and
        // white BLUR for a soft shadow. The palette entries that follow are COLOR, the sharp kind,
        // so the palette's white is index 3.
        shadowColors.add(new TextColorRes(Color.TRANSPARENT, TextColorRes.ColorType.NONE));
        shadowColors.add(new TextColorRes(Color.BLACK, TextColorRes.ColorType.BLUR));
        shadowColors.add(new TextColorRes(Color.WHITE, TextColorRes.ColorType.BLUR));
        // The border row has one leading off entry, so its palette begins at index 1; the text row
        // has none and begins at 0.
        borderColors.add(new TextColorRes(Color.TRANSPARENT, TextColorRes.ColorType.NONE));
        for (int color : PALETTE) {
            textColors.add(new TextColorRes(color, TextColorRes.ColorType.COLOR));
            shadowColors.add(new TextColorRes(color, TextColorRes.ColorType.COLOR));
            borderColors.add(new TextColorRes(color, TextColorRes.ColorType.COLOR));
        }
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The last argument is the row kind the click handler uses to choose onChangeText (0),
        // onChangeShadow (1) or onChangeBorder (2).
        addRow(rows, R.string.anim_color_text, textColors, textViews, 0);
        addRow(rows, R.string.anim_color_shadow, shadowColors, shadowViews, 1);
        addRow(rows, R.string.anim_color_border, borderColors, borderViews, 2);
    }

    /**
     * Adds one row: a fixed-width label, then a horizontally scrolling strip of swatches. Sizes
     * are dp times the display density; at density 2 the label is 112px wide and each swatch is
     * 60px with 10px margins on every side.
     */
    private void addRow(LinearLayout rows, int title, final List<TextColorRes> colors, final List<TextView> views, final int kind) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView label = new TextView(getContext());
        label.setText(title);
        label.setTextColor(Color.WHITE);
        label.setTextSize(11);
        label.setWidth((int) (56 * density));
        row.addView(label);
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.setHorizontalScrollBarEnabled(false);
        LinearLayout swatches = new LinearLayout(getContext());
        scroll.addView(swatches);
        row.addView(scroll);
        rows.addView(row);
        int size = (int) (30 * density);
        for (final TextColorRes res : colors) {
            final TextView swatch = new TextView(getContext());
            swatch.setGravity(Gravity.CENTER);
            swatch.setTextSize(9);
            // Only NONE and BLUR swatches get a short label; plain COLOR swatches carry no text.
            if (res.getColorType() == TextColorRes.ColorType.NONE) {
                swatch.setText(R.string.anim_color_none);
            } else if (res.getColorType() == TextColorRes.ColorType.BLUR) {
                swatch.setText(R.string.anim_color_blur);
            }
            // The label text is black only on the white swatch; every other swatch gets white
            // text.
            swatch.setTextColor(res.getColor() == Color.WHITE ? Color.BLACK : Color.WHITE);
            swatch.setBackground(swatchBackground(res, false));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 6, size / 6, size / 6, size / 6);
            swatches.addView(swatch, params);
            views.add(swatch);
            // The swatch is highlighted before the listener is told, so it is highlighted even
            // when no listener is set.
            swatch.setOnClickListener(v -> {
                select(colors, views, colors.indexOf(res));
                if (listener == null) return;
                if (kind == 0) listener.onChangeText(res);
                else if (kind == 1) listener.onChangeShadow(res);
                else listener.onChangeBorder(res);
            });
        }
    }

    /**
     * Builds a new oval each call. NONE entries are filled grey because their colour is
     * transparent, and other entries use their own colour. A selected swatch gets a 3dp pink ring,
     * the others a 1dp translucent white ring.
     */
    private GradientDrawable swatchBackground(TextColorRes res, boolean selected) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(res.getColorType() == TextColorRes.ColorType.NONE ? 0xFF555555 : res.getColor());
        float density = getResources().getDisplayMetrics().density;
        d.setStroke((int) ((selected ? 3 : 1) * density), selected ? 0xFFFF4081 : 0x88FFFFFF);
        return d;
    }

    /**
     * Redraws every swatch of the row, so at most one is marked. An index of -1, which find
     * returns when nothing matches, leaves the whole row unselected.
     */
    private void select(List<TextColorRes> colors, List<TextView> views, int index) {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setBackground(swatchBackground(colors.get(i), i == index));
            views.get(i).setSelected(i == index);
        }
    }

    /**
     * Returns the first index whose type equals type and, unless type is NONE, whose colour equals
     * color; a NONE entry matches on type alone. Example: find(shadowColors, COLOR, Color.BLACK)
     * skips index 1 (black BLUR) and returns 4, the palette's black.
     */
    private static int find(List<TextColorRes> colors, TextColorRes.ColorType type, int color) {
        for (int i = 0; i < colors.size(); i++) {
            TextColorRes res = colors.get(i);
            if (res.getColorType() == type && (type == TextColorRes.ColorType.NONE || res.getColor() == color)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Both overloads read the same getters and forward them; the shadow counts as on when its
     * align is anything other than NONE.
     */
    public void iniColorState(AnimTextSticker sticker) {
        iniColorState(sticker.getTextColor(), sticker.getShadowAlign() != TextDrawer.SHADOWALIGN.NONE,
                sticker.getShadowColor(), sticker.getRadiusShadow(), sticker.isUseBorder(), sticker.getBorderColor());
    }

    public void iniColorState(AnimTextEnhanceSticker sticker) {
        iniColorState(sticker.getTextColor(), sticker.getShadowAlign() != TextDrawer.SHADOWALIGN.NONE,
                sticker.getShadowColor(), sticker.getRadiusShadow(), sticker.isUseBorder(), sticker.getBorderColor());
    }

    /**
     * A shadow radius of 1 px or more is the soft (BLUR) kind; the style panel sets 0.001 for a
     * sharp one.
     */
    private void iniColorState(int textColor, boolean shadowOn, int shadowColor, float radius, boolean border, int borderColor) {
        // The text row has no off entry, so a text colour that is not in the palette gives -1 and
        // no swatch is highlighted.
        select(textColors, textViews, find(textColors, TextColorRes.ColorType.COLOR, textColor));
        // With the shadow off, index 0 is chosen. Otherwise the radius picks BLUR or COLOR and
        // find matches the colour among that kind: a black shadow of radius 5 lands on index 1,
        // one of radius 0.001 on index 4.
        int shadow = !shadowOn ? 0 : find(shadowColors, radius >= 1 ? TextColorRes.ColorType.BLUR : TextColorRes.ColorType.COLOR, shadowColor);
        select(shadowColors, shadowViews, shadow);
        // With the border off, the leading NONE entry at index 0 is chosen; with it on, only the
        // palette colours are searched.
        select(borderColors, borderViews, border ? find(borderColors, TextColorRes.ColorType.COLOR, borderColor) : 0);
    }

    public void setListener(ChangeTextColorListener listener) {
        this.listener = listener;
    }
}
