/*
 * A sticker picker panel: a ViewPager of sticker categories with a tab strip, plus hide and back
 * buttons. Construction inflates the layout and loads the Giphy list. It then builds a
 * StickerPagerAdapter from the hosting activity's fragment manager. The item listener is usually
 * set later with setStickerOnClickListener, which forwards it to the adapter if one exists. Add
 * and remove calls are passed to the adapter and depend on which page is showing. dispose releases
 * the tab strip and the adapter.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentalix.giphy.resources.GiphyAssetsManager;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.PrefUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.SysConfig;
import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;
import videoeditor.vlogeditor.youtubevlog.vlogstar.giphy.GiphySelectGridFragment;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters.StickerPagerAdapter;

public class StickerSelectView extends FrameLayout {

    ViewPager mPager;
    StickerPagerAdapter mStickerAdapter;

    Context mContext;
    private View btnHide;

    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    public static boolean isClick = true;
    private static final String SELECT_STICKER_KEY = "sticker_select_view_key";
    private static final int SELECT_STICKER_CODE = 12;

    private PagerSlidingTabStrip tab;
    private LinearLayout btnBack;
    private ImageView stickerPathBtn;

    public StickerSelectView(Context context) {
        super(context);
        iniView(context);
    }

    public StickerSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView(context);
    }

    private void iniView(Context context) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_selector_sticker, this, true);
        mPager = findViewById(R.id.pager);
        tab = findViewById(R.id.indicator);
        btnBack = findViewById(R.id.sticker_back);
        // One-time marker: until the stored value equals 12, the tab strip shows a dot at position
        // 3. The value is then saved, so later panels skip the dot.
        int stickerFlag = PrefUtil.getIntPref(getContext(), "Tag", SELECT_STICKER_KEY);
        if (stickerFlag != SELECT_STICKER_CODE) {
            tab.setDotsPosition(3);
            PrefUtil.putIntPref(getContext(), "Tag", SELECT_STICKER_KEY, SELECT_STICKER_CODE);
        }

        btnHide = findViewById(R.id.btn_sticker_hide);
        this.mContext = context;

        // The Giphy list is initialised before setStickerAdapter builds the pages.
        GiphyAssetsManager.getInstance(mContext).initListFromNative();
        setStickerAdapter();
    }

    /**
     * Casts the view's context, so this panel must be inflated with a FragmentActivityTemplate
     * context; any other context throws ClassCastException here.
     */
    private FragmentActivityTemplate getMyContext() {
        return (FragmentActivityTemplate) getContext();
    }

    public void dispose() {
        tab.release();

        if (mStickerAdapter != null) {
            mStickerAdapter.setOnStickerItemClickListener(null);
            mStickerAdapter.clearAll();
            mStickerAdapter = null;
        }
    }

    /**
     * Any previous adapter is cleared first so its fragments release their data. When called from
     * the constructor, listener is still null; the real listener arrives through
     * setStickerOnClickListener.
     */
    private void setStickerAdapter() {
        if (mStickerAdapter != null) {
            mStickerAdapter.clearAll();
            mStickerAdapter = null;
        }

        mStickerAdapter = new StickerPagerAdapter(getMyContext().getSupportFragmentManager(), MyMovieApplication.context);
        mStickerAdapter.setOnStickerItemClickListener(listener);

        mPager.setAdapter(mStickerAdapter);
        tab.setViewPager(mPager);

        // The opening page depends on the region flag: index 1 in China and index 2 elsewhere.
        if (SysConfig.isChina) {
            mPager.setCurrentItem(1);
        } else {
            mPager.setCurrentItem(2);
        }
    }

    public void setStickerOnClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
        this.listener = listener;
        if (mStickerAdapter != null) {
            mStickerAdapter.setOnStickerItemClickListener(listener);
        }
    }

    /**
     * Both the hide button and the back row trigger the same listener.
     */
    public void setHideClickListener(OnClickListener listener) {
        btnHide.setOnClickListener(listener);
        btnBack.setOnClickListener(listener);
    }

    /**
     * No null check here, so calling this after dispose throws a NullPointerException.
     */
    public void addDataDiySticker() {
        mStickerAdapter.addDataDiySticker();
    }

    public void addDataGiphySticker() {
        mStickerAdapter.notifyDataSetChanged();
    }

    /**
     * Removal goes to the DIY list or the Giphy list, depending on the page currently showing. If
     * any other page is showing, nothing happens.
     */
    public void removeDataDiySticker(int location) {
        if (mStickerAdapter != null) {
            if (mStickerAdapter.getCurrentFragment() instanceof DiyStickerSelectGridFragment) {
                mStickerAdapter.removeDataDiySticker(location);
                mStickerAdapter.notifyDataSetChanged();
            } else if (mStickerAdapter.getCurrentFragment() instanceof GiphySelectGridFragment) {
                mStickerAdapter.removeDataDiphySticker(location);
                mStickerAdapter.notifyDataSetChanged();
            }
        }
    }
}
