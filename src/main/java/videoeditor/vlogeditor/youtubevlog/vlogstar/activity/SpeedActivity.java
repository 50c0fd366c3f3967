/*
 * Previews one video and lets the user change its playback speed before export. onCreate reads a
 * single SelectedVideo stored in preferences as JSON and finishes if none is stored; the first
 * onResume then builds a ClipSequence on a worker thread, loads the clip, prepares it and posts
 * initPlayer back to the main thread. The seek bar computes the speed live but applies it to the
 * shared videoPart clip only when the drag ends. Export hands the same ClipSequence to
 * ShareActivity through a static field. onPause and onResume release and rebuild GPU resources and
 * pair wake-lock release with acquire, and onDestroy nulls playView and videoProject so late
 * callbacks and the loader stop.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.GpuSource;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.SelectedVideo;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.resource.buy.BuyMaterial;
import mobi.alriro.lib.sysutillib.PrefUtil;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;
import videoeditor.vlogeditor.youtubevlog.vlogstar.view.VideoPlayView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.CancelWatermarkDialog;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.VideoControlView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.VideoQualityDialog2;

public class SpeedActivity extends FragmentActivityTemplate {
    private VideoPlayView playView;
    private ImageView playImage;
    /**
     * Project being previewed; the loader thread writes it, the main thread reads it, and
     * onDestroy nulls it, which makes an in-flight load drop its result.
     */
    private ClipSequence videoProject;
    private SeekBar seekBar;
    private TextView playRateText;
    /**
     * Last clip created by loadVideo; the seek bar applies speed to it, and with one selected
     * video it is the project's only clip.
     */
    private MediaClip videoPart;
    private View exportButton;
    /**
     * Created on the first onStart by loadAdmobRewardedAD and null until then, so each use is
     * null-checked.
     */
    private RewardedHandler rewardedHandler;
    private PowerManager.WakeLock wakeLock;
    /**
     * True until the first onResume, which starts the load; later resumes only restore GPU
     * resources.
     */
    private boolean isCreate = true;
    /**
     * Constructed with the activity on the main thread, so posted runnables run there.
     */
    private Handler handler = new Handler();
    private List<SelectedVideo> selectPaths;

    private VideoControlView videoControlView;

    private SimpleDateFormat formatter;

    /**
     * Current speed factor from the seek bar: 1 is normal speed and values below 1 are slower.
     */
    private float speed = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed);
        if (SysConfig.isArabic) {
            setScaleBack();
        }
        selectPaths = new ArrayList<>();
        Gson gson = new Gson();
        // Only one video is read, from the "add_one_video_info_key" entry of the "Tag" store; a
        // missing entry leaves the list empty and the screen closes.
        String jsonShow = PrefUtil.getString(this, "Tag","add_one_video_info_key");
        if (jsonShow != null) {
            selectPaths.add(gson.fromJson(jsonShow, SelectedVideo.class));
        }
        if(selectPaths.size() == 0){
            finish();
            return;
        }

        iniView();
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Full wake lock, acquired in onResume and released in onPause, keeps the screen on while
        // the preview is visible.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
    }

    private void iniView(){
        playView = findViewById(R.id.video_play_view);
        playImage = findViewById(R.id.btn_play);
        // Starts as a pause button; play and pause rebind this listener to the opposite action
        // each time they swap the icon.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        exportButton = findViewById(R.id.btn_export);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused before the quality dialog opens, so the preview does not keep
                // running behind it.
                pause();
                final VideoQualityDialog2 dialog = new VideoQualityDialog2(SpeedActivity.this, videoProject, R.style.dialog);
                dialog.setExportListener(new VideoQualityDialog2.VideoQualityOnExportListener() {
                    @Override
                    public void onExport(ClipSequence project) {
                        // ShareActivity encodes the sped-up project and releases its sources when done
                        dialog.dismiss();
                        // The project is passed through a static field, not the intent, and this
                        // activity finishes right after handing it over.
                        ShareActivity.videoProject = project;
                        Intent intent = new Intent(SpeedActivity.this, ShareActivity.class);
                        intent.putExtra(ShareActivity.CODING_TYPE_KEY, ShareActivity.CODING_TYPE_SPEED);
                        startActivity(intent);
                        finish();
                    }
                });
                dialog.show();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoControlView = findViewById(R.id.video_control_view);

        playRateText = findViewById(R.id.play_rate_txt);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress below 20 gives slow motion: backRate = (30 - p) / 10 and speed = 1 /
                // backRate, so p 10 gives backRate 2.0, speed 0.5 and the label "1/2.0X", and p 0
                // gives one third. From 20 up, speed = (p - 10) / 10, so p 20 is 1.0X and p 40 is
                // 3.0X.
                float palyRate = seekBar.getProgress() ;
                if(palyRate < 20){
                    float backRate = (20 - palyRate + 10) / 10;
                    speed =  1/backRate;
                    playRateText.setText("1/" + backRate + "X");
                }else {
                    speed = (palyRate - 20 +10) / 10;
                    playRateText.setText(speed + "X");
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the label changes while dragging; the clip's speed changes here on release,
                // and nothing happens before loadVideo has created a clip.
                if(videoPart == null){
                    return;
                }
                pause();
                videoPart.setSpeed(speed);
                // The current frame is read after pausing and set again as the preview frame, so
                // the preview stays at the frame it showed when the speed changed.
                int frameNumber = playView.getNowPartFrameNumber();
                playView.setPreviewFrameNumber(frameNumber);
            }
        });

        // Pattern used by formatTime, covering only minutes, seconds and milliseconds.
        formatter = new SimpleDateFormat("mm:ss.SSS");
    }

    private String formatTime(int frameNumber){
        // Maps a frame to a time by its share of the clip: frame 150 of 300 in a clip with
        // duration 10000 gives 5000, which the formatter reads as milliseconds.
        double d = (float)frameNumber / videoPart.getFrameCount() * videoPart.getDuration();
        return formatter.format(d);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Ad handler lifecycle is forwarded once onStart has created it.
        if (rewardedHandler != null) {
            rewardedHandler.onResume();
        }
        // The first resume loads the video; later resumes rebuild the GPU resources released in
        // onPause.
        if (isCreate) {
            playView.setVisibility(View.VISIBLE);
            runLoad();
            isCreate = false;
        } else {
            playView.refactorGPUResource();
        }
        wakeLock.acquire();
    }

    private void runLoad() {
        new Thread(){
            @Override
            public void run() {
                // The new project is published to videoProject before loading, so loadVideo adds
                // its clips to it.
                final ClipSequence project = new ClipSequence();
                project.setReverseMode(VideoReverse.ReverseMode.REVERSE);
                videoProject = project;
                if(selectPaths==null)return;
                for (SelectedVideo sv : selectPaths) {
                    loadVideo(sv);
                }

                // If onDestroy nulled videoProject, or another load replaced it while loading ran,
                // this result is dropped and initPlayer is never posted.
                if (videoProject != project)return;
                if (project.getClipCount()==0) {
                    return;
                }
                // prepare runs on this worker thread, and only the player setup is posted to the
                // main thread.
                project.prepare();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initPlayer();
                    }
                });
            }
        }.start();
    }

    /**
     * Builds a GPU or plain MediaSource as the selected video asks, turns on high quality for
     * screens at least 1080 pixels tall, and wraps frames 0 to frameCount - 2 in a MediaClip; a
     * 300-frame source gives frames 0 to 298. The clip is stored in videoPart and added to the
     * current project.
     */
    private MediaClip loadVideo(SelectedVideo sv) {
        if (videoProject == null) {
            videoProject = new ClipSequence();
        }

        MediaSource vs;
        if (sv.useGpu())
            vs = new GpuSource();
        else
            vs = new MediaSource();
        vs.setHighQuality(DensityUtil.getScreenHeight(this) >= 1080);
        vs.setSource(sv.getPath());

        videoPart = new MediaClip(vs, 0, vs.getFrameCount() - 2);
        ClipSequence project = videoProject;
        if (project!=null) {
            project.addClip(videoPart);
        }
        return videoPart;
    }

    private void initPlayer() {
        if (videoProject == null) {
            return;
        }
        // Locks the project while wiring it to the player; a null playView means the screen is
        // gone, so the activity finishes.
        synchronized (videoProject) {
            if (videoProject == null) {
                finish();
                return;
            }
            if (playView == null) {
                finish();
                return;
            }
            if(videoProject.getClipCount()==0)return;
            // A project that reports no duration borrows the duration of its first clip's source.
            if (videoProject.getDuration() <= 0 && videoProject.getClipCount() > 0) {
                videoProject.setDuration(videoProject.getClip(0).getSource().getDuration());
            }

            BackgroundRes bgRes;
            // Low-end phones get a plain black background instead of the blur.
            if (MyMovieApplication.isLowPhone) {
                bgRes = new ColorBackgroundRes();
                ((ColorBackgroundRes) bgRes).setColor(Color.BLACK);
            } else {
                bgRes = new BlurBackgroundRes();
            }

            videoProject.setBackground(bgRes);
            playView.setVideoProject(videoProject);

            playView.setVideoPlayListener(new VideoPlayListener() {
                @Override
                public void playTime(long l, String s) {

                }

                @Override
                public void stop() {
                    // When playback stops, the view is told to playBack; the null check covers a
                    // stop that arrives after onDestroy.
                    if (playView != null) {
                        playView.playBack();
                    }
                }
            });

            playView.setWatermarkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CancelWatermarkDialog dialog = new CancelWatermarkDialog(SpeedActivity.this, R.style.dialog);
                    dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Agreeing shows a rewarded ad when the ad handler exists and
                            // otherwise removes the watermark directly; either button closes the
                            // dialog.
                            if (v.getId() == R.id.txt_cancel_agree) {
                                if (rewardedHandler != null) {
                                    rewardedHandler.showCancelWatermarkRewardedAd();
                                } else {
                                    playView.cancelWatermark();
                                }
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } else if (v.getId() == R.id.txt_cancel_break) {
                                dialog.dismiss();
                            }
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Starts the preview and turns the button into a pause button by swapping both its icon and
     * its listener.
     */
    public void play() {
        if (playView != null) {
            playView.play();
        }
        if (playImage != null) {
            playImage.setImageResource(R.mipmap.img_stop);
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            });
        }
    }

    /**
     * Mirror of play: afterwards the button starts playback on its next click.
     */
    public void pause() {
        if (playView != null) {
            playView.pause();
        }
        playImage.setImageResource(R.mipmap.img_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    /**
     * Guards the ad load so it runs only on the first onStart.
     */
    private boolean iscreateAD = true;

    @Override
    protected void onStart() {
        super.onStart();
        if (iscreateAD) {
            iscreateAD = false;
            loadAdmobRewardedAD();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rewardedHandler != null) {
            rewardedHandler.onPause();
        }
        // Releasing GPU resources here pairs with refactorGPUResource on the next onResume, and
        // the wake-lock release pairs with the acquire there.
        pause();
        playView.releaseGPUResource();
        wakeLock.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rewardedHandler != null) {
            rewardedHandler.onDestroy();
        }
        if (playView != null) {
            playView.stop();
        }
        // Nulling these makes the loader thread drop its result and lets listener callbacks skip
        // their work.
        playView = null;
        videoProject = null;
    }

    private void loadAdmobRewardedAD() {
        // When the handler calls cancelWatermark, this listener shows a toast and removes the
        // watermark; buy and cancelBuy do nothing here.
        rewardedHandler = new RewardedHandler(this, new RewardedHandler.RewardedHandlerListener() {
            @Override
            public void cancelWatermark() {
                Toast.makeText(SpeedActivity.this, R.string.watermarks_have_been_removed, Toast.LENGTH_SHORT).show();
                if (playView != null) {
                    playView.cancelWatermark();
                }
            }

            @Override
            public void buy(BuyMaterial buyMaterial) {

            }

            @Override
            public void cancelBuy(BuyMaterial buyMaterial) {

            }
        }, "YOUR_ADMOB_REWARDED_AD_UNIT_ID", "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID", "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");

        try {
            // If the named ad class can be loaded, its ad is placed into root_layout; a
            // ClassNotFoundException falls back to the rewarded ad.
            Class tencentdClass = Class.forName("mobi.alriro.tencentad.advertisement.TencentTableScreenAD");
            if (tencentdClass != null) {
                rewardedHandler.loadTencentdAD(findViewById(R.id.root_layout));
            } else {
                rewardedHandler.loadRewardedAD();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            rewardedHandler.loadRewardedAD();
        }
    }

    /**
     * Uses the same mirroring as SettingActivity, scaling x by -1 and shifting by the width so x
     * becomes width - x, and applies the result to speed_back.
     */
    private void setScaleBack(){
        ImageView imageView=findViewById(R.id.speed_back);
        Bitmap bitmap= BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
        Bitmap bitmap2= Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas=new Canvas(bitmap2);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix=new Matrix();
        matrix.setScale(-1, 1);
        matrix.postTranslate(bitmap.getWidth(), 0);
        canvas.drawBitmap(bitmap, matrix, paint);
        imageView.setImageBitmap(bitmap2);
    }
}
