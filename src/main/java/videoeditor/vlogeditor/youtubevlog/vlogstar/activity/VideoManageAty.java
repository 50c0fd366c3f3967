/*
 * Hosts the gallery pages in a ViewPager with a three-tab header that highlights the current page.
 * The intent extra gallery_type_key picks the layout: 2 shows a single video page with the header
 * hidden, and any other value shows video, draft and work pages. Tab taps and page swipes both go
 * through selectPosition, which highlights the tab, marks which fragment is visible and shows that
 * fragment's select text. tvSelect then forwards taps to the selected fragment. Results from
 * started activities go only to the first page.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.AdStateUtil;

import videoeditor.vlogeditor.youtubevlog.ads.AdProviderFactory;
import videoeditor.vlogeditor.youtubevlog.ads.DefaultAdProvider;
import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.framgent.BaseFragment;
import videoeditor.vlogeditor.youtubevlog.vlogstar.framgent.FindDraftFragment;
import videoeditor.vlogeditor.youtubevlog.vlogstar.framgent.FindMyWorkFragment;
import videoeditor.vlogeditor.youtubevlog.vlogstar.framgent.FindVideoFragment;


public class VideoManageAty extends FragmentActivityTemplate implements View.OnClickListener {

    private ViewPager viewPager;


    private TextView tvSelect;
    private FrameLayout frameBack;

    /**
     * Gallery type from the intent; it is read only in onCreate, so a later intent does not
     * rebuild the pages.
     */
    private int mFlag = 0;

    private FrameLayout adView;
    private LinearLayout indexLayout;




    private List<BaseFragment> fragmentsList;
    /**
     * textViews, points and linears always hold three tab views, indexed the same way as
     * fragmentsList; only the first fragmentsList.size() of them are wired to pages.
     */
    private List<TextView> textViews;
    private List<View> points;
    private List<LinearLayout> linears;

    /**
     * Null until the first selectPosition call, which onCreate does not make; until then a tap on
     * tvSelect does nothing.
     */
    private BaseFragment selectFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vidoe_magage);
        frameBack = findViewById(R.id.gallery_bark);
        tvSelect = findViewById(R.id.tv_select);
        indexLayout = findViewById(R.id.index_layout);
        adView = findViewById(R.id.ad_view);

        mFlag = getIntent().getIntExtra("gallery_type_key", 0);
        fragmentsList = new ArrayList<BaseFragment>();
        // Type 2 shows only the video page, without the tab index
        if (mFlag == 2){

            indexLayout.setVisibility(View.GONE);
            FindVideoFragment videoFragment = new FindVideoFragment();
            fragmentsList.add(videoFragment);

        }else {

            indexLayout.setVisibility(View.VISIBLE);
            fragmentsList.add(new FindVideoFragment());
            fragmentsList.add(new FindDraftFragment());
            fragmentsList.add(new FindMyWorkFragment());
        }

        textViews = new ArrayList<>();
        points = new ArrayList<>();
        linears = new ArrayList<>();

        textViews.add((TextView) findViewById(R.id.text_video_manage_video1));
        textViews.add((TextView) findViewById(R.id.text_video_manage_video2));
        textViews.add((TextView) findViewById(R.id.text_video_manage_video3));

        points.add(findViewById(R.id.point_video_manage_video1));
        points.add(findViewById(R.id.point_video_manage_video2));
        points.add(findViewById(R.id.point_video_manage_video3));

        linears.add((LinearLayout) findViewById(R.id.linear_video_manage_video1));
        linears.add((LinearLayout) findViewById(R.id.linear_video_manage_video2));
        linears.add((LinearLayout) findViewById(R.id.linear_video_manage_video3));

        // One Bundle is shared by every fragment and carries the gallery type to each of them.
        Bundle bundle = new Bundle();
        bundle.putInt("gallery_type_key", mFlag);
        for (int i = 0; i < fragmentsList.size(); i++) {
            fragmentsList.get(i).setArguments(bundle);
            // Only tabs that have a page get a click listener, so with a single page only the
            // first tab is wired.
            linears.get(i).setOnClickListener(VideoManageAty.this);
        }

        viewPager = findViewById(R.id.vp_video_manage_viewpage);
        viewPager.setCurrentItem(0);
        viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), fragmentsList));
        // A limit of 3 keeps every page's fragment alive while switching between them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });


        frameBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens VideoActivity with video_time 5 and closes this screen instead of
                // returning to the previous one.
                Intent intent=new Intent(VideoManageAty.this,VideoActivity.class);
                intent.putExtra("video_time",5);
                startActivity(intent);
                finish();
            }
        });
        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectFragment != null) {
                    selectFragment.selectAllCheck();
                }
            }
        });

        if (AdStateUtil.isAdEnabled(this)) {
            Log.e("TAG", "AD广告 开始加载横幅广告");
            loadNativeChart();
        } else {
            // With ads off, the ad container is set to GONE so it takes no space.
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_video_manage_video1:
                selectPosition(0);
                break;
            case R.id.linear_video_manage_video2:
                selectPosition(1);
                break;
            case R.id.linear_video_manage_video3:
                selectPosition(2);
                break;
        }

    }

    /**
     * Called for page swipes and tab taps. A tab tap that changes the page runs this twice,
     * because setCurrentItem fires onPageSelected. Every fragment gets its visibility flag and an
     * onResume, and the chosen fragment gets one more onResume at the end.
     */
    private void selectPosition(int position) {
        for (int i = 0; i < fragmentsList.size(); i++) {
            if (i == position) {
                selectFragment = fragmentsList.get(i);
                points.get(i).setVisibility(View.VISIBLE);
                textViews.get(i).setTextColor(getResources().getColor(R.color.white));
                fragmentsList.get(i).setUserVisible(true);
                fragmentsList.get(i).onResume();
            } else {
                points.get(i).setVisibility(View.INVISIBLE);
                textViews.get(i).setTextColor(getResources().getColor(R.color.divider_999));
                fragmentsList.get(i).setUserVisible(false);
                fragmentsList.get(i).onResume();

            }
        }

        // Page 0, the video page, never shows the select button; other pages show the text their
        // getSelectState returns and hide the button when it is null or empty.
        if (position == 0) {
            tvSelect.setVisibility(View.GONE);
        } else {
            String text = selectFragment.getSelectState();
            if (text != null && !text.equals("")) {
                tvSelect.setVisibility(View.VISIBLE);
                tvSelect.setText(text);
            } else {
                tvSelect.setVisibility(View.GONE);
            }
        }

        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
        setUserVisible(position);
        fragmentsList.get(position).onResume();
    }

    private void setUserVisible(int position) {
        for (int i = 0; i < fragmentsList.size(); i++) {
            if (i == position) {
                fragmentsList.get(i).setUserVisible(true);
            } else {
                fragmentsList.get(i).setUserVisible(false);
            }
        }
    }

    /**
     * flag is a View visibility value such as View.VISIBLE or View.GONE, passed straight to the
     * button.
     */
    public void setSelectVisibility(int flag) {
        Log.e("tag", " setSelectVisibility=" + flag);
        tvSelect.setVisibility(flag);
    }

    public void setSelectText(String text) {
        tvSelect.setText(text);
    }


    /**
     * Serves fragments from the given list by index; FragmentPagerAdapter calls getItem only when
     * the FragmentManager has no fragment for that page yet, so these instances are used when a
     * page is first created.
     */
    public class PageFragmentAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragmentList;

        public PageFragmentAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent; the pages stay as built in onCreate.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results only to the first page, whichever page started the request.
        if (fragmentsList != null){
            if (fragmentsList.size() >= 1){
                fragmentsList.get(0).onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    protected void loadAdmobNormalAd() {
        if (AdStateUtil.isAdEnabled(VideoManageAty.this)) {
            if (AdStateUtil.shouldSkipAd(VideoManageAty.this)) {
                return;
            }
            try {
                FrameLayout adLayout = findViewById(R.id.ad_view);
                DefaultAdProvider provider = (DefaultAdProvider) AdProviderFactory.create();
                provider.showAd(VideoManageAty.this, adLayout, SysConfig.ADMOIB_GALLERY);
            } catch (Exception e) {

            }
        }

    }

    private void loadNativeChart() {
    }

}
