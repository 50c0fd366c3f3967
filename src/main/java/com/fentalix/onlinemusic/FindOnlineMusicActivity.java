/*
 * Hosts three pages in a ViewPager: online music, downloaded music and local music, each a
 * fragment. The top tab buttons jump straight to a page. Each page selection updates the tab
 * highlight, refreshes the download list when its page is chosen, and after 200 ms stops preview
 * playback in all three fragments. Static fields hold the page indexes, the last selected page,
 * and musicRes, which DownloadMusicFragment.use() fills before finishing the activity.
 */
package com.fentalix.onlinemusic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentalix.onlinemusic.utils.MusicSysConfig;

import java.util.Locale;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.sysutillib.DensityUtil;

/**
 *  音效页面管理类，包括：
 *  发现
 *  下载
 *  我的音乐：本地
 *
 */

public class FindOnlineMusicActivity extends AppCompatActivity {

    public static final String AUDIO_RES="AUDIO_RES";
    private FrameLayout btnFeatured, btnMymusic, btnDownload, btnBack;
    private View selectFeatured, selectMyMusic, selectDownload;
    private TextView textFeatured, textMyMusic, textDownload;
    private ViewPager viewPager;
    private OnlineMusicFragment onlineMusicFragment;
    private DownloadMusicFragment downloadMusicFragment;
    private MusicListFragment musicListFragment;
    /**
     * CurrentItem records the last selected page; the three constants are page positions and match
     * the order in getItem.
     */
    public static int CurrentItem = 0;
    public static int CurrentItem_Featured = 0;
    public static int CurrentItem_Download = 1;
    public static int CurrentItem_Mymusic = 2;
    private Handler handler = new Handler();
    /**
     * Written by DownloadMusicFragment.use() just before it finishes this activity with result
     * code AUDIO; being static, it is still readable after the activity is gone.
     */
    public static MusicRes musicRes;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_find_onlline_music);
        initWidget();
        initData();
    }

    private void initWidget() {
        textFeatured = findViewById(R.id.txt_top_logo);
        textDownload = findViewById(R.id.txt_top_download);
        textMyMusic = findViewById(R.id.txt_top_mymusic);
        // On screens narrower than 1080 px, the tab titles drop to 14 (setTextSize(float) uses
        // scaled pixels).
        if (DensityUtil.getScreenWidthPx(this) < 1080) {
            textFeatured.setTextSize(14);
            textDownload.setTextSize(14);
            textMyMusic.setTextSize(14);
        }
        // German titles also use size 14, whatever the screen width.
        if ("de".equals(Locale.getDefault().getLanguage())){
            textFeatured.setTextSize(14);
            textDownload.setTextSize(14);
            textMyMusic.setTextSize(14);
        }
        // Must follow the findViewById calls above, since it sets the typeface on those three text
        // views.
        setStyle();
        btnBack = findViewById(R.id.music_back);
        if (MusicSysConfig.isArabic){
            setScaleBack();
        }
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Back stops the preview in every fragment before the activity closes.
                if(onlineMusicFragment != null){
                    onlineMusicFragment.stop();
                }
                if(musicListFragment != null){
                    musicListFragment.stop();
                }
                if(downloadMusicFragment != null){
                    downloadMusicFragment.stop();
                }
                finish();

            }
        });

        btnFeatured = findViewById(R.id.fl_featured);
        btnFeatured.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false switches pages without the smooth scroll, and onPageSelected still
                // runs for the new page.
                viewPager.setCurrentItem(CurrentItem_Featured,false);
            }

        });

        btnDownload = findViewById(R.id.fl_download);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(CurrentItem_Download,false);
            }

        });

        btnMymusic = findViewById(R.id.fl_mymusic);
        btnMymusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(CurrentItem_Mymusic,false);
            }

        });

        selectFeatured = findViewById(R.id.btn_featured_select);
        selectDownload = findViewById(R.id.btn_download_select);
        selectMyMusic = findViewById(R.id.btn_mymusic_select);

        viewPager = findViewById(R.id.content_list);
    }

    private void initData() {
        // These fragments are created here, but instantiateItem may replace them with instances
        // the FragmentManager restored.
        onlineMusicFragment = new OnlineMusicFragment();
        downloadMusicFragment = new DownloadMusicFragment();
        musicListFragment = new MusicListFragment();
        musicListFragment.setMusicType(MusicListFragment.MusicType.NATIVE);
        // A limit of 2 keeps all three pages alive, so swiping does not destroy a fragment, and
        // the stop() and upData() calls reach live views.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if(position == 0){
                    return onlineMusicFragment;
                }else if(position == 1){
                    return downloadMusicFragment;
                }else if(position == 2){
                    return musicListFragment;
                }
                // getCount is 3, so the pager never asks for a position outside 0 to 2.
                return null;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter may return an existing fragment instead of calling getItem;
                // reassigning the fields keeps them pointing at the fragments actually shown.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if(position == 0){
                    onlineMusicFragment = (OnlineMusicFragment) fragment;
                }else if(position == 1){
                    downloadMusicFragment = (DownloadMusicFragment) fragment;
                }else if(position == 2){
                    musicListFragment = (MusicListFragment) fragment;
                }
                return fragment;
            }
        });

        // The listener is added after this call, so no onPageSelected runs for the first page, and
        // selectTap is not called at startup.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int positon) {
                CurrentItem = positon;
                // After 200 ms, every fragment stops its preview, including the page just
                // selected.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(onlineMusicFragment != null){
                            onlineMusicFragment.stop();
                        }
                        if(musicListFragment != null){
                            musicListFragment.stop();
                        }
                        if(downloadMusicFragment != null){
                            downloadMusicFragment.stop();
                        }
                    }
                },200);
                selectTap(positon);
            }

            @Override
            public void onPageScrollStateChanged(int positon) {

            }
        });
    }

    /**
     * Shows exactly one indicator and gives that tab the selected color; the other two are hidden
     * and use the unselected color. Choosing the download tab also reloads its list.
     */
    private void selectTap(int position){
        if(position == CurrentItem_Featured){
            selectFeatured.setVisibility(View.VISIBLE);
            textFeatured.setTextColor(getResources().getColor(R.color.select_featured));

            selectDownload.setVisibility(View.INVISIBLE);
            textDownload.setTextColor(getResources().getColor(R.color.unselect_featured));

            selectMyMusic.setVisibility(View.INVISIBLE);
            textMyMusic.setTextColor(getResources().getColor(R.color.unselect_featured));

        }else if(position == CurrentItem_Download){
            if(downloadMusicFragment != null){
                downloadMusicFragment.upData();
            }

            selectFeatured.setVisibility(View.INVISIBLE);
            textFeatured.setTextColor(getResources().getColor(R.color.unselect_featured));

            selectDownload.setVisibility(View.VISIBLE);
            textDownload.setTextColor(getResources().getColor(R.color.select_featured));

            selectMyMusic.setVisibility(View.INVISIBLE);
            textMyMusic.setTextColor(getResources().getColor(R.color.unselect_featured));

        }else if(position == CurrentItem_Mymusic){
            selectFeatured.setVisibility(View.INVISIBLE);
            textFeatured.setTextColor(getResources().getColor(R.color.unselect_featured));

            selectDownload.setVisibility(View.INVISIBLE);
            textDownload.setTextColor(getResources().getColor(R.color.unselect_featured));

            selectMyMusic.setVisibility(View.VISIBLE);
            textMyMusic.setTextColor(getResources().getColor(R.color.select_featured));
        }

    }

    private void setStyle(){
        textFeatured.setTypeface(MusicSysConfig.TextFont);
        textDownload.setTypeface(MusicSysConfig.TextFont);
        textMyMusic.setTypeface(MusicSysConfig.TextFont);
    }

    // mirrors the back arrow horizontally for right-to-left layouts
    private void setScaleBack() {
        // Draws the back arrow into a new bitmap of the same size with scale -1 and then a shift
        // by the width, so x maps to width minus x; for a width of 48, pixel 0 lands at 48 and 48
        // lands at 0.
        ImageView img = findViewById(R.id.add_music);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.img_arrow_back);
        Bitmap b = Bitmap.createBitmap(bm.getWidth(),
                bm.getHeight(), bm.getConfig());
        Canvas canvas = new Canvas(b);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        matrix.postTranslate(bm.getWidth(), 0);
        canvas.drawBitmap(bm, matrix, paint);
        img.setImageBitmap(b);
    }
}
