/*
 * Implements the text-style editing panel for one AnimTextSticker. A bottom bar switches which
 * single sub-panel is shown in layout_5: the animation strip, a font grid, colour controls or
 * alignment settings. Each switch first empties the container. Each sub-panel writes its changes
 * straight onto the sticker and then tells the registered listener, mostly through
 * onUpdateTextStyle. Animation changes use the ClipSequence total time as the length. The
 * sticker's border is shown while the panel exists and hidden by release().
 */
package mobi.alriro.animtext.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.animtext.R;
import mobi.alriro.animtext.resources.AnimTextManager;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.animtext.resources.TextColorRes;
import mobi.alriro.animtext.widgets.adapter.AnimTextAdapter;
import mobi.alriro.animtext.widgets.adapter.FontAdapter;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sysutillib.DensityUtil;

public class AnimTextStyleView extends FrameLayout {

    private AnimTextSticker animTextSticker;
    /**
     * Supplies only the total time passed to changeAnimation when an animation is picked or reset.
     */
    private ClipSequence videoProject;

    private AnimTextBottomView animTextBottomView;
    private FrameLayout layout_5;
    private RecyclerView textAnimList;

    private RecyclerView fontList;
    private TextColorView textColorView;
    private SettingView settingView;
    /**
     * Created with the animation strip. It is kept when other panels replace the strip, and it is
     * cleared only by release().
     */
    private AnimTextAdapter adapter;

    /**
     * Builds the layout and opens the animation strip before turning on the sticker border.
     */
    public AnimTextStyleView(@NonNull Context context, AnimTextSticker animTextSticker, ClipSequence videoProject) {
        super(context);
        this.animTextSticker = animTextSticker;
        this.videoProject = videoProject;
        iniView();
        animTextSticker.setShowBorder(true);
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_anim_text_stype, this, true);

        animTextBottomView = findViewById(R.id.anim_text_bottom_view);
        layout_5 = findViewById(R.id.text_style_fl);

        // Every panel button calls delAllView() before adding its own view, so layout_5 never
        // holds two panels. The listener is null-checked because it may not be set yet.
        animTextBottomView.setOnClickListener((v) -> {
            if (v.getId() == R.id.bottom_back) {
                if (listener != null) listener.onBack();
            } else if (v.getId() == R.id.bottom_typeface) {
                delAllView();
                addTextFontList();
                if (listener != null) listener.onClickNum("typeface");
            } else if (v.getId() == R.id.bottom_anim) {
                delAllView();
                addAnimTextView();
                if (listener != null) listener.onClickNum("animText");
            } else if (v.getId() == R.id.bottom_color) {
                delAllView();
                addColorView();
                if (listener != null) listener.onClickNum("color");
            } else if (v.getId() == R.id.bottom_setting) {
                delAllView();
                addSettingView();
                if (listener != null) listener.onClickNum("setting");
            } else if (v.getId() == R.id.bottom_key) {
                // Clears the panel and adds none of its own, passing control to the listener to
                // re-edit the text.
                delAllView();
                if (listener != null) {
                    listener.onClickKey();
                    listener.onClickNum("reEdite");
                }
            }

        });

        // The animation strip is the panel shown when the view first opens.
        addAnimTextView();
    }

    /**
     * Each of the four removal calls clears layout_5 and drops its own reference. Going through
     * all of them also makes sure the animation adapter is released whichever panel was open.
     */
    private void delAllView(){
        delColorView();
        delTextFontList();
        delAnimTextView();
        delSettingView();
    }

    /**
     * The setting view is attached to the layout before its state is read from the sticker, and
     * then its callbacks are wired. Alignment and shadow direction are written to the sticker and
     * then reported.
     */
    private void addSettingView() {
        settingView = new SettingView(getContext());
        settingView.loadImage();
        layout_5.addView(settingView);
        settingView.iniSettingState(animTextSticker);
        settingView.setListener(new SettingView.SettingListener() {
            @Override
            public void onTextAlign(TextDrawer.TEXTALIGN textalign) {
                animTextSticker.setTextAlign(textalign);
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }

            }

            @Override
            public void onShadowAlign(TextDrawer.SHADOWALIGN shadowalign) {
                animTextSticker.setPaintShadowLayer(shadowalign);
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }
            }
        });

    }

    private void delSettingView() {
        layout_5.removeAllViews();
        settingView = null;
    }

    /**
     * Loads the sticker's current colours into the new colour view before any callback can fire.
     * The view is attached only after its listener is set.
     */
    private void addColorView() {
        textColorView = new TextColorView(getContext());
        textColorView.iniColorState(animTextSticker);
        textColorView.setListener(new TextColorView.ChangeTextColorListener() {
            @Override
            public void onChangeText(TextColorRes colorRes) {
                animTextSticker.setTextColor(colorRes.getColor());
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }
            }

            @Override
            public void onChangeShadow(TextColorRes colorRes) {
                // Any visible shadow needs a direction. If the shadow is turned off, BLUR and
                // COLOR both first set it to the bottom right, while NONE turns it off. A colour
                // type outside these three changes nothing but is still reported.
                if (colorRes.getColorType() == TextColorRes.ColorType.BLUR) {
                    if (animTextSticker.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE) {
                        animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
                    }
                    animTextSticker.setShadowColor(colorRes.getColor());
                    // A blur shadow gets a 2 dp radius, converted to pixels for this screen.
                    animTextSticker.setRadiusShadow(DensityUtil.dip2px(getContext(), 2.0f));
                } else if (colorRes.getColorType() == TextColorRes.ColorType.COLOR) {
                    if (animTextSticker.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE) {
                        animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
                    }
                    animTextSticker.setShadowColor(colorRes.getColor());
                    // A plain colour shadow uses a tiny nonzero radius instead of 2 dp, giving a
                    // sharp shadow of the chosen colour.
                    animTextSticker.setRadiusShadow(0.001f);
                } else if (colorRes.getColorType() == TextColorRes.ColorType.NONE) {
                    animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.NONE);
                }
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }
            }

            @Override
            public void onChangeBorder(TextColorRes colorRes) {
                // NONE turns the border off, and COLOR turns it on with the new colour. Any other
                // colour type leaves the border unchanged but still notifies the listener.
                if (colorRes.getColorType() == TextColorRes.ColorType.NONE) {
                    animTextSticker.setUseBorder(false);
                } else if (colorRes.getColorType() == TextColorRes.ColorType.COLOR) {
                    animTextSticker.setUseBorder(true);
                    animTextSticker.setBorderColor(colorRes.getColor());
                }
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }
            }
        });

        layout_5.addView(textColorView);
    }

    private void delColorView(){
        layout_5.removeAllViews();
        textColorView = null;
    }

    /**
     * Shows the fonts in a three-column grid. A tapped position indexes InstaTextView.getTfList(),
     * so adapter positions must line up with that list.
     */
    private void addTextFontList() {
        fontList = new RecyclerView(getContext());
        fontList.setLayoutManager(new GridLayoutManager(getContext(),3));
        FontAdapter fontAdapter = new FontAdapter(getContext());
        fontList.setAdapter(fontAdapter);

        layout_5.addView(fontList);
        fontAdapter.setOnItemPositionListener((pos) -> {
            animTextSticker.setTypeface(InstaTextView.getTfList().get(pos));
            if (listener != null) {
                listener.onUpdateTextStyle();
            }
        });

        // Marks the sticker's current font by comparing object references over the whole list. If
        // the sticker's typeface is third in the list, num is 2 when it matches and becomes the
        // selection. If nothing matches, no selection is set.
        int num = 0;
        for (Typeface typeface : InstaTextView.getTfList()) {
            if (animTextSticker.getTypeface() == typeface) {
                fontAdapter.setSelection(num);
            }
            num++;
        }
    }

    public void delTextFontList() {
        layout_5.removeAllViews();
        fontList = null;
    }

    /**
     * Builds a fresh AnimTextManager on each call, so the strip always lists the same fixed
     * entries in the same order. The centred, full-width strip scrolls horizontally.
     */
    public void addAnimTextView() {
        textAnimList = new RecyclerView(getContext());
        AnimTextManager animTextManager = new AnimTextManager(getContext());
        adapter = new AnimTextAdapter(getContext(),animTextManager);
        textAnimList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        textAnimList.setAdapter(adapter);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        layout_5.addView(textAnimList, params);

        adapter.setListener(new AnimTextAdapter.OnClickAnimTextListener() {
            @Override
            public void onClickItem(AnimTextRes animTextRes, boolean toNext) {
                // Applies the chosen effect across the whole project's total time. The listener is
                // then asked to start a preview, passing on the adapter's toNext flag, and is
                // given the effect's name.
                animTextSticker.changeAnimation(animTextRes.getAnimClass(), videoProject.getTotalTime());

                if (listener != null) {
                    listener.onStartPreviewAnim(animTextSticker,toNext,animTextRes);
                    listener.onClickAnimt(animTextRes.getName());
                }
            }
        });
        // Highlights the sticker's current effect by comparing class objects with each catalogue
        // entry and stopping at the first match. For example, a sticker using ZoomAnimText selects
        // position 2. If no entry matches, no position is set.
        Class cls = animTextSticker.getAnimText().getClass();
        for(int i=0;i<animTextManager.getCount();i++){
            AnimTextRes rc = (AnimTextRes) animTextManager.getRes(i);
            if(rc.getAnimClass() == cls){
                adapter.setSelectPos(i);
                break;
            }
        }
    }

    /**
     * Releases the adapter held by the strip before the reference is dropped. The check makes this
     * a no-op when the strip was never shown or was already removed.
     */
    public void delAnimTextView(){
        layout_5.removeAllViews();
        if (textAnimList != null) {
            ((AnimTextAdapter) textAnimList.getAdapter()).release();
        }
        textAnimList = null;
    }

    public AnimTextSticker getAnimTextSticker() {
        return animTextSticker;
    }

    public interface AnimTextStyleListener {

        void onClickNum(String key);

        void onClickKey();

        void onStartPreviewAnim(AnimTextSticker animTextsticker, boolean autoAction, AnimTextRes animTextRes);

        void onUpdateTextStyle();

        void onClickAnimt(String key);

        void onBack();
    }

    private AnimTextStyleListener listener;
    /**
     * Calls onUpdateTextStyle immediately, so the listener syncs with the current style as soon as
     * it is set. The argument must not be null.
     */
    public void setListener(AnimTextStyleListener listener) {
        this.listener = listener;
        this.listener.onUpdateTextStyle();
    }

    /**
     * Removes the strip, which releases its adapter, and clears the container. It then turns off
     * the border that the constructor turned on, so updateAnimText and update do nothing after
     * this.
     */
    public void release(){
        delAnimTextView();
        delColorView();

        if(animTextSticker != null) animTextSticker.setShowBorder(false);
        if(adapter != null){
            adapter = null;
        }
    }

    /**
     * Resets the sticker to DefaultAnimText, which the catalogue places at position 0, and selects
     * that position. The adapter outlives the strip, so this can run while another panel is shown.
     * In that case textAnimList is null and the scroll is skipped.
     */
    public void updateAnimText(){
        if(adapter != null){
            if(textAnimList != null)
                textAnimList.scrollToPosition(0);
            animTextSticker.changeAnimation(DefaultAnimText.class, videoProject.getTotalTime());
            adapter.setSelectPos(0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the animation strip's items if its adapter still exists, and otherwise does nothing.
     */
    public void update(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
