/*
 * Loads eleven pages of track data from the music server and shows the tracks in six genre tabs,
 * each tab keeping only the tracks whose ids appear in that genre's fixed id list. start() runs
 * from onResume on a background thread and queues all page requests on one lazily built
 * OkHttpClient. Each successful response is posted to the fragment's Handler, parsed into
 * tracksBeanAll, and advances the progress bar. When the eleventh page lands, showData builds the
 * pager and tabs. onDestroy cancels pending calls, closes the HTTP disk cache once idle and
 * removes the child fragments.
 */
package com.fentalix.onlinemusic;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.Gson;
import com.fentalix.onlinemusic.bean.OnlineMusicData;
import com.fentalix.onlinemusic.resources.OnlineJsonManage;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.fentalix.onlinemusic.utils.SSLSocketFactoryCompat;
import com.fentalix.onlinemusic.view.CustomViewPager;
import com.fentalix.onlinemusic.widgets.FlowTipsDialog;
import com.fentalix.onlinemusic.widgets.adapter.OnlineMusicPagerAdapter;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.sysutillib.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class OnlineMusicFragment extends Fragment{

    /**
     * Pages 1 to 11 of the track list, 100 per page and oldest first, so at most 1100 tracks end
     * up in tracksBeanAll; getJSonData's completion check of 11 depends on there being exactly
     * these eleven.
     */
    private String url1 = MusicSysConfig.musicServer + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=1&per_page=100";
    private String url2 = MusicSysConfig.musicServer + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=2&per_page=100";
    private String url3 = MusicSysConfig.musicServer + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=3&per_page=100";
    private String url4 = MusicSysConfig.musicServer + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=4&per_page=100";
    private String url5 = MusicSysConfig.musicServer + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=5&per_page=100";
    private String url6 = MusicSysConfig.musicServer + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=6&per_page=100";
    private String url7 = MusicSysConfig.musicServer + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=7&per_page=100";
    private String url8 = MusicSysConfig.musicServer + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=8&per_page=100";
    private String url9 = MusicSysConfig.musicServer + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=9&per_page=100";
    private String url10 = MusicSysConfig.musicServer + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=10&per_page=100";
    private String url11 = MusicSysConfig.musicServer + "/api/v1/tracks?sort_by=created_at&match_type=all&direction=asc&page=11&per_page=100";
    private static String urlName1 = "https://api-music.icons8.com/api/v1/tracks?sort_by=genre.title&search=Funny Day&match_type=all&direction=asc&page=1&per_page=1";

    /**
     * Tab keys in tab order; showData pairs index i here with title i, and brushData picks each
     * genre's id list by these same indexes.
     */
    public static String[] type = {"Recommend","Happy","Dance","Romantic","Smooth","Cinematic"};
    private TabLayout tabLayout;
    private ArrayList<String> title;
    private ArrayList<Fragment> fragments;
    private OnlineMusicPagerAdapter adapter;
    private CustomViewPager viewPager;
    private TextView noNetwork;

    private OkHttpClient ok;
    private OnlineMusicData musicData;
    private List<OnlineMusicData.TracksBean> tracksBeans;

    private Gson gson;
    private Context mcontext;
    private FlowTipsDialog exitDialog;

    private View progress_ll;
    private SeekBar seekBar;
    private TextView seekBarTv;

    /**
     * Comma-separated track ids, broken across lines; brushData tests membership with
     * String.contains, so the separators and line breaks never affect a match.
     */
    private String item_recommend = "5a478b750b7a6a3f8bd51f35,5b24df56a8d84400130f467e,5a45f4520b7a6a3f8bd51b3c,5a5300460b7a6a3f8bd52c34,5a633e1b0b7a6a0f0d82e562,5a3f41490b7a6a3f8bd50ef2,5b0301bf0eb2b6001af9c76b\n" +
            ",5a9564610b7a6a5814e62dd9,5b24df42a8d84400210f26b8,5a6310ac0b7a6a0f0d82e0a9,5bab905de5a46a00173a01e3,5a6f51490b7a6a1b357665ca,5b561f249437ed0013f92a43,5b98c166e5a46a00171ea5b6,5a6b1cd10b7a6a1b35766088\n" +
            ",5a3f475f0b7a6a3f8bd50f3e,5a45f58f0b7a6a3f8bd51b68,5a53a43b0b7a6a3f8bd52fb5,5a95c3260b7a6a5814e62e55,5b3bc72b9437ed0017f4800d";
    private String item_smooth = "5b4f54b09437ed0013f822bc,5b8991a72b7f300017c9f48f,5ba8ba91e5a46a001c23cadc,5a80214f0b7a6a21d329e599,5a485a3a0b7a6a3f8bd52222,5a54522e0b7a6a3f8bd530ac,5a633e280b7a6a0f0d82e58a\n" +
            ",5a5044000b7a6a3f8bd523be,5a545d840b7a6a3f8bd53133,5a54561f0b7a6a3f8bd53102,5a6b1cd10b7a6a1b35766088,5bab905de5a46a00173a01e3,5a504c800b7a6a3f8bd52405,5a633dd60b7a6a0f0d82e4c2,5a647cf70b7a6a0f0d82f10b\n" +
            ",5a6b1cb90b7a6a1b35766084,5a47966e0b7a6a3f8bd520ff,5a43555e0b7a6a3f8bd51597,5a45b0110b7a6a3f8bd518ff,5a43580d0b7a6a3f8bd515d4";
    private String item_happy = "5a4795780b7a6a3f8bd520d1,5a5a05c00b7a6a0f0d82d4eb,5a478b750b7a6a3f8bd51f35,5a460df90b7a6a3f8bd51bc6,5b24df56a8d84400130f467e,5a45f4520b7a6a3f8bd51b3c,5a45f58f0b7a6a3f8bd51b68,5a4788290b7a6a3f8bd51eb2,5a3dd03d0b7a6a3f8bd50e14\n" +
            ",5a5300460b7a6a3f8bd52c34,5a633e1b0b7a6a0f0d82e562,5a5301b10b7a6a3f8bd52c76,5b0301bf0eb2b6001af9c76b,5a3f475f0b7a6a3f8bd50f3e,5a460b6e0b7a6a3f8bd51b94,5a54bed90b7a6a3f8bd5345c,5a45b0110b7a6a3f8bd518ff,5a3f58e30b7a6a3f8bd50f7b\n" +
            ",5a4793510b7a6a3f8bd52071,5a44f1c10b7a6a3f8bd5172b,5a44f7b80b7a6a3f8bd51786,5a477fe30b7a6a3f8bd51dd4";
    private String item_dance = "5a6334cd0b7a6a0f0d82e301,5a6f51490b7a6a1b357665ca,5a6310ac0b7a6a0f0d82e0a9,5a9564610b7a6a5814e62dd9,5aeca6ee55117c0026c7e3b0,5a9564610b7a6a5814e62dd9,5a7c2a7d0b7a6a21d329e17c,5bd2e7ece5a46a001422555a\n" +
            ",5a45aee80b7a6a3f8bd518d6,5b24df42a8d84400210f26b8,5bd2e8bce5a46a0014225567,5a62e7ae0b7a6a0f0d82ddf2,5a45b5bf0b7a6a3f8bd5196c,5a44f30e0b7a6a3f8bd51759,5a477de10b7a6a3f8bd51da1,5a45b3040b7a6a3f8bd5193e\n" +
            ",5a461b1c0b7a6a3f8bd51c9d,5a62f1b80b7a6a0f0d82deff,5a6327c70b7a6a0f0d82e264,5a6f51620b7a6a1b357665ce,5a6322b30b7a6a0f0d82e117";
    private String item_romantic = "5a6f448f0b7a6a1b357665a5,5a6f44980b7a6a1b357665a9,5a504aee0b7a6a3f8bd523e2,5a3f5e480b7a6a3f8bd50fa8,5a547cc90b7a6a3f8bd53192,5a3df8130b7a6a3f8bd50eb0,5a708a4b0b7a6a1b3576677b\n" +
            ",5a478feb0b7a6a3f8bd51fbd,5a3dec270b7a6a3f8bd50e96,5a5044000b7a6a3f8bd523be,5b5627e19437ed0019f8ce50,5a5c597f0b7a6a0f0d82d650,5b98c166e5a46a00171ea5b6,5a557d430b7a6a3f8bd5353f,5a47787e0b7a6a3f8bd51d4d,\n" +
            ",5a55b11e0b7a6a3f8bd536ac,5a53a43b0b7a6a3f8bd52fb5,5b3bc72b9437ed0017f4800d,5a539e9d0b7a6a3f8bd52f24";
    private String item_cinematic = "5a4860d80b7a6a3f8bd52285,5a48b3290b7a6a3f8bd52305,5a477de10b7a6a3f8bd51da1,5a504c800b7a6a3f8bd52405,5a547e0e0b7a6a3f8bd531b8,5a4792ab0b7a6a3f8bd52046,5a48b5350b7a6a3f8bd52337\n" +
            ",5a7083890b7a6a1b357666a1,5a477c1c0b7a6a3f8bd51d78,5a47a4790b7a6a3f8bd521bc,5a545eeb0b7a6a3f8bd53160,5b561f249437ed0013f92a43,5bd2e949e5a46a00182265a8,5a7f22f90b7a6a21d329e3c9,5a6b1c500b7a6a1b35766074\n" +
            ",5a4765cc0b7a6a3f8bd51cf2,5a45efc40b7a6a3f8bd51a96,5a6f44bb0b7a6a1b357665b1,5a95c3260b7a6a5814e62e55,5a43555e0b7a6a3f8bd51597";


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
        // This first call only bumps callStartSum, because onCreateView has not yet looked up
        // noNetwork; loading starts from the onResume call.
        start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onlinemusic_list, container, false);
        tabLayout = view.findViewById(R.id.online_viewpager_tab);
        viewPager = view.findViewById(R.id.online_viewpager);
        progress_ll = view.findViewById(R.id.prpgress_ll);
        seekBar = view.findViewById(R.id.view_music_controller);
        seekBarTv = view.findViewById(R.id.tv_progress);
        seekBarTv.setTypeface(MusicSysConfig.TextFont);
        viewLine = view.findViewById(R.id.view);
        viewLine.setVisibility(View.GONE);
        noNetwork = view.findViewById(R.id.txt_online_on_internet);
        noNetwork.setTypeface(MusicSysConfig.TextFont);
        ((TextView)view.findViewById(R.id.loading_text)).setTypeface(MusicSysConfig.TextFont);
        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        start();
    }

    /**
     * Counts every start() call so the one from onAttach can be skipped; it is never reset.
     */
    private int callStartSum;
    /**
     * Set while a fetch is running so a second onResume or a dialog retry doesn't queue the pages
     * again; failures and parse errors clear it, success leaves it set.
     */
    private boolean isLoading;

    /**
     * Starts a fetch only when nothing has loaded and no fetch is running, so returning to the
     * fragment after a successful load does no network work.
     */
    private void start(){
        callStartSum++;
        if(callStartSum>1){
            if(tracksBeanAll.size() == 0 && !isLoading) {
                isLoading = true;
                // The thread only builds the requests and enqueues them; OkHttp runs all eleven
                // concurrently, so pages can arrive and be appended in any order.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getJSonData(convertKitkatUrl(url1));
                            getJSonData(convertKitkatUrl(url2));
                            getJSonData(convertKitkatUrl(url3));
                            getJSonData(convertKitkatUrl(url4));
                            getJSonData(convertKitkatUrl(url5));
                            getJSonData(convertKitkatUrl(url6));
                            getJSonData(convertKitkatUrl(url7));
                            getJSonData(convertKitkatUrl(url8));
                            getJSonData(convertKitkatUrl(url9));
                            getJSonData(convertKitkatUrl(url10));
                            getJSonData(convertKitkatUrl(url11));
                    }
                }).start();

            }
            // Runs even when no fetch starts, so a retry hides the offline message right away; a
            // fresh failure will show it again.
            noNetwork.setVisibility(View.GONE);
        }
    }

    private String convertKitkatUrl(String mUrl) {
        if (mUrl != null && Build.VERSION.SDK_INT <= 19 && mUrl.contains("https")) {
            String s = "http";
            String s1 = "https";
            return s + mUrl.substring(s1.length());
        } else {
            return mUrl;
        }
    }

    /**
     * Rebuilds all six tabs from tracksBeanAll; isDestroy stops a late page callback from touching
     * views after onDestroy.
     */
    private void showData(){
        if(isDestroy)return;
        viewLine.setVisibility(View.VISIBLE);
        if(title != null){
            title.clear();
        }
        if(fragments != null){
            fragments.clear();
        }
        title = new ArrayList<>();
        title.add("Recommend") ;
        title.add("Happy") ;
        title.add("Dance") ;
        title.add("Romantic") ;
        title.add("Smooth") ;
        title.add("Cinematic") ;
        fragments = new ArrayList<>();
        int x = title.size();
        for (int i = 0; i < x; i++) {
            // brushData clears and refills reduceBeanAll for type[i] before that list is passed to
            // the tab's OnlineJsonManage.
            brushData(tracksBeanAll, type[i]);
            OnlineJsonManage jsonManage = new OnlineJsonManage(reduceBeanAll,type[i]);
            fragments.add(OnlineMusicItemFragment.getInstance(jsonManage));
        }
        adapter = new OnlineMusicPagerAdapter(getChildFragmentManager(), title, fragments);
        viewPager.setAdapter(adapter);
        //设置对应
        tabLayout.setupWithViewPager(viewPager);
        // Current survives rebuilds, so a reload returns to the tab the user last chose.
        viewPager.setCurrentItem(Current);
        changeTabsFont();
        // Tab taps switch pages without the sliding animation.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Current = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Built during field initialisation, so it posts to the looper of the thread that created the
     * fragment; all view and list changes from OkHttp callbacks go through it.
     */
    private Handler handler = new Handler();
    private View viewLine;
    /**
     * Last selected page index, written by the page listener and reapplied in showData.
     */
    public int Current = 0;
    /**
     * Every parsed track from all pages, in arrival order; an empty list is what lets start()
     * fetch again.
     */
    private List<OnlineMusicData.TracksBean> tracksBeanAll = new ArrayList<>();
    /**
     * Scratch list reused for each genre filter; its contents are replaced on every brushData
     * call.
     */
    private List<OnlineMusicData.TracksBean> reduceBeanAll = new ArrayList<>();
    /**
     * Successful pages handled so far; it only goes up and is never reset, so showData runs when
     * the eleventh success overall arrives.
     */
    private int count = 0;

    /**
     * When the host activity shows its Download or Featured page, it refreshes the pager after 300
     * ms and applies the font again, since the tab views TabLayout rebuilds on a data change come
     * back with the default typeface.
     */
    public void stop(){
        if(FindOnlineMusicActivity.CurrentItem == FindOnlineMusicActivity.CurrentItem_Download || FindOnlineMusicActivity.CurrentItem == FindOnlineMusicActivity.CurrentItem_Featured){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(adapter!= null){
                        adapter.notifyDataSetChanged();
                        changeTabsFont();
                    }
                }
            },300);
        }
    }

    /**
     * Relies on TabLayout's view tree: its first child holds one view per tab, and every TextView
     * inside those tab views gets the app font.
     */
    private void changeTabsFont() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    Typeface mTypeface = MusicSysConfig.TextFont;
                    ((TextView) tabViewChild).setTypeface(mTypeface);
                }
            }
        }
    }

    /**
     * Queues one page request; results come back on OkHttp's threads and are passed to the handler
     * before any view or shared list is touched.
     */
    private void getJSonData(String url){
        final Request request = new Request.Builder().url(url).build();
        getOk().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any page failure, including calls cancelled in onDestroy, clears
                        // isLoading and shows the offline message, so the next onResume tries
                        // again.
                        isLoading = false;
                        noNetwork.setVisibility(View.VISIBLE);
                        progress_ll.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread before the status is checked, because
                // string() does blocking I/O and must not run on the handler's thread.
                final String stringJson = response.body().string();
                // A non-success status posts nothing, so count does not move for that page and
                // showData is not reached in this round.
                if(response.isSuccessful()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            count = count + 1;
                            // Ten percent per page, so after eleven pages the label reads "110%".
                            seekBar.setProgress(count*10);
                            seekBarTv.setText(count*10+"%");
                            jsonAnnlysis(stringJson);
                            if(count == 11){
                                noNetwork.setVisibility(View.GONE);
                                progress_ll.setVisibility(View.GONE);
                                showData();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Double-checked lazy creation; the lock is on OkHttpClient.class, so it is shared by every
     * instance of this fragment.
     */
    private OkHttpClient getOk(){
        if(this.ok == null){
            synchronized (OkHttpClient.class){
                if(ok == null){
                    initOk();
                }
            }
        }
        return this.ok;
    }

    /**
     * Parses one page and appends its tracks; runs on the handler's thread through getJSonData.
     */
    private void jsonAnnlysis(String stringJson){
        if(stringJson == null) return;
        gson = new Gson();
        try {
            musicData = gson.fromJson(stringJson,OnlineMusicData.class);
            // A body that does not parse, or one with no tracks list, throws here and lands in the
            // catch block below.
            tracksBeans = musicData.getTracks();
            tracksBeanAll.addAll(tracksBeans);
        }catch (Exception e){
            // A parse error stops the load and offers a retry dialog; exitDialog being non-null
            // means one is already on screen, so later bad pages don't stack more dialogs.
            isLoading = false;
            progress_ll.setVisibility(View.GONE);
            if(exitDialog == null){
                exitDialog = new FlowTipsDialog(mcontext);
                exitDialog.show();
                exitDialog.setCancel(getString(R.string.dialog_cancel));
                exitDialog.setOk(getString(R.string.dialog_ok));
                exitDialog.setTitleContext(getString(R.string.dialog_tips));
                exitDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = v.getId();
                        // Cancel only dismisses and keeps the reference, so no new dialog appears
                        // for later parse errors; OK retries through start() and clears it.
                        if (i == R.id.btn_exit_cancel) {
                            exitDialog.dismiss();
                        } else if (i == R.id.btn_exit_ok) {
                            start();
                            exitDialog.dismiss();
                            exitDialog = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * For the given tab key, copies into reduceBeanAll every track whose id is a substring of that
     * genre's id list, keeping tracksBeanAll's order; the keys are distinct, so at most one branch
     * matches per call. A null id makes contains throw. Duplicate tracks in the input are copied
     * twice; an id listed twice in a genre string is not.
     */
    private void brushData(List<OnlineMusicData.TracksBean> jsonData,String type){
        reduceBeanAll.clear();
        // The size is taken before the lock; the loop works on the list while holding jsonData's
        // monitor.
        int dataNum = jsonData.size();
        synchronized (jsonData){
            for (int i = 0; i < dataNum; i++) {
                if(type.equals(OnlineMusicFragment.type[0])){
                    if(item_recommend.contains(jsonData.get(i).getId())){
                        reduceBeanAll.add(jsonData.get(i));
                    }
                }
                if(type.equals(OnlineMusicFragment.type[4])){
                    if(item_smooth.contains(jsonData.get(i).getId())){
                        reduceBeanAll.add(jsonData.get(i));
                    }
                }
                if(type.equals(OnlineMusicFragment.type[3])){
                    if(item_romantic.contains(jsonData.get(i).getId())){
                        reduceBeanAll.add(jsonData.get(i));
                    }
                }
                if(type.equals(OnlineMusicFragment.type[1])){
                    if(item_happy.contains(jsonData.get(i).getId())){
                        reduceBeanAll.add(jsonData.get(i));
                    }
                }
                if(type.equals(OnlineMusicFragment.type[2])){
                    if(item_dance.contains(jsonData.get(i).getId())){
                        reduceBeanAll.add(jsonData.get(i));
                    }
                }
                if(type.equals(OnlineMusicFragment.type[5])){
                    if(item_cinematic.contains(jsonData.get(i).getId())){
                        reduceBeanAll.add(jsonData.get(i));
                    }
                }
            }
        }
    }

    /**
     * Puts the cache at <external storage>/<appDirName>/.cacheJSONDir/cache_xx; this only builds
     * the path.
     */
    private File createCacheFile(){
        String folderName = PlayerSettings.appDirName;
        String isExists = android.os.Environment.getExternalStorageDirectory().getPath() + "/" + folderName + "/" + ".cacheJSONDir";
        File cacheDir = new File(isExists, "cache_xx");
        return cacheDir;
    }

    /**
     * Set in onDestroy and checked by showData.
     */
    private boolean isDestroy = false;

    /**
     * Builds the shared client: a 100 MiB disk cache (104857600 bytes), a socket factory over the
     * platform trust manager, a network interceptor that rewrites cache headers, and 35-second
     * connect and read timeouts.
     */
    private void initOk(){
        int CACHE_MAX_SIZE = 100*1024*1024;
        File cacheFile = createCacheFile();
       Cache cache = new Cache(cacheFile,(long)CACHE_MAX_SIZE);
        final X509TrustManager trustManager;
        try {
            // platform default trust store
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store; the first
            // returned manager is taken as the X509 one.
            trustManagerFactory.init((KeyStore) null);
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        SSLSocketFactoryCompat sslSocketFactory = new SSLSocketFactoryCompat(trustManager);
        // One day in seconds (86400), used as max-age on responses fetched while online.
        final int time = 60*60*24;
        this.ok = new OkHttpClient()
                .newBuilder()
                .sslSocketFactory(sslSocketFactory, trustManager)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response oldResponse = chain.proceed(chain.request());
                        if(NetworkUtil.isNetworkConnected(PlayerSettings.context)){
                            oldResponse = oldResponse.newBuilder()
                                    .removeHeader("Pragma")
                                    .removeHeader("Cache-Control")
                                    .header("Cache-Control","public, max-age=" + time).build();
                        }else{
                            //オフライン時の設定
                            oldResponse = oldResponse.newBuilder()
                                    .removeHeader("Pragma")
                                    .removeHeader("Cache-Control")
                                    .header("Cache-Control","public, only-if-cached, max-stale=" + 60*60*24*28).build();
                        }
                        return oldResponse;
                    }
                })
                .cache(cache)
                .connectTimeout(35L, TimeUnit.SECONDS)
                .readTimeout(35L, TimeUnit.SECONDS)
                .build();

    }

    /**
     * Stops network work, closes the cache once no call is running, and drops the pager's child
     * fragments and references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        if(ok != null){
            ok.dispatcher().cancelAll();
            // Closed once no cancelled call still runs: a call that meets a closed cache throws on
            // OkHttp's thread.
            final Cache cache = ok.cache();
            Runnable closeCache = new Runnable() {
                @Override
                public void run() {
                    try {
                        cache.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            ok.dispatcher().setIdleCallback(closeCache);
            if(ok.dispatcher().runningCallsCount() == 0){
                closeCache.run();
            }
        }
        // Must run before adapter is set to null, because clearFragmentCache returns early without
        // an adapter.
        clearFragmentCache();
        if(adapter != null){
            adapter = null;
        }
        if(fragments != null){
            fragments.clear();
            fragments = null;
        }
        if(exitDialog != null){
            exitDialog = null;
        }
    }

    /**
     * Removes the child fragments the pager created, using the adapter's item ids as the lookup
     * ids; if showData never ran, adapter is null and nothing is done.
     */
    private void clearFragmentCache() {
        try {
            if(adapter == null)return;
            int size = fragments.size();
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            for (int i = 0; i < size; i++) {
                long id = adapter.getItemId(i);
                Fragment fragment = fm.findFragmentById((int) id);
                if (null != fragment) {
                    ft.remove(fragment);
                }
            }
            // Allowing state loss lets the removal commit even when the fragment's state has
            // already been saved; any error here is only printed.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
