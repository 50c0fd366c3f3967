/*
 * Shows one category of online tracks in a vertical list and returns the chosen track to the host
 * activity. The category's OnlineJsonManage travels in the fragment arguments, and the list
 * adapter is built from it once the view exists and the fragment is visible. Adapter playback is
 * stopped through rcycMusic on every visibility change, on pause and on teardown. Picking a track
 * writes a clone into FindOnlineMusicActivity.musicRes, sets result code 1 and finishes the
 * activity. The copy action puts the track name and a fixed site URL on the clipboard.
 */
package com.fentalix.onlinemusic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.fentalix.onlinemusic.resources.OnlineJsonManage;
import com.fentalix.onlinemusic.widgets.adapter.OnlineMusicAdapter;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class OnlineMusicItemFragment extends Fragment {

    private OnlineMusicAdapter onlineMusicAdapter;
    private RecyclerView recyclerView;
    private View rootView;
    private ProgressBar progressBar;
    private Context mContext;
    private OnlineJsonManage onlineMusicManager;
    /**
     * Set once the views exist; setUserVisibleHint can run before onCreateView, while recyclerView
     * is still null.
     */
    protected boolean isInit = false;


    /**
     * Stores the manager under the "manager" key, which inidata reads back; the manager must be
     * Serializable to fit in the Bundle.
     */
    public static OnlineMusicItemFragment getInstance(OnlineJsonManage manager) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("manager", manager);
        OnlineMusicItemFragment fragment = new OnlineMusicItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_online_muisc, container, false);
        recyclerView = rootView.findViewById(R.id.online_recycler);
        progressBar = rootView.findViewById(R.id.online_progress);
        progressBar.setVisibility(View.GONE);
        isInit = true;
        isCanLoadData();
        return rootView;
    }

    /**
     * Stops any playback from the current adapter on both hide and show, then loads the list if
     * the view is ready and now visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (onlineMusicAdapter != null) {
            onlineMusicAdapter.rcycMusic();
        }
        isCanLoadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (onlineMusicAdapter != null) {
            onlineMusicAdapter.rcycMusic();
        }
    }

    /**
     * Loads only when both conditions hold: the view was created (isInit) and the fragment is
     * visible. It is reached from onCreateView and from every visibility change, and each load
     * builds a new adapter.
     */
    private void isCanLoadData() {
        if (!isInit) {
            return;
        }
        if (getUserVisibleHint()) {
            inidata();
        }
    }


    private void inidata() {
        // getArguments() is non-null only when the fragment was created through getInstance.
        onlineMusicManager = (OnlineJsonManage) getArguments().getSerializable("manager");
        showData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (onlineMusicAdapter != null) {
            onlineMusicAdapter.rcycMusic();
        }
    }

    /**
     * Replaces the adapter with one built over onlineMusicManager and wires its callbacks; the
     * over-scroll glow is turned off.
     */
    private void showData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        onlineMusicAdapter = new OnlineMusicAdapter(getContext(), layoutManager, onlineMusicManager);
        recyclerView.setAdapter(onlineMusicAdapter);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        progressBar.setVisibility(View.GONE);
        onlineMusicAdapter.setListener(new OnlineMusicAdapter.onlineMusicListener() {
            @Override
            public void useMusic(MusicRes musicRes, long startTime, long endTime) {
                // The chosen clip range is written onto the resource, and the total time is set to
                // endTime as well.
                musicRes.setStartTime(startTime);
                musicRes.setEndTime(endTime);
                musicRes.setMusicTotalTime(endTime);
                // On CloneNotSupportedException the static field keeps its previous value, yet the
                // activity still finishes below.
                try {
                    FindOnlineMusicActivity.musicRes = (MusicRes)musicRes.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // getActivity() is null once the fragment is detached; then nothing is stopped and
                // no result is returned.
                if(getActivity()!= null) {
                    onlineMusicAdapter.rcycMusic();
                    Intent intent = new Intent();
                    getActivity().setResult(1,intent);
                    getActivity().finish();
                }
            }

            @Override
            public void copy(MusicRes musicRes) {
                // API levels above 11 use the content ClipboardManager with a ClipData labelled
                // "online"; older levels fall back to setText on the text ClipboardManager.
                if (Build.VERSION.SDK_INT > 11) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("online", "Music:" + musicRes.getMusicName() + "\n" + "URL:https://icons8.com/music/");
                    clipboard.setPrimaryClip(clip);

                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText("Music:" + musicRes.getMusicName() + "\n" + "URL:https://icons8.com/music/");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops playback and drops the manager and adapter, so later visibility changes find no
        // adapter to stop.
        super.onDestroy();
        if (onlineMusicManager != null) {
            onlineMusicManager = null;
        }
        if (onlineMusicAdapter != null) {
            onlineMusicAdapter.rcycMusic();
            onlineMusicAdapter = null;
        }
    }
}
