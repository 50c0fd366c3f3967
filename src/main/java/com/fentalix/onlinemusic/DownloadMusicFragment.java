/*
 * Lists the downloaded tracks kept by OnlineMusicManager through a DownloadListAdapter and lets
 * the user preview, trim, delete or copy a track. A track must first be selected with
 * startPlayMusicRes, which sets the player's path and resets the trim range to the whole track;
 * the play button or a handle drag then starts playback. The first play after a selection waits
 * 200 ms before calling start(). Every later play resumes from pauseTime. While the fragment is
 * started, a Timer posts to the main-thread handler every 500 ms to update the play time and loop
 * between startTime and endTime. use() writes the trim range into the track, stores a clone in
 * FindOnlineMusicActivity.musicRes and finishes the host activity.
 */
package com.fentalix.onlinemusic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.onlinemusic.resources.MyLinearLayoutManager;
import com.fentalix.onlinemusic.resources.OnlineMusicManager;
import com.fentalix.onlinemusic.service.MusicPlayService;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.fentalix.onlinemusic.view.PlayMusicControllerNewView;
import com.fentalix.onlinemusic.widgets.ExitDialog;
import com.fentalix.onlinemusic.widgets.adapter.DownloadListAdapter;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class DownloadMusicFragment extends Fragment{
    /**
     * Result code passed to setResult in use(); the chosen track travels through the static
     * FindOnlineMusicActivity.musicRes rather than the intent.
     */
    public static final int AUDIO=1;
    private DownloadListAdapter adapter;
    private MusicPlayService playService;
    /**
     * True until playService.start() has run for the current track; startPlayMusicRes sets it back
     * to true, so the next play goes through the delayed start.
     */
    private boolean isfirst = true;
    /**
     * Trim bounds in the units of getPlayTime; a new selection sets them to 0 and the track's
     * total time, and the controller callbacks then change them.
     */
    private long startTime,endTime;
    private Context mcontext;
    /**
     * Set once start() has been called; stop() stops the player only while this is set.
     */
    private boolean isStart = false;
    /**
     * Read by the timer tick and by the adapter through isPlay(); progress updates and looping
     * happen only while it is true.
     */
    private boolean isPlay = false;
    /**
     * Position that play() seeks to; pause(), onStartTime, onScrollPlayAfter and the first delayed
     * start (which sets it to 0) all write it.
     */
    private long pauseTime;
    private Timer timer;
    private List<MusicRes> musicResList;
    private Handler handler;
    private RecyclerView recyclerView;
    private RelativeLayout noMusicLayout;
    private TextView tv_no_music;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mcontext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list,container,false);
        tv_no_music = view.findViewById(R.id.tv_no_music);
        recyclerView = view.findViewById(R.id.recycler_view);
        noMusicLayout = view.findViewById(R.id.no_music);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Created on the main thread, so the runnables posted by the timer and the delayed starts
        // run on the UI thread.
        handler = new Handler();
        // Must run after the views above are found, because it sets the adapter on recyclerView
        // and the typeface on tv_no_music.
        inidata();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new Timer is created on each start because onStop cancels the old one, and a cancelled
        // Timer cannot schedule again; the first tick comes after 500 ms, then one every 500 ms.
        timer = new Timer();
        timer.schedule(new MyTimerTask(),500,500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling the timer and stopping halts the preview whenever the fragment is no longer
        // visible; the player object itself is kept until onDestroy.
        timer.cancel();
        stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playService!=null) {
            // A delayed start must not reach the released player.
            handler.removeCallbacksAndMessages(null);
            playService.release();
            playService = null;
        }
    }

    public class MyTimerTask extends TimerTask{

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Nothing happens before a track is selected or while it is paused.
                    if (adapter!=null&&isPlay&&playService!=null) {
                        adapter.setNowPlayTime(playService.getPlayTime());
                        // loop back to the selected start shortly before the selected end
                        if (playService.getPlayTime()>=endTime-550){
                            playService.seekTo(startTime);
                        }
                    }
                }
            });
        }
    }

    private void inidata() {
        // delete() and copy() use adapter positions as indexes into this list.
        musicResList = OnlineMusicManager.getInstance().getResList();
        tv_no_music.setTypeface(MusicSysConfig.TextFont);
        getData();
    }

    /**
     * Called by the host activity when the download tab is selected, so newly downloaded tracks
     * appear; the empty-list view is refreshed afterwards.
     */
    public void upData() {
        if (adapter!=null) {
            adapter.addMusicResList();
            onMusicTips();
        }
    }

    private void getData() {
        adapter = new DownloadListAdapter(getContext(),musicResList);
        recyclerView.setAdapter(adapter);
        onMusicTips();
        adapter.setListener(new DownloadListAdapter.DownloadAdapterListener() {
            @Override
            public void startPlayMusicRes(MusicRes musicRes) {
                // The player is created on the first selection; each later selection stops the
                // current track before the path is switched.
                if (playService==null){
                    playService = new MusicPlayService(getContext());
                }else {
                    playService.stop();
                }
                startTime = 0;
                endTime = musicRes.getMusicTotalTime();
                adapter.setTotalTimeStr(musicRes.getMusicTotalTime());
                playService.setCurrentMusicPath(musicRes.getMusicNativePath());
                // Marking the track as not playing and not yet started makes the next play tap use
                // the delayed start path.
                isPlay = false;
                isfirst = true;
            }

            @Override
            public void stopPlayMusicRes(MusicRes musicRes) {
                playService.stop();
            }

            @Override
            public void clickPlayButton(View btnPlay) {
                // A null path means no track has been selected, so the tap is ignored.
                if (playService.getCurrentMusicPath()!=null) {
                    if (playService.isPlaying()) {
                        pause();
                    } else {
                        if (isfirst) {
                            // The first play waits 200 ms before start(); it then sets pauseTime
                            // to 0, so play() seeks to the beginning.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playService.start();
                                    isStart = true;
                                    isfirst = false;
                                    pauseTime = 0;
                                    play();
                                }
                            }, 200);
                        }else {
                            // After the first start, play resumes from pauseTime, which the last
                            // pause or start-handle move set.
                            play();
                            isfirst = false;
                        }
                    }
                }
            }

            @Override
            public boolean isPlay() {
                return isPlay;
            }

            @Override
            public void use(MusicRes musicRes) {
                stop();
                // The trim is written into the track; with start 5000 and end 20000, the track
                // gets start 5000, end 20000 and total time 20000.
                musicRes.setStartTime(startTime);
                musicRes.setEndTime(endTime);
                musicRes.setMusicTotalTime(endTime);
                try {
                    // If clone throws, the static field keeps its previous value, but the activity
                    // below still finishes.
                    FindOnlineMusicActivity.musicRes = musicRes.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                if (getActivity()!=null) {
                    Intent intent = new Intent();
                    stop();
                    getActivity().setResult(AUDIO, intent);
                    getActivity().finish();
                }
            }

            @Override
            public void delete(final int pos) {
                pause();
                if (getActivity()!=null) {
                    final ExitDialog draftDelDialog = new ExitDialog(getActivity());
                    draftDelDialog.show();
                    draftDelDialog.setTitleContext(getString(R.string.delete_music_tips));
                    draftDelDialog.setReminderContext(getString(R.string.delete_music));
                    draftDelDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int id = view.getId();
                            if (id == R.id.btn_exit_cancel) {
                                draftDelDialog.dismiss();
                            } else if (id == R.id.btn_exit_ok) {
                                // A position past the end of the list does nothing and leaves the
                                // dialog open.
                                if(pos < musicResList.size()) {
                                    File file = new File(musicResList.get(pos).getMusicNativePath());
                                    // The manager list and the adapter are updated, and the
                                    // dialog closed, whether or not the file still exists.
                                    OnlineMusicManager.getInstance().deletListdata(pos);
                                    if(file.exists()) {
                                        file.delete();
                                    }
                                    adapter.deletMusicResList();
                                    draftDelDialog.dismiss();
                                    onMusicTips();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void copy(int position) {
                // On API levels above 11, the content ClipboardManager is used; older levels use
                // the text clipboard. Both copy the same "Music:" plus track name text.
                if (Build.VERSION.SDK_INT > 11) {
                    ClipboardManager c = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    c.setPrimaryClip(ClipData.newPlainText("online", "Music:" + musicResList.get(position).getMusicName() + "\nURL:https://icons8.com/music/"));
                }else{
                    android.text.ClipboardManager c2 = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    c2.setText("Music:" + musicResList.get(position).getMusicName() + "\nURL:https://icons8.com/music/");
                }
            }
        });

        adapter.setOnMusicPlayControllerListener(new PlayMusicControllerNewView.OnMusicPlayControllerListener(){

            @Override
            public void onScrollPlayBefore() {
                // Playback pauses before a handle drag, and pauseTime records where it stopped.
                pause();
            }

            @Override
            public void onScrollChangePlayTime(long time) {

            }

            @Override
            public void onStartTime(long time) {
                // Moving the start handle also moves the resume point, so playback resumes at the
                // new start.
                startTime = time;
                pauseTime = time;
            }

            @Override
            public void onEndTime(long time) {
                endTime = time;
            }

            @Override
            public void onScrollPlayAfter() {
                // After a drag, playback restarts from startTime; a first start uses the same 200
                // ms delay as clickPlayButton, but unlike it keeps pauseTime, so play() seeks to
                // startTime.
                pauseTime = startTime;
                if (isfirst) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playService.start();
                            isStart = true;
                            isfirst = false;
                            play();
                        }
                    }, 200);
                }else {
                    play();
                    isfirst = false;
                }
            }
        });

    }

    /**
     * Shows the placeholder only when the adapter has no items.
     */
    private void onMusicTips() {
        if (adapter.getItemCount()>0) {
            noMusicLayout.setVisibility(View.GONE);
        }else {
            noMusicLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * keepOn runs before the seek to pauseTime, so playback resumes and then jumps to the saved
     * position.
     */
    public void play() {
        playService.keepOn();
        playService.seekTo(pauseTime);
        if (adapter!=null) {
            adapter.setPauseImg();
        }
        isPlay = true;
    }

    /**
     * The position is saved right after pausing, so the next play() resumes there.
     */
    public void pause() {
        playService.pause();
        pauseTime = playService.getPlayTime();
        if (adapter!=null) {
            adapter.setPlayImg();
        }
        isPlay = false;
    }
    /**
     * Can be called whether or not anything has started: the player is stopped only if isStart is
     * set, while the play state and the adapter are always reset.
     */
    public void stop() {
        if (isStart) {
            if (playService!=null) {
                playService.stop();
            }
            isStart = false;
        }
        isPlay = false;
        if (adapter!=null) {
            adapter.cancelPlay();
        }
    }
}
