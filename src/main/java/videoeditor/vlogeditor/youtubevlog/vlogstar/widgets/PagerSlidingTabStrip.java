/*
 * Builds one fixed-width tab per page of a ViewPager in a horizontal scroller and keeps it in step
 * with the pager. setViewPager moves the page listener to the new pager and rebuilds through
 * notifyDataSetChanged, which frees the old tabs first. Both the listener and a tap end in
 * selectTab, which lights the tab, clears a pending dot on it and scrolls it toward the centre.
 * Each tab is a FrameLayout whose child 0 is the icon or title and whose child 1 is the dot;
 * setDotsPosition and release rely on that order.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.alriro.lib.bitmap.BitmapUtils;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 * A scrolling row of tabs for a ViewPager: one tab per page (its icon when the adapter is an
 * IconTabProvider, else its title); a tap opens the page, the current page's tab is lit, and one
 * tab may carry a red dot until it is opened.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** An adapter that gives each page an icon. */
    public interface IconTabProvider {
        /**
         * The returned bitmap goes straight into the tab's ImageView, and release later passes
         * that ImageView to BitmapUtils.recycleImageView.
         */
        Bitmap getPageIconBitmap(int position);
    }

    private static final int SELECTED_BG = 0xFF444444;
    private final LinearLayout tabsContainer;
    /**
     * Every tab is 52dp wide. selectTab also uses this width to centre the chosen tab.
     */
    private final int tabWidth;
    private ViewPager pager;
    /**
     * -1 means no tab shows a dot. A rebuild reapplies the stored index so the dot survives it.
     */
    private int dotsPosition = -1;
    /**
     * Keeps the lit tab in step when the page changes by swiping, not only by tapping.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabWidth = DensityUtil.dip2px(context, 52);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The container wraps its content, so once the tabs are wider than the strip the scroller
        // can scroll them.
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // Unhooks the previous pager so it no longer drives this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        // The pager must not be null: notifyDataSetChanged reads its adapter, so the strip needs
        // setViewPager before any rebuild.
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Freeing the old tabs first stops a rebuild from adding a second set of tabs.
        release();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter the strip stays empty.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            FrameLayout tab = new FrameLayout(getContext());
            View content;
            if (adapter instanceof IconTabProvider) {
                ImageView icon = new ImageView(getContext());
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                icon.setImageBitmap(((IconTabProvider) adapter).getPageIconBitmap(i));
                int pad = DensityUtil.dip2px(getContext(), 10);
                icon.setPadding(pad, pad, pad, pad);
                content = icon;
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setTextColor(Color.WHITE);
                text.setGravity(Gravity.CENTER);
                content = text;
            }
            // The content is added first, so it is child 0 of the tab.
            tab.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The dot is added second, as child 1, at the top right and inset by half its size
            // (4dp for an 8dp dot).
            View dot = new View(getContext());
            GradientDrawable red = new GradientDrawable();
            red.setShape(GradientDrawable.OVAL);
            red.setColor(Color.RED);
            dot.setBackground(red);
            int size = DensityUtil.dip2px(getContext(), 8);
            FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
            dotParams.topMargin = dotParams.rightMargin = size / 2;
            tab.addView(dot, dotParams);
            dot.setVisibility(i == dotsPosition ? VISIBLE : GONE);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectTab is also called directly here, so the tab lights without depending
                    // on the page listener firing.
                    pager.setCurrentItem(position);
                    selectTab(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT));
        }
        // Lights and scrolls to the pager's current page once the tabs exist.
        selectTab(pager.getCurrentItem());
    }

    /** Shows a red dot on that tab until the tab is opened. */
    public void setDotsPosition(int position) {
        // Stored so the next rebuild shows the dot on the same index.
        dotsPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((FrameLayout) tabsContainer.getChildAt(i)).getChildAt(1).setVisibility(i == position ? VISIBLE : GONE);
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setBackgroundColor(i == position ? SELECTED_BG : Color.TRANSPARENT);
        }
        // Opening the dotted tab clears the dot for good by setting the index to -1.
        if (position == dotsPosition) {
            setDotsPosition(-1);
        }
        // getChildAt gives null for an index out of range, such as -1 or any index on an empty
        // strip, so no scroll happens then.
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: strip width 360, tab width 52, tab left 520 gives 520 - 154 = 366.
            // Near the start the result would be negative, so it is held at 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tabWidth) / 2), 0);
        }
    }

    /** Frees the tab icons and removes the tabs. */
    public void release() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Child 0 is the content view; only icon tabs hold a bitmap to free.
            View content = ((FrameLayout) tabsContainer.getChildAt(i)).getChildAt(0);
            if (content instanceof ImageView) {
                BitmapUtils.recycleImageView((ImageView) content);
            }
        }
        // Tabs are removed only after their icons have been handed off, so every ImageView is
        // still reachable in the loop.
        tabsContainer.removeAllViews();
    }
}
