/*
 * Lets the user browse bundled or device tracks, preview a range of one, and hand that track back.
 * getData builds the list and adapter and wires the adapter callbacks: selecting a track prepares
 * MusicPlayService and resets the range, the play button toggles play and pause, the controller's
 * thumbs move startTime and endTime, and use returns a copy that carries the range. A Timer
 * started in onStart posts to the main thread every 500 ms to update progress and to loop playback
 * inside the range. onStop cancels the timer and stops the preview, and onDestroy releases the
 * player. After each selection, the first play goes through a start delayed by 200 ms.
 */
package com.fentalix.onlinemusic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentalix.onlinemusic.resources.MusicManager;
import com.fentalix.onlinemusic.resources.MyLinearLayoutManager;
import com.fentalix.onlinemusic.service.MusicPlayService;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.fentalix.onlinemusic.view.PlayMusicControllerNewView;
import com.fentalix.onlinemusic.widgets.adapter.MusicInfoProvider;
import com.fentalix.onlinemusic.widgets.adapter.MusicListNewAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * Lists the bundled tracks (ASSETS) or the device's music (NATIVE), previews the range between
 * startTime and endTime and hands the chosen track back. Works like DownloadMusicFragment.
 */
public class MusicListFragment extends Fragment {
    /**
     * Result code passed to setResult when a track is used.
     */
    public static final int AUDIO = 1;

    public enum MusicType {
        ASSETS, NATIVE
    }

    /**
     * Lets the host keep one list playing at a time and follow the chosen track and range.
     */
    public interface StartPlayListener {
        void onStartPlay(MusicListFragment fragment);

        void onSelectMusicRes(MusicRes res);

        void onMusicTime(long startTime, long endTime);
    }

    /**
     * Must be set before the view is created, because getData reads it there; any value other than
     * ASSETS, null included, loads device music.
     */
    private MusicType musicType;
    private StartPlayListener startPlayListener;
    private MusicListNewAdapter adapter;
    /**
     * Created on the first track selection, then reused; released and set to null in onDestroy.
     */
    private MusicPlayService playService;
    /**
     * True after each track selection until its first play, which takes the delayed-start path.
     */
    private boolean isfirst = true;
    /**
     * Selected preview range; each selection resets it to 0 and the track's total time, and the
     * controller's thumbs move it afterwards.
     */
    private long startTime, endTime;
    /**
     * Set once playService.start() has run, so stop() stops the service only after a real start.
     */
    private boolean isStart = false;
    /**
     * The timer updates progress and loops playback only while this is true.
     */
    private boolean isPlay = false;
    /**
     * Position that play() seeks to: the last pause point or the selected start.
     */
    private long pauseTime;
    /**
     * A cancelled Timer cannot schedule new tasks, so onStart creates a fresh one every time.
     */
    private Timer timer;
    private List<MusicRes> musicResList;
    /**
     * Created in onCreateView on the main thread, so the timer ticks and the delayed starts run
     * there.
     */
    private Handler handler;
    private RecyclerView recyclerView;
    private RelativeLayout noMusicLayout;
    private TextView tv_no_music;

    public void setMusicType(MusicType type) {
        this.musicType = type;
    }

    public void setStartPlayListener(StartPlayListener listener) {
        this.startPlayListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        tv_no_music = view.findViewById(R.id.tv_no_music);
        recyclerView = view.findViewById(R.id.recycler_view);
        noMusicLayout = view.findViewById(R.id.no_music);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        handler = new Handler();
        tv_no_music.setTypeface(MusicSysConfig.TextFont);
        // getData needs the views found above, so it runs after them.
        getData();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        timer = new Timer();
        // The first tick comes after 500 ms, and later ticks every 500 ms.
        timer.schedule(new MyTimerTask(), 500, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The timer is cancelled before stop(), so no further ticks are scheduled.
        timer.cancel();
        stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playService != null) {
            // A delayed start must not reach the released player.
            handler.removeCallbacksAndMessages(null);
            playService.release();
            playService = null;
        }
    }

    public class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread; posting moves the player and adapter work
            // to the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null && isPlay && playService != null) {
                        adapter.setNowPlayTime(playService.getPlayTime());
                        // loop back to the selected start shortly before the selected end
                        if (playService.getPlayTime() >= endTime - 550) {
                            playService.seekTo(startTime);
                        }
                    }
                }
            });
        }
    }

    /**
     * Bundled tracks come from MusicManager; its "None" and "More" entries have no asset and are
     * left out. Device music comes from MediaStore, which may give null.
     */
    private List<MusicRes> loadList() {
        List<MusicRes> list = new ArrayList<>();
        if (musicType == MusicType.ASSETS) {
            for (MusicRes res : MusicManager.getInstance(getContext()).getResList()) {
                if (!TextUtils.isEmpty(res.getMusicAssetsPath())) {
                    list.add(res);
                }
            }
        } else {
            List<MusicRes> nativeList = new MusicInfoProvider(getContext()).getList();
            if (nativeList != null) {
                list.addAll(nativeList);
            }
        }
        return list;
    }

    private void getData() {
        // Each call replaces both the list and the adapter; onSearchMusic calls it again to
        // reload.
        musicResList = loadList();
        adapter = new MusicListNewAdapter(getContext(), musicResList, musicType);
        recyclerView.setAdapter(adapter);
        // The empty-list layout is shown only when nothing was loaded.
        onMusicTips();
        adapter.setListener(new MusicListNewAdapter.MusicAdapterListener() {
            @Override
            public void startPlayMusicRes(MusicRes musicRes) {
                if (playService == null) {
                    playService = new MusicPlayService(getContext());
                } else {
                    // Selecting another track while the service exists stops what is playing
                    // before the path changes.
                    playService.stop();
                }
                if (musicType == MusicType.ASSETS) {
                    // The copy runs on the calling thread and finishes before the path is handed
                    // to the player.
                    copyAsset(musicRes);
                }
                startTime = 0;
                // A new selection starts with the whole track as its range.
                endTime = musicRes.getMusicTotalTime();
                adapter.setTotalTimeStr(musicRes.getMusicTotalTime());
                playService.setCurrentMusicPath(musicRes.getMusicNativePath());
                isPlay = false;
                // Resetting these makes the next play button press take the delayed-start path.
                isfirst = true;
                if (startPlayListener != null) {
                    startPlayListener.onSelectMusicRes(musicRes);
                    startPlayListener.onMusicTime(startTime, endTime);
                }
            }

            @Override
            public void stopPlayMusicRes(MusicRes musicRes) {
                playService.stop();
                isPlay = false;
            }

            @Override
            public void clickPlayButton(View btnPlay) {
                // Nothing happens until a track has been selected and its path set.
                if (playService.getCurrentMusicPath() != null) {
                    if (playService.isPlaying()) {
                        pause();
                    } else {
                        if (isfirst) {
                            // The first play waits 200 ms, then starts the service, marks it
                            // started and plays.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playService.start();
                                    isStart = true;
                                    isfirst = false;
                                    // This path plays from position 0, even if the start thumb was
                                    // moved before the first play.
                                    pauseTime = 0;
                                    play();
                                }
                            }, 200);
                        } else {
                            // Later presses resume from pauseTime.
                            play();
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
                // The preview is stopped before the result is handed back.
                stop();
                MusicRes res;
                try {
                    // The list entry keeps its own times; the copy carries the chosen range.
                    res = musicRes.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    return;
                }
                res.setStartTime(startTime);
                res.setEndTime(endTime);
                // The copy's total time becomes endTime, so a range of 10000 to 30000 gives a
                // total of 30000.
                res.setMusicTotalTime(endTime);
                // With a listener, the host gets the range and then the track; without one, the
                // static field on FindOnlineMusicActivity carries the track.
                if (startPlayListener != null) {
                    startPlayListener.onMusicTime(startTime, endTime);
                    startPlayListener.onSelectMusicRes(res);
                } else {
                    FindOnlineMusicActivity.musicRes = res;
                }
                if (getActivity() != null) {
                    // The result code is AUDIO with an empty Intent; the track itself travels
                    // through the listener or the static field.
                    getActivity().setResult(AUDIO, new Intent());
                    getActivity().finish();
                }
            }

            @Override
            public void onSearchMusic() {
                // Any preview is stopped before the list and adapter are rebuilt.
                stop();
                getData();
            }
        });

        adapter.setOnMusicPlayControllerListener(new PlayMusicControllerNewView.OnMusicPlayControllerListener() {

            @Override
            public void onScrollPlayBefore() {
                // Playback pauses while a thumb is being dragged.
                pause();
            }

            @Override
            public void onScrollChangePlayTime(long time) {

            }

            @Override
            public void onStartTime(long time) {
                startTime = time;
                // Moving the start thumb also moves the point that play() seeks to.
                pauseTime = time;
                if (startPlayListener != null) {
                    startPlayListener.onMusicTime(startTime, endTime);
                }
            }

            @Override
            public void onEndTime(long time) {
                endTime = time;
                if (startPlayListener != null) {
                    startPlayListener.onMusicTime(startTime, endTime);
                }
            }

            @Override
            public void onScrollPlayAfter() {
                // After a drag, playback resumes from the selected start.
                pauseTime = startTime;
                // If nothing has started since the selection, the same 200 ms delayed start runs;
                // pauseTime is not reset here, so play() seeks to startTime.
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
                } else {
                    play();
                }
            }
        });
    }

    /**
     * MusicPlayService plays from a file path, so a bundled track is first copied from the
     * assets to its local path (once).
     */
    private void copyAsset(MusicRes musicRes) {
        File out = new File(musicRes.getMusicNativePath());
        // An existing file is reused, so each path is copied only once.
        if (out.exists()) {
            return;
        }
        out.getParentFile().mkdirs();
        // try-with-resources closes both streams, including after a failed read or write.
        try (InputStream in = getContext().getAssets().open(musicRes.getMusicAssetsPath());
             OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the asset; only the n bytes actually read are written,
            // so a short last chunk is copied exactly.
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A partial file is deleted, so the exists check above does not skip the copy on the
            // next try.
            out.delete();
        }
    }

    private void onMusicTips() {
        if (musicResList.size() > 0) {
            noMusicLayout.setVisibility(View.GONE);
        } else {
            noMusicLayout.setVisibility(View.VISIBLE);
        }
    }

    public void play() {
        playService.keepOn();
        // The player continues and then seeks to the stored position, which is either the pause
        // point or the selected start.
        playService.seekTo(pauseTime);
        if (adapter != null) {
            adapter.setPauseImg();
        }
        isPlay = true;
        if (startPlayListener != null) {
            // Tells the host that this list is now playing.
            startPlayListener.onStartPlay(this);
        }
    }

    public void pause() {
        playService.pause();
        // The position where playback paused is stored so the next play() resumes there.
        pauseTime = playService.getPlayTime();
        if (adapter != null) {
            adapter.setPlayImg();
        }
        isPlay = false;
    }

    /**
     * Stops the preview and collapses the selected row; adapter state and isPlay are reset even
     * when nothing was started.
     */
    public void stop() {
        // The service is stopped only after a real start; isPlay and the adapter are reset in
        // every case.
        if (isStart) {
            if (playService != null) {
                playService.stop();
            }
            isStart = false;
        }
        isPlay = false;
        if (adapter != null) {
            adapter.cancelPlay();
        }
    }
}
