/*
 * Lets the user pick a soundtrack from two tabs in a view pager, built-in tracks and tracks on the
 * device, each a MusicListFragment. Starting playback in one tab stops the other. Choosing a track
 * stores a copy in the static musicRes and shows the share button. The list's reported start and
 * end times are kept in fields and written onto that copy when the user shares. The activity then
 * finishes with result code AUDIO; the result intent has no extras, so the choice is passed only
 * through musicRes.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fentalix.onlinemusic.MusicListFragment;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class FindMusicActivity extends FragmentActivityTemplate {

    /**
     * Static and public, so the selection outlives this activity; each new pick replaces it.
     */
    public static MusicRes musicRes;
    private ViewPager viewPager;
    private View featuredButton;
    private View myMusicButton;
    private View featuredSelectView;
    private View myMusicSelectView;
    private MusicListFragment assetsFragment;
    private MusicListFragment nativeFragment;
    /**
     * The latest range reported by either tab, in the list's own units; it is copied onto musicRes
     * only on share.
     */
    private long startTime;
    private long endTime;
    private View shareButton;
    public static final String AUDIO_RES = "AUDIO_RES";
    public static final int AUDIO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_music);
        if (SysConfig.isArabic) {
            setScaleBack();
        }
        TextView txt_featured = findViewById(R.id.txt_featured);
        TextView txt_my_music = findViewById(R.id.txt_my_music);
        TextView txt_top_logo = findViewById(R.id.txt_top_logo);
        featuredButton = findViewById(R.id.btn_featured);
        myMusicButton = findViewById(R.id.btn_my_music);
        featuredSelectView = findViewById(R.id.img_select_featured);
        myMusicSelectView = findViewById(R.id.img_select_my_music);
        // The first tab lists built-in asset tracks, the second lists tracks on the device.
        assetsFragment = new MusicListFragment();
        assetsFragment.setMusicType(MusicListFragment.MusicType.ASSETS);
        assetsFragment.setStartPlayListener(new MusicListFragment.StartPlayListener() {
            @Override
            public void onStartPlay(MusicListFragment fragment) {
                // This reads nativeFragment when the callback runs, not when it is registered, so
                // the assignment further down is in place by then.
                nativeFragment.stop();
            }

            @Override
            public void onSelectMusicRes(MusicRes res) {
                try {
                    // A clone, so the times set on share go onto a copy and not onto the list's
                    // own object. If cloning fails, musicRes keeps its previous value.
                    musicRes = res.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                shareButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMusicTime(long startTime, long endTime) {
                FindMusicActivity.this.startTime = startTime;
                FindMusicActivity.this.endTime = endTime;
            }
        });

        nativeFragment = new MusicListFragment();
        nativeFragment.setMusicType(MusicListFragment.MusicType.NATIVE);
        nativeFragment.setStartPlayListener(new MusicListFragment.StartPlayListener() {
            @Override
            public void onStartPlay(MusicListFragment fragment) {
                assetsFragment.stop();
            }

            @Override
            public void onSelectMusicRes(MusicRes res) {
                try {
                    musicRes = res.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                shareButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMusicTime(long startTime, long endTime) {
                FindMusicActivity.this.startTime = startTime;
                FindMusicActivity.this.endTime = endTime;
            }
        });
        // viewPager is assigned below; the lambda reads the field only when clicked.
        featuredButton.setOnClickListener(v -> {
            viewPager.setCurrentItem(0);
            selectTap(0);
        });

        myMusicButton.setOnClickListener(v -> {
            viewPager.setCurrentItem(1);
            selectTap(1);
        });

        viewPager = findViewById(R.id.view_pager);
        // Always the same two fragment instances: position 0 is the assets list and position 1 the
        // device list. Null is never returned because the count is 2.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return assetsFragment;
                } else if (position == 1) {
                    return nativeFragment;
                }
                return null;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab indicator in step when the user swipes instead of tapping a tab.
                selectTap(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(v -> {
            // musicRes is set once a track is chosen; both lists are stopped so playback does not
            // continue after the activity closes.
            musicRes.setStartTime(startTime);
            musicRes.setEndTime(endTime);
            setResult(FindMusicActivity.AUDIO, new Intent(FindMusicActivity.this,
                    VideoActivity.class));
            assetsFragment.stop();
            nativeFragment.stop();
            finish();
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                assetsFragment.stop();
                nativeFragment.stop();
                finish();
            }
        });
    }

    /**
     * Index 0 shows the featured indicator; any other index shows the my-music indicator.
     */
    private void selectTap(int index) {
        if (index == 0) {
            featuredSelectView.setVisibility(View.VISIBLE);
            myMusicSelectView.setVisibility(View.GONE);
        } else {
            myMusicSelectView.setVisibility(View.VISIBLE);
            featuredSelectView.setVisibility(View.GONE);
        }
    }

    private void setScaleBack() {

    }
}
