/*
 * Supplies a ViewPager with one sticker-picker page per StickerMenuManager group and gives the tab
 * strip each group's icon. getItem builds the page for a position, hands it the current click
 * listener and records it in fragments. That record lets setOnStickerItemClickListener reach pages
 * already built, lets the DIY and Giphy add and remove calls reach their pages, and lets clearAll
 * free and remove them. setPrimaryItem tracks the shown page for getCurrentFragment.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.fentalix.giphy.resources.GiphyAssetsManager;

import java.util.HashMap;
import java.util.Map;

import videoeditor.vlogeditor.youtubevlog.vlogstar.giphy.GiphySelectGridFragment;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.DiyStickerAssetsManager;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.StickerGroupRes;
import videoeditor.vlogeditor.youtubevlog.vlogstar.resources.StickerMenuManager;
import videoeditor.vlogeditor.youtubevlog.vlogstar.type.StickerTypeEnum;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.DiyStickerSelectGridFragment;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.PagerSlidingTabStrip;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.StickerSelectGridFragment;

/**
 * One page per StickerMenuManager group, in its order: group 0 is Giphy, group 1 the DIY stickers,
 * the others the asset sticker groups. Tabs show the group icons.
 */
public class StickerPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
    /**
     * Fixed page positions: the first two groups are always the Giphy and DIY pages.
     */
    private static final int GIPHY_PAGE = 0;
    private static final int DIY_PAGE = 1;

    private final FragmentManager fragmentManager;
    private final Context context;
    private final StickerMenuManager menuManager;
    /**
     * Pages keyed by position. A later getItem for the same position replaces the entry.
     */
    private final Map<Integer, Fragment> fragments = new HashMap<>();
    /**
     * May still be null when pages are built before a listener is set; the setter later passes it
     * to those pages.
     */
    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    private Fragment currentFragment;

    public StickerPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
        this.menuManager = StickerMenuManager.getInstance(context);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == GIPHY_PAGE) {
            GiphySelectGridFragment giphy = new GiphySelectGridFragment();
            giphy.initData(GiphyAssetsManager.getInstance(context));
            giphy.setOnTemplateIconItemClickListener(listener);
            fragment = giphy;
        } else if (position == DIY_PAGE) {
            DiyStickerSelectGridFragment diy = new DiyStickerSelectGridFragment();
            // Each DIY page gets its own new DiyStickerAssetsManager.
            diy.initData(new DiyStickerAssetsManager(context, StickerTypeEnum.DIY));
            diy.setOnTemplateIconItemClickListener(listener);
            fragment = diy;
        } else {
            StickerSelectGridFragment grid = new StickerSelectGridFragment();
            // Every position other than 0 and 1 is read as a StickerGroupRes and must be one for
            // this cast.
            grid.initData(((StickerGroupRes) menuManager.getRes(position)).getStickerManager());
            grid.setOnTemplateIconItemClickListener(listener);
            fragment = grid;
        }
        // Recorded so the methods below can reach this page later.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // The count includes the Giphy and DIY groups at 0 and 1.
        return menuManager.getCount();
    }

    @Override
    public Bitmap getPageIconBitmap(int position) {
        // Called by PagerSlidingTabStrip through IconTabProvider. Its release later passes the
        // ImageView holding this bitmap to BitmapUtils.recycleImageView.
        return menuManager.getRes(position).getIconBitmap();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The object is what instantiateItem returned, which is the fragment from getItem.
        currentFragment = (Fragment) object;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /** Also reaches the pages made before. */
    public void setOnStickerItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
        // Stored for pages built later, then set on every page already built.
        this.listener = listener;
        for (Fragment fragment : fragments.values()) {
            if (fragment instanceof GiphySelectGridFragment) {
                ((GiphySelectGridFragment) fragment).setOnTemplateIconItemClickListener(listener);
            } else if (fragment instanceof DiyStickerSelectGridFragment) {
                ((DiyStickerSelectGridFragment) fragment).setOnTemplateIconItemClickListener(listener);
            } else if (fragment instanceof StickerSelectGridFragment) {
                ((StickerSelectGridFragment) fragment).setOnTemplateIconItemClickListener(listener);
            }
        }
    }

    /** The DIY page shows the sticker just made (StickerSwap). */
    public void addDataDiySticker() {
        // If the DIY page has not been built there is no entry, and nothing happens.
        Fragment fragment = fragments.get(DIY_PAGE);
        if (fragment != null) {
            ((DiyStickerSelectGridFragment) fragment).addDataDiySticker();
        }
    }

    /** position: the adapter position on the DIY page (the add tile is 0). */
    public void removeDataDiySticker(int position) {
        Fragment fragment = fragments.get(DIY_PAGE);
        if (fragment != null) {
            ((DiyStickerSelectGridFragment) fragment).removeDataDiySticker(position);
        }
    }

    /** position: the adapter position on the Giphy page (the search tile is 0). */
    public void removeDataDiphySticker(int position) {
        // Same as for the DIY page: without a built Giphy page the call does nothing.
        Fragment fragment = fragments.get(GIPHY_PAGE);
        if (fragment != null) {
            ((GiphySelectGridFragment) fragment).removeDataGiphySticker(position);
        }
    }

    /** Frees the pages' icons and takes the pages out of the fragment manager. */
    public void clearAll() {
        // All removals go through one transaction.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments.values()) {
            if (fragment instanceof GiphySelectGridFragment) {
                ((GiphySelectGridFragment) fragment).clearBitmapMemory();
            } else if (fragment instanceof DiyStickerSelectGridFragment) {
                ((DiyStickerSelectGridFragment) fragment).clearBitmapMemory();
            } else if (fragment instanceof StickerSelectGridFragment) {
                ((StickerSelectGridFragment) fragment).clearBitmapMemory();
            }
            // Only a fragment added to the manager can be removed from it.
            if (fragment.isAdded()) {
                transaction.remove(fragment);
            }
        }
        // Runs the removals at once and does not throw if state has already been saved.
        transaction.commitNowAllowingStateLoss();
        // After this, getItem builds fresh pages and getCurrentFragment returns null until
        // setPrimaryItem runs again.
        fragments.clear();
        currentFragment = null;
    }
}
