/*
 * Extracts the audio of one video chosen elsewhere and passes it to ShareActivity for encoding at
 * a chosen audio bit rate. onCreate reads the video's info from preferences and wires the buttons.
 * The first onResume loads the clip on a worker thread, then posts initPlayer back to the main
 * thread through the shared handler. The bit-rate buttons and the export button all act on the
 * videoProject field that this load fills in. The wake lock is acquired in onResume and released
 * in onPause, so the screen stays on only while the activity is in the foreground.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.GpuSource;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;
import videoeditor.vlogeditor.youtubevlog.vlogstar.view.VideoPlayView;

/**
 * 提取音频
 */
public class VideoToMP3Activity extends FragmentActivityTemplate {
    private ImageView playImage;
    private View lowButton, mediumButton, highButton;

    /**
     * Built on the worker thread in runLoad and then used from the main thread by the buttons,
     * initPlayer and export; it stays null until that thread reaches its first line.
     */
    private ClipSequence videoProject;

    private View exportButton;

    private PowerManager.WakeLock wakeLock;
    /**
     * True only until the first onResume, so the layout sizing and the load run once per activity
     * instance, not on every return from the background.
     */
    private boolean isCreate = true;
    private VideoPlayView playView;
    private List<VideoItemInfo> selectPaths;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videomp3);
        selectPaths = new ArrayList<>();
        Gson gson = new Gson();
        // Only one video is read, from a single preferences key, so selectPaths holds at most one
        // item; with no stored JSON the activity closes right away.
        String json = PreferencesUtil.getString(this, "Tag", "add_one_video_info_key");
        if (json != null) {
            selectPaths.add(gson.fromJson(json, VideoItemInfo.class));
        }

        if (selectPaths.size() == 0) {
            finish();
            return;
        }
        iniView();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and keyboard light on; it is not reference-counted here
        // beyond the matching acquire and release calls in onResume and onPause.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
    }

    private void iniView() {
        playView = findViewById(R.id.video_play_view);
        playImage = findViewById(R.id.btn_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        lowButton = findViewById(R.id.btn_low);
        mediumButton = findViewById(R.id.btn_medium);
        highButton = findViewById(R.id.btn_high);
        lowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three bit rates are 128, 192 and 320 kbps, and each press also moves the
                // selected state so the buttons act as a single-choice group.
                videoProject.setAudioBitRate(128000);
                showButton(lowButton);
            }
        });
        mediumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoProject.setAudioBitRate(192000);
                showButton(mediumButton);
            }
        });
        highButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoProject.setAudioBitRate(320000);
                showButton(highButton);
            }
        });
        exportButton = findViewById(R.id.btn_export);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoProject != null) {
                    ShareActivity.videoProject = videoProject;
                    // The output name is the source path without its last extension, for example
                    // "/sdcard/DCIM/trip.mp4" becomes "/sdcard/DCIM/trip"; the project is handed
                    // over through a static field rather than the intent, and this activity then
                    // finishes.
                    String path = selectPaths.get(0).getPath();
                    path = path.substring(0, path.lastIndexOf("."));
                    videoProject.setOutputName(path);
                    Intent intent = new Intent(VideoToMP3Activity.this, ShareActivity.class);
                    intent.putExtra(ShareActivity.CODING_TYPE_KEY, ShareActivity.CODING_TYPE_VIDEO_TO_MP3);
                    startActivity(intent);
                    finish();
                }
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Medium is marked selected at start to match the 192000 default that runLoad sets on the
        // project.
        showButton(mediumButton);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCreate) {
            View bar = findViewById(R.id.bottom_bar_rl);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bar.getLayoutParams();
            // The bottom bar takes 29% of the screen height, for example 1920 px gives
            // Math.round(556.8) = 557 px.
            params.height = Math.round(DensityUtil.getScreenHeight(this) * 0.29f);
            bar.setLayoutParams(params);
            playView.setVisibility(View.VISIBLE);
            runLoad();
            isCreate = false;
        }
        // Acquired on every resume, including the first, and paired with the release in onPause.
        wakeLock.acquire();
    }

    private void runLoad() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                videoProject = new ClipSequence();
                // The project is created in reverse mode before any clip is added.
                videoProject.setReverseMode(VideoReverse.ReverseMode.REVERSE);
                if (selectPaths == null) {
                    return;
                }
                for (VideoItemInfo info : selectPaths) {
                    loadVideo(info);
                }
                // prepare runs off the main thread because it works on every clip's source; the
                // clip count check after it stops the player setup when nothing was loaded.
                videoProject.prepare();
                if (videoProject == null) {
                    return;
                }
                if (videoProject.getClipCount() == 0) {
                    return;
                }
                // Sets the default to 192 kbps, which overrides any bit-rate button pressed before
                // this point.
                videoProject.setAudioBitRate(192000);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initPlayer();
                        // The progress dialog is closed 70 ms after the player is given the
                        // project, not when playback starts.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessDialog();
                            }
                        }, 70);
                    }
                });

                // Two analytics events record whether more than one video was given and whether
                // the total duration is under 60 s, for example 45000 ms logs "time<60s".
                Answers.getInstance().logCustom(new CustomEvent("main").putCustomAttribute("Multiple input", selectPaths.size() == 1 ? "NO" : "YES"));

                Answers.getInstance().logCustom(new CustomEvent("main").putCustomAttribute("input time", videoProject.getDuration() < 60 * 1000 ? "time<60s" : "time>60s"));

            }
        };
        thread.start();
    }

    private MediaClip loadVideo(VideoItemInfo item) {
        if (videoProject == null) {
            videoProject = new ClipSequence();
        }
        MediaSource video;
        if (item.useGpuSource()) {
            video = new GpuSource();
        } else {
            video = new MediaSource();
        }
        // Sources are decoded in high quality only on screens at least 1080 px wide.
        video.setHighQuality(DensityUtil.getScreenWidth(this) >= 1080);
        video.setSource(item.getSource());
        // The clip spans frame 0 to two frames before the frame length, for example 300 frames
        // gives a clip from 0 to 298.
        MediaClip mediaClip = new MediaClip(video, 0, video.getFrameLength() - 2);
        if (videoProject != null) {
            videoProject.addClip(mediaClip);
        }
        return mediaClip;
    }

    private void initPlayer() {
        if (videoProject == null) {
            return;
        }
        // Locks on the project object itself, so the null check before it is what guards against a
        // missing project; the inner null checks finish the activity when the player cannot be set
        // up.
        synchronized (videoProject) {
            if (videoProject == null) {
                finish();
                return;
            }
            if (playView == null) {
                finish();
                return;
            }
            if (videoProject.getClipCount() == 0) {
                return;
            }
            // When the project has no aspect ratio yet, it takes the first clip's video aspect
            // ratio.
            if (videoProject.getAspectRatio() <= 0 && videoProject.getClipCount() > 0) {
                videoProject.setAspectRatio(videoProject.getClip(0).getMediaSource().getVideoAspectRatio());
            }
            BackgroundRes backgroundRes;
            // Low-end screens, as classified in MyMovieApplication, get a plain opaque black
            // background; all other screens get a blurred background.
            if (MyMovieApplication.isLowPhone) {
                ColorBackgroundRes colorBackgroundRes = new ColorBackgroundRes();
                colorBackgroundRes.setColor(0xff000000);
                backgroundRes = colorBackgroundRes;
            } else {
                backgroundRes = new BlurBackgroundRes();
            }
            videoProject.setBackgroundRes(backgroundRes);
            playView.setVideoProject(videoProject);
            playView.setVideoPlayListener(new VideoPlayListener() {
                @Override
                public void stop() {
                    // When playback stops, the view is told to play back again.
                    if (playView != null) {
                        playView.playBack();
                    }
                }
            });
        }
    }

    /**
     * Clears all three bit-rate buttons and then selects only the one given.
     */
    private void showButton(View view) {
        lowButton.setSelected(false);
        mediumButton.setSelected(false);
        highButton.setSelected(false);
        view.setSelected(true);
    }

    //播放
    private boolean isPlay = true;
    /**
     * play and pause each swap the button icon and replace its click listener, so the same button
     * toggles between the two states.
     */
    public void play() {
        isPlay = true;
        if (playView != null){
            playView.play();
        }
        if (playImage != null) {
            playImage.setImageResource(R.mipmap.img_stop);
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pause();
                    }
            });
        }
    }
    //暂停
    public void pause() {
        isPlay = false;
        if (playView != null) {
            playView.pause();
        }
        playImage.setImageResource(R.mipmap.img_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
        // GPU resources of the view are released on every pause, along with the wake lock acquired
        // in onResume.
        playView.releaseGPUResource();
        wakeLock.release();
    }

}
