/*
 * Shows one video picked in the gallery so the user can play it, view ten thumbnails of it, and
 * trim it, then returns the chosen start and end times. The video arrives as JSON in an intent
 * extra. A background thread turns it into a one-clip project and prepares it, holding the
 * project's lock. It then posts to the handler, which sets up the player and builds the thumbnails
 * on the thread that created the activity. On confirm, the trim handles' scales become start and
 * end times, written back as JSON into the same extra. onDestroy sets the release flag that the
 * loader and thumbnail code check, then frees every source and sticker.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.animtext.AnimTextEnhanceSticker;
import mobi.alriro.ffplayerlib.clip.Clip;
import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipGroup;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.GpuSource;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;
import videoeditor.vlogeditor.youtubevlog.vlogstar.view.TouchStickerView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.view.VideoPlayView;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.TickView2;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.VideoTimeControllerTabStrip;

public class CuttingVideoActivity extends FragmentActivityTemplate implements View.OnClickListener {
    private LinearLayout recyclerView;
    private TickView2 tickView;
    private VideoPlayView playView;
    private ImageView btnPlay;
    private SeekBar seekBar;
    private TextView textThisTime;
    private TextView textTotalTime;
    private SimpleDateFormat simpleDateFormat;
    /**
     * Used in place of the mm:ss formatter once a time reaches an hour; it is set to GMT in
     * onCreate like the other formatter.
     */
    private final SimpleDateFormat hourFormatter = new SimpleDateFormat("H:mm:ss");
    private VideoItemInfo videoItemInfo;
    /**
     * Built by loadVideo on the loader thread and locked during preparation, player setup and
     * teardown; after onDestroy it is null.
     */
    private ClipSequence project;
    private String DATE_TO_STRING_SHORT_PATTERN = "mm:ss";
    private VideoTimeControllerTabStrip videoTimeControllerTabStrip;
    private Thread thread;
    private View imgBack;
    private View imgConfirm;

    /**
     * Records one clip and how many of the previewNumber thumbnails fall inside it, so a thumbnail
     * index can be mapped to a clip and to a position within it.
     */
    public class PreviewIconData {
        public MediaClip videoPart;
        public int frameNumber;//包含几针
    }

    /**
     * Fallback thumbnail size in pixels; initPreview replaces these with the row's measured height
     * and a tenth of the screen width.
     */
    private int thumbWidth = 40;
    private int thumbHeight = 50;
    private int previewNumber = 10;
    /**
     * Set in onDestroy; the loader thread and getThumb check it and stop early once it is true.
     */
    private boolean isRelease;
    /**
     * Raw buffer for one grabbed frame, two bytes per pixel, sized to the current preview source
     * by replacePlaySource.
     */
    private byte[] pixs;
    private Bitmap cacheFrame;
    private MediaClip videoPart;
    private MediaSource previewSource;

    private boolean isPause = false;

    /**
     * Filled by getThumb with one entry per clip each time it runs; iteration is guarded by the
     * list's own lock.
     */
    private List<PreviewIconData> videoIcons = Collections.synchronizedList(new ArrayList<PreviewIconData>());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no video info in the intent there is nothing to edit, so the activity closes before
        // inflating its layout.
        String store = getIntent().getStringExtra("gallery_select_video_info_key");
        if (store == null || store.equals("")) {
            finish();
            return;
        }
        videoItemInfo = new Gson().fromJson(store, VideoItemInfo.class);
        if (videoItemInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_cutting_video);
        simpleDateFormat = new SimpleDateFormat(DATE_TO_STRING_SHORT_PATTERN);
        // Times are formatted as durations, so GMT keeps the local offset out; in a GMT+2 zone
        // 65,000 ms would otherwise read with a shifted hour in the H:mm:ss form.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        hourFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        recyclerView = findViewById(R.id.recycler_view);
        tickView = findViewById(R.id.tick_view);
        playView = findViewById(R.id.video_play_view);
        btnPlay = findViewById(R.id.btn_play);
        textThisTime = findViewById(R.id.txt_this_time);
        textTotalTime = findViewById(R.id.txt_total_time);
        seekBar = findViewById(R.id.seek_bar);
        videoTimeControllerTabStrip = findViewById(R.id.video_controller_tab_strip);
        imgBack = findViewById(R.id.img_back);
        imgConfirm = findViewById(R.id.img_confirm);

        playView.setPlayViewBg(getResources().getColor(R.color.bg_222));

        imgBack.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        imgConfirm.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only when the drag ends, not on each progress change. Progress
                // is capped at 999, so a drag to 1000 seeks to 999.
                if (playView != null) {
                    int progress = seekBar.getProgress();
                    if (progress >= 1000) progress = 999;
                    playView.setPlayProgress(progress);
                }
            }
        });
        // The dialog stays up until the handler has built the player and the thumbnails.
        showProcessDialog();
        runload();
    }

    private void runload() {
        thread = new Thread() {
            @Override
            public void run() {
                if (videoItemInfo == null) {
                    return;
                }
                loadVideo(videoItemInfo);
                // The field is copied to a local so the lock and the later calls use the same
                // object even if onDestroy sets the field to null.
                final ClipSequence p = project;
                if (p == null) {
                    return;
                }
                synchronized (p) {
                // If the activity was destroyed while the video loaded, preparation is skipped and
                // no message is posted.
                if (isRelease) {
                    return;
                }
                //有片段但帧率未设置时，取第一个片段源的帧率
                if (p.getFrameRate() <= 0 && p.getClipCount() > 0) {
                    p.setFrameRate(p.getClip(0).getSource().getFrameRate());
                }
                // A background is chosen only if none is set: plain black on low-end phones, a
                // blur otherwise.
                if (p.getBackgroundRes() == null) {
                    BackgroundRes backgroundRes;
                    if (MyMovieApplication.isLowPhone) {
                        backgroundRes = new ColorBackgroundRes();
                        ((ColorBackgroundRes) backgroundRes).setColor(Color.BLACK);
                    } else {
                        backgroundRes = new BlurBackgroundRes();
                    }
                    p.setBackgroundRes(backgroundRes);
                }
                p.prepare();
                }
                // The handler field is copied because onDestroy sets it to null; the empty message
                // only signals that preparation is done.
                Handler h = handler;
                if (h != null) {
                    h.sendMessage(new Message());
                }
            }
        };
        thread.start();
    }


    /** A length as mm:ss, with the hours in front from an hour on. */
    private String formatTime(long ms) {
        // Example: 125,000 ms gives 02:05 from the mm:ss formatter, while 3,600,000 ms and above
        // use the H:mm:ss formatter.
        return (ms >= 3600000L ? hourFormatter : simpleDateFormat).format(ms);
    }

    /**
     * Created with no Looper, so it runs on the thread that constructed the activity. It does UI
     * setup only after runload has prepared the project.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (project == null) {
                return;
            }
            // The player is set up before the thumbnails because initPlayer sizes the trim strip
            // from the row width. Each getThumb call then seeks and grabs a frame in turn.
            initPlayer();
            initPreview();
            dismissProcessDialog();
        }
    };

    /**
     * Creates the project if needed and adds one clip that covers the whole source, from 0 to its
     * length. The clip is also kept in videoPart for timing and trimming.
     */
    private MediaClip loadVideo(VideoItemInfo videoItemInfo) {
        if (this.project == null) {
            this.project = new ClipSequence();
        }
        MediaSource videoSource;
        // A GPU-backed source is used only when the gallery info asks for one.
        if (videoItemInfo.isGpuSource()) {
            GpuSource v = new GpuSource();
            videoSource = v;
        } else {
            videoSource = new MediaSource();
        }
        // Screens 1080 pixels wide or more get high-resolution decoding.
        videoSource.setHighResolution(DensityUtil.getScreenWidth(this) >= 1080);
        videoSource.setPath(videoItemInfo.getPath());
        videoPart = new MediaClip(videoSource, 0, videoSource.getLength());
        if (this.project != null) {
            this.project.addClip(videoPart);
        }
        return videoPart;
    }

    /**
     * 加载缩略图
     */
    private void initPreview() {
        // Uses the row's measured height, so it must run after layout; getThumb falls back to 50
        // if this is still 0.
        thumbHeight = recyclerView.getMeasuredHeight();
        thumbWidth = DensityUtil.getScreenWidth(this) / previewNumber;
        // Both sizes are MATCH_PARENT (-1), and a weight of 1 on each view splits the row evenly
        // among the ten thumbnails.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        layoutParams.weight = 1;
        for (int i = 0; i < previewNumber; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            // Each thumbnail may be null if the activity is being released or no grabber exists.
            // The view then shows no image.
            Bitmap bitmap = getThumb(i);
            imageView.setImageBitmap(bitmap);
            recyclerView.addView(imageView);
        }
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        if (project == null) {
            return;
        }

        // Held so the player is not bound while onDestroy is tearing the project down.
        synchronized (project) {
            if (project == null) {
                finish();
                return;
            }
            if (playView == null) {
                finish();
                return;
            }
            // An empty project would give the player nothing to show, so setup stops here.
            if (project.getClipCount() == 0) return;
            playView.hideWatermarkBtn();
            playView.setVideoProject(project);

            playView.setVideoPlayListener(new VideoPlayListener() {
                @Override
                public void playTime(long playtime, String timeText) {
                    if (playView != null) {
                        // From an hour on the hours come first, so 3,725,000 ms displays as 1:02:05.
                        textThisTime.setText(formatTime(playtime));
                        // The total is taken from the single loaded clip, so it stays the same
                        // while playtime advances.
                        textTotalTime.setText(formatTime((long) videoPart.getLengthInTime()));
                    }
                }

                @Override
                public void playProgress(int progress) {
                    // Player progress drives the seek bar; the same 0–999 scale is fed back in
                    // onStopTrackingTouch.
                    seekBar.setProgress(progress);
                }

                @Override
                public void stop() {
                }

                @Override
                public void playTimeInPart(int part, double timeInPart) {

                }
            });


            playView.setStickerListener(new TouchStickerView.TouchStickerListener() {

                @Override
                public void updateStickerTime() {
                }

                @Override
                public void selectSticker(VideoSticker selectSticker) {
                }

                @Override
                public void onCloseEidt(VideoSticker selectSticker) {
                }

                @Override
                public void onClickEidt(AnimTextEnhanceSticker selectSticker) {
                }

                @Override
                public void onPlay() {
                }

                @Override
                public void onPause() {
                }
            });

            playView.setWatermarkClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }

        // Runs outside the lock; the trim strip is sized to the thumbnail row's measured width.
        videoTimeControllerTabStrip.addMusicPart(recyclerView.getMeasuredWidth());
    }

    /***
     * 生成第 number 张缩略图
     */
    private synchronized Bitmap getThumb(int number) {
        // Synchronized on the activity. It sets the project length on the strip and the tick view,
        // then maps thumbnail index number to a clip and to an index inside it.
        videoTimeControllerTabStrip.setLengthInTime(project.getLengthInTime());
        tickView.setTotalTime(project.getLengthInTime());
        for (MediaClip part : project.getClips()) {
            // This is the clip's share of the project times previewNumber; the *10 and /10 cancel.
            // A clip that is the whole project gets 10 thumbnails, and one that is 30% of it gets
            // 3.
            double v = (part.getLengthInTime() / project.getLengthInTime() * 10 * previewNumber) / 10;
            PreviewIconData previewIconData = new PreviewIconData();
            previewIconData.videoPart = part;
            previewIconData.frameNumber = (int) Math.round(v);
            videoIcons.add(previewIconData);
        }
        int number_real = 0;
        synchronized (videoIcons) {
            int number2 = 0;
            // Running totals find the clip that holds the index. With clips of 4 and 6 and number
            // 5: after the first, number2 is 4 and 5 ≥ 4 skips it; after the second, number2 is
            // 10, so number_real = 5 − (10 − 6) = 1.
            for (PreviewIconData p : videoIcons) {
                number2 = number2 + p.frameNumber;
                if (number >= number2) continue;
                MediaClip videoPart = p.videoPart;
                // The preview source, its buffer and its cache bitmap are rebuilt only when the
                // thumbnail moves into a different source.
                if (previewSource != videoPart.getSource()) {
                    replacePlaySource(videoPart.getSource());
                }
                number_real = number - (number2 - p.frameNumber);
                break;
            }
        }
        if (thumbWidth <= 0) {
            thumbWidth = DensityUtil.getScreenWidth(this) / previewNumber;
            if (thumbWidth <= 0) {
                thumbWidth = 40;
            }
        }
        if (thumbHeight <= 0) {
            thumbHeight = recyclerView.getMeasuredHeight();
            if (thumbHeight <= 0) {
                thumbHeight = 50;
            }
        }
        Bitmap thumb = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);
        // Thumbnails are spaced evenly along the loaded clip: a length of 30,000 gives 3,000 per
        // step, so number_real 3 seeks to start + 9,000.
        int availableTime = Math.round((float) this.videoPart.getLength() / previewNumber);
        Canvas canvas = new Canvas(thumb);
        Matrix matrix = new Matrix();
        float scale = 0.0f;
        float ratio = (float) thumbWidth / (float) thumbHeight;

        if (isRelease) {
            if (!thumb.isRecycled()) thumb.recycle();
            return null;
        }

        // With no cached frame bitmap there is nothing to draw into, so a blank thumbnail is
        // returned.
        if (cacheFrame == null || cacheFrame.isRecycled()) {
            return thumb;
        }
        int w = cacheFrame.getWidth(), h = cacheFrame.getHeight();

        VideoGrabber grabber = previewSource.getVideoGrabber();
        if (grabber == null) return null;
        int rotate = grabber.getRotate();

        // For 90 or 270 degrees the frame is laid out sideways, so width and height are swapped
        // before the aspect ratios are compared.
        if (rotate == 90 || rotate == 270) {
            int t = w;
            w = h;
            h = t;
        }

        // The image fills the thumbnail and is cropped at the centre. For a 108×200 thumb (ratio
        // 0.54) and a 1920×1080 frame (1.78), scale = 200/1080 ≈ 0.185, giving about 355 px wide,
        // shifted by (108 − 355)/2 ≈ −124.
        if (ratio > (float) w / (float) h) {
            if (rotate == 90 || rotate == 270) {
                scale = thumbHeight / (float) w;
            } else {
                scale = thumbWidth / (float) w;
            }
        } else {
            scale = thumbHeight / (float) h;
        }

        // Scaling comes first, then rotation about the thumbnail centre, then a translation that
        // centres the scaled frame.
        matrix.setScale(scale, scale);
        matrix.postRotate(rotate, thumbWidth / 2, thumbHeight / 2);
        matrix.postTranslate(
                (thumbWidth - scale * w) / 2,
                (thumbHeight - scale * h) / 2);

        grabber.seek(this.videoPart.getStart() + availableTime * number_real);
        // The release flag is checked again after seek and after grab; if it is set, the thumbnail
        // bitmap is recycled and null is returned.
        if (isRelease) {
            if (!thumb.isRecycled()) thumb.recycle();
            return null;
        }

        grabber.grabFrame(pixs);

        if (isRelease) {
            if (!thumb.isRecycled()) thumb.recycle();
            return null;
        }

        // The grabbed bytes are copied into the RGB_565 cache bitmap, two bytes per pixel, to
        // match pixs, and then drawn onto the thumbnail through the matrix.
        ByteBuffer buffer = ByteBuffer.wrap(pixs);
        cacheFrame.copyPixelsFromBuffer(buffer);
        if (canvas != null && matrix != null && cacheFrame != null)
            canvas.drawBitmap(cacheFrame, matrix, null);

        matrix.postTranslate(thumbWidth, 0);
        return thumb;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_play:
                // The play button toggles: isPause starts false, so the first tap pauses and shows
                // the play icon.
                if (isPause) {
                    isPause = false;
                    btnPlay.setImageResource(R.mipmap.img_top_stop);
                    playView.play();
                } else {
                    isPause = true;
                    btnPlay.setImageResource(R.mipmap.img_top_play);
                    playView.pause();
                }
                break;
            case R.id.img_back:
                playView.pause();
                finish();
                break;
            case R.id.img_confirm:
                playView.pause();
                //截取时长，修改放回
                videoTimeControllerTabStrip.getLeftScale();

                // Trim points are fractions of the first clip's length: 60,000 with scales 0.25
                // and 0.75 gives start 15,000 and end 45,000, cast to int.
                double allTime = project.getClip(0).getLength();
                videoItemInfo.setStartTime((int) (videoTimeControllerTabStrip.getLeftScale() * allTime));
                videoItemInfo.setEndTime((int) (allTime * videoTimeControllerTabStrip.getRightScale()));

                Gson gson = new Gson();
                // The edited info goes back under the same key it arrived with, in the starting
                // intent, returned with RESULT_OK.
                getIntent().putExtra("gallery_select_video_info_key", gson.toJson(videoItemInfo));
                setResult(Activity.RESULT_OK, getIntent());
                finish();
                break;
        }
    }

    /// 切换预览源
    private void replacePlaySource(MediaSource source) {
        // The old source's grabber is sought back to 0 before the preview switches away from it.
        if (previewSource != null && previewSource.getVideoGrabber() != null)
            previewSource.getVideoGrabber().seek(0);
        previewSource = source;
        int width = previewSource.getWidth();
        int height = previewSource.getHeight();
        // Two bytes per pixel for RGB_565: a 1920×1080 source needs 4,147,200 bytes.
        pixs = new byte[width * height * 2];
        if (cacheFrame != null && !cacheFrame.isRecycled()) {
            cacheFrame.recycle();
            cacheFrame = null;
        }
        // A 100×100 bitmap is used when the source reports no size.
        if (width <= 0 || height <= 0) {
            cacheFrame = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
        } else {
            cacheFrame = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set first so the loader thread and getThumb stop as soon as they next check it.
        isRelease = true;

        if (handler != null) {
            // Drops a pending load-done message, and setting the field to null stops the loader
            // thread from posting a new one.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (playView != null) {
            playView.stop();
            playView.release();
        }
        playView = null;

        if (project != null) {
            synchronized (project) {
            List<MediaSource> mediaSources = new ArrayList<>();

            // Several clips may share a source; the list collects each source once so that none is
            // released twice.
            for (MediaClip mediaPart : project.getClips()) {

                if (mediaSources.indexOf(mediaPart.getSource()) < 0) {
                    mediaSources.add(mediaPart.getSource());
                }
            }
            for (MediaSource mediaSource : mediaSources) {
                mediaSource.release();
            }

            project.getClips().clear();

            // For each clip group, only the first clip's source is released.
            if (project.getClipGroupCount() > 0) {
                for (ClipGroup clipGroup : project.getClipGroups()) {
                    if (clipGroup.getClips() != null && clipGroup.getClips().size() > 0) {
                        ((Clip) clipGroup.getClips().get(0)).getSource().release();
                    }
                }
                project.getClipGroups().clear();
            }

            if (project.getStickers() != null) {
                if (project.getStickers().size() > 0) {
                    for (VideoSticker sticker : project.getStickers()) {
                        sticker.release();
                    }
                }
                project.getStickers().clear();
            }
            }
        }
        project = null;
        // Removes the count entry under "Tag" and each numbered info entry; a count of 3 removes
        // gallery_select_video_info_key0 through key2.
        int videoNumber = PreferencesUtil.getInt(this, "Tag", "gallery_video_info_number_key");
        PreferencesUtil.remove(this, "Tag", "gallery_video_info_number_key");
        for (int i = 0; i < videoNumber; i++) {
            PreferencesUtil.remove(this, "Tag", "gallery_select_video_info_key" + i);
        }
    }
}
