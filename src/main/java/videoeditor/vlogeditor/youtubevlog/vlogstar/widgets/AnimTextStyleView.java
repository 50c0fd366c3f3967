/*
 * Panel that edits one animated text sticker: a bottom bar picks which editor fills the inner
 * frame (animation list, font grid, colour panel or alignment/shadow settings). Each tab click
 * removes the current editor and builds a new one. Every edit is written straight to the sticker,
 * then listener.onUpdateTextStyle is called so the host can redraw it. The animation list is the
 * first editor shown. The sticker's border is switched on while the panel exists, and release()
 * switches it off.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import mobi.alriro.animtext.AnimTextEnhanceSticker;
import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.animtext.resources.AnimTextManager;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.animtext.resources.TextColorRes;
import mobi.alriro.animtext.widgets.adapter.AnimTextAdapter;
import mobi.alriro.animtext.widgets.adapter.FontAdapter;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import mobi.alriro.animtext.widgets.AnimTextBottomView;
import mobi.alriro.animtext.widgets.SettingView;
import mobi.alriro.animtext.widgets.TextColorView;

/**
 * Describe:文字样式修改界面
 */

public class AnimTextStyleView extends FrameLayout {
    private AnimTextBottomView animTextBottomView;
    private AnimTextStyleListener listener;
    /**
     * The sticker every editor reads its current state from and writes changes to; it is set once
     * in the constructor.
     */
    private AnimTextEnhanceSticker animTextSticker;
    /**
     * Holds at most one editor at a time, because each del* method calls removeAllViews on it.
     */
    private FrameLayout layout;
    private TextColorView textColorView;
    private RecyclerView textAnimList;
    private RecyclerView fontList;
    private SettingView settingView;
    /**
     * Reassigned each time addAnimTextView runs; delAnimTextView leaves it set, and only release()
     * clears it.
     */
    private AnimTextAdapter adapter;
    /**
     * Supplies the current frame time that an animation change starts from.
     */
    private ClipSequence videoProject;

    public AnimTextStyleView(@NonNull Context context, AnimTextEnhanceSticker animTextSticker, ClipSequence videoProject) {
        super(context);
        this.animTextSticker = animTextSticker;
        this.videoProject = videoProject;
        // iniView ends by adding the animation list, so that list is what the panel first shows.
        iniView();
        // This border stays on until release() turns it off.
        animTextSticker.setShowBorder(true);
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_anim_text_stype, this, true);
        animTextBottomView = findViewById(R.id.anim_text_bottom_view);
        layout = findViewById(R.id.text_style_fl);
        // Each tab branch calls delAllView before adding its editor, so only the new editor is
        // left in the frame. The key tab leaves the frame empty and hands control to
        // listener.onClickKey. Back clears nothing.
        animTextBottomView.setOnClickListener(view -> {
            if (view.getId() == R.id.bottom_back) {
                if (listener != null) {
                    listener.onBack();
                }
            } else if (view.getId() == R.id.bottom_typeface) {
                delAllView();
                addTextFontList();
                if (listener != null) {
                    listener.onClickNum("typeface");
                }
            } else if (view.getId() == R.id.bottom_anim) {
                delAllView();
                addAnimTextView();
                if (listener != null) {
                    listener.onClickNum("animText");
                }
            } else if (view.getId() == R.id.bottom_color) {
                delAllView();
                addColorView();
                if (listener != null) {
                    listener.onClickNum("color");
                }
            } else if (view.getId() == R.id.bottom_setting) {
                delAllView();
                addSettingView();
                if (listener != null) {
                    listener.onClickNum("setting");
                }

            } else if (view.getId() == R.id.bottom_key) {
                delAllView();
                if (listener != null) {
                    listener.onClickKey();
                    listener.onClickNum("reEdite");
                }
            }

        });
        addAnimTextView();

    }

    /**
     * Any one of these removers would empty the frame on its own. Calling all four also nulls each
     * editor field, and releases the animation adapter if that list was showing.
     */
    private void delAllView() {
        delColorView();
        delTextFontList();
        delAnimTextView();
        delSettingView();
    }

    private void addSettingView() {
        settingView = new SettingView(getContext());
        // The image is loaded before the view is attached. iniSettingState then marks the
        // sticker's current alignment and shadow.
        settingView.loadImage();
        layout.addView(settingView);
        settingView.iniSettingState(animTextSticker);
        settingView.setListener(new SettingView.SettingListener() {
            @Override
            public void onTextAlign(TextDrawer.TEXTALIGN textalign) {
                animTextSticker.setTextAlign(textalign);
                if (listener != null)
                    listener.onUpdateTextStyle();
            }

            @Override
            public void onShadowAlign(TextDrawer.SHADOWALIGN shadowalign) {
                animTextSticker.setPaintShadowLayer(shadowalign);
                if (listener != null)
                    listener.onUpdateTextStyle();
            }
        });

    }

    private void delSettingView() {
        layout.removeAllViews();
        settingView = null;
    }

    private void addColorView() {
        textColorView = new TextColorView(getContext());
        textColorView.iniColorState(animTextSticker);
        textColorView.setListener(new TextColorView.ChangeTextColorListener() {
            @Override
            public void onChangeText(TextColorRes textColorRes) {
                animTextSticker.setTextColor(textColorRes.getColor());
                if (listener != null)
                    listener.onUpdateTextStyle();

            }

            @Override
            public void onChangeShadow(TextColorRes textColorRes) {


                // BLUR and COLOR both turn the shadow on at RIGHT_BOTTOM only when it is currently
                // NONE; an existing direction is kept. BLUR sets a 2dp radius, for example 6px on
                // a density-3 screen. COLOR sets a radius just above zero, giving almost no blur.
                if (textColorRes.getColorType() == TextColorRes.ColorType.BLUR) {
                    if (animTextSticker.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE) {
                        animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
                    }
                    animTextSticker.setShadowColor(textColorRes.getColor());
                    animTextSticker.setRadiusShadow(DensityUtil.dip2px(getContext(), 2.0f));
                } else if (textColorRes.getColorType() == TextColorRes.ColorType.COLOR) {
                    if (animTextSticker.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE) {
                        animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
                    }
                    animTextSticker.setShadowColor(textColorRes.getColor());
                    animTextSticker.setRadiusShadow(0.001f);
                } else if (textColorRes.getColorType() == TextColorRes.ColorType.NONE) {
                    // NONE only turns the shadow off; the stored shadow colour is left as it was.
                    animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.NONE);
                }
                if (listener != null)
                    listener.onUpdateTextStyle();
            }

            @Override
            public void onChangeBorder(TextColorRes textColorRes) {
                // A colour type other than NONE or COLOR leaves the border unchanged, but the
                // listener is still notified.
                if (textColorRes.getColorType() == TextColorRes.ColorType.NONE) {
                    animTextSticker.setUseBorder(false);
                } else if (textColorRes.getColorType() == TextColorRes.ColorType.COLOR) {
                    animTextSticker.setUseBorder(true);
                    animTextSticker.setBorderColor(textColorRes.getColor());
                }
                if (listener != null)
                    listener.onUpdateTextStyle();

            }
        });
        layout.addView(textColorView);


    }

    private void delColorView() {
        layout.removeAllViews();
        textColorView = null;

    }


    /**
     * The adapter position is used directly as an index into InstaTextView.getTfList(), so the
     * grid's order must match that list.
     */
    private void addTextFontList() {
        fontList = new RecyclerView(getContext());
        fontList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        FontAdapter adapter = new FontAdapter(getContext());
        fontList.setAdapter(adapter);
        layout.addView(fontList);
        adapter.setOnItemPositionListener(position -> {
            animTextSticker.setTypeface(InstaTextView.getTfList().get(position));
            if (listener != null)
                listener.onUpdateTextStyle();
        });
        // The selection is found by instance identity (==). If the sticker's typeface is not one
        // of these list instances, nothing is preselected. If the same instance appears twice, the
        // last match wins.
        int i = 0;
        for (Typeface typeface : InstaTextView.getTfList()) {
            if (animTextSticker.getTypeface() == typeface) {
                adapter.setSelection(i);
            }
            i++;
        }


    }


    public void delTextFontList() {
        layout.removeAllViews();
        fontList = null;

    }

    /**
     * A new manager and adapter are built on every call and replace the adapter field.
     */
    public void addAnimTextView() {
        textAnimList = new RecyclerView(getContext());
        AnimTextManager textManager = new AnimTextManager(getContext());
        adapter = new AnimTextAdapter(getContext(), textManager);
        textAnimList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        textAnimList.setAdapter(adapter);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layout.addView(textAnimList, layoutParams);
        adapter.setListener(new AnimTextAdapter.OnClickAnimTextListener() {
            @Override
            public void onClickItem(AnimTextRes defaultRes, boolean isChange) {
                // The sticker's animation is changed before the listener runs, so the preview
                // callback already sees the new animation.
                animTextSticker.changeAnimation(defaultRes.getAnimClass(), videoProject.getFrameTime());
                if (listener != null) {
                    listener.onStartPreviewAnim(animTextSticker, isChange, defaultRes);
                    listener.onClickAnimt(defaultRes.getName());
                }

            }
        });
        // Selects the first resource whose class exactly equals the class of the sticker's current
        // animation; a subclass does not count as a match. With no match, setSelectPos is not
        // called.
        for (int i = 0; i < textManager.getCount(); i++) {
            if (((AnimTextRes) textManager.getRes(i)).getAnimClass() == animTextSticker.getAnimText().getClass()) {
                adapter.setSelectPos(i);
                break;
            }
        }


    }

    /**
     * Only a list that is currently attached has its adapter released; if the list is null, this
     * just clears the frame.
     */
    public void delAnimTextView() {

        layout.removeAllViews();
        if(textAnimList!=null)
        {
            AnimTextAdapter adapter1= (AnimTextAdapter) textAnimList.getAdapter();
            adapter1.release();
        }
        textAnimList=null;

    }

    public AnimTextEnhanceSticker getAnimTextSticker() {
        return animTextSticker;
    }


    /**
     * onUpdateTextStyle fires at once with no null check, so the listener must be non-null. The
     * host gets an initial refresh.
     */
    public void setListener(AnimTextStyleListener listener) {
        this.listener = listener;
        listener.onUpdateTextStyle();
    }

    /**
     * Both delete calls empty the frame. Clearing adapter afterwards makes update() and
     * updateAnimText() do nothing.
     */
    public void release() {
        delAnimTextView();
        delColorView();
        if (animTextSticker != null)
            animTextSticker.setShowBorder(false);
        if(adapter!=null)
        {
            adapter=null;
        }

    }

    /**
     * Scrolls the list to the top, switches the sticker to DefaultAnimText at the current frame
     * time and selects item 0. Nothing happens if the adapter is null.
     */
    public void updateAnimText() {

        if(adapter!=null)
        {
            if(textAnimList!=null)
            {
                textAnimList.scrollToPosition(0);
            }
            animTextSticker.changeAnimation(DefaultAnimText.class, videoProject.getFrameTime());
            adapter.setSelectPos(0);
            adapter.notifyDataSetChanged();
        }


    }

    public void update() {

        if(adapter!=null)
        {
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * onClickNum receives "typeface", "animText", "color", "setting" or "reEdite", depending on
     * the tab that was clicked.
     */
    public interface AnimTextStyleListener {
        void onBack();

        void onUpdateTextStyle();

        void onClickNum(String name);


        void onClickKey();

        void onStartPreviewAnim(AnimTextEnhanceSticker animTextSticker, boolean isChange, AnimTextRes defaultRes);

        void onClickAnimt(String name);
    }
}
