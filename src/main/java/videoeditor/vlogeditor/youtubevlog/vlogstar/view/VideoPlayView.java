/*
 * Composes the editor's video preview: it inflates a layout holding a GL play view, a sticker
 * overlay, a touch-animation overlay, an alignment-line view and watermark widgets, and drives a
 * PlaybackController built over a ClipSequence. setVideoProject must run first. It attaches a
 * watermark, creates the player and the effect handler, and defers preparing the player until the
 * play view delivers its texture. Player callbacks feed clip filters and transition textures to
 * the renderer, and each playTime tick advances the sticker, effect and touch-animation timelines
 * and checks the auto-pause window. Layout runs in two stages: initBgLayout sizes the canvas from
 * the project's aspect ratio, then initTopLayout sizes the overlays and watermark margins,
 * skipping the work when its inputs have not changed.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimTextEnhanceSticker;
import mobi.alriro.ffplayerlib.effect.Effect;
import mobi.alriro.ffplayerlib.part.EffectHandler;
import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.clip.ClipParams;
import mobi.alriro.ffplayerlib.core.RotateType;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.ffplayerlib.core.Watermark;
import mobi.alriro.ffplayerlib.core.TransitionListener;
import mobi.alriro.ffplayerlib.core.GpuSource;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.mementos.TouchStickerAnimType;
import mobi.alriro.ffplayerlib.player.OESPlayView;
import mobi.alriro.ffplayerlib.player.PlaybackController;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.player.FrameListener;
import mobi.alriro.ffplayerlib.player.FilterPlayer;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TouchAnimView;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.SysConfig;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.AlignmentLineView;

/**
 * 视频播放核心
 * <p>
 * 播放 视频贴纸 水印 文字 特效 滤镜
 */
public class VideoPlayView extends FrameLayout {
    //变量
    private int bgWidth;
    /**
     * Canvas size in pixels, computed by initBgLayout. The overlays, the alignment lines and the
     * watermark margins are all measured against it.
     */
    private int bgHeight;
    /**
     * The lastini fields record the inputs of the last full initTopLayout pass, so a repeat call
     * with the same source size, rotations, canvas size, mirror and flip returns early.
     */
    private int lastiniWidth;
    private int lastiniHeight;
    private int lastiniOriRotate;
    private int lastiniSetRotate;
    private int lastiniViewWidth;
    private int lastiniViewHeight;
    private boolean lastiniMirror;
    private boolean lastiniFlip;
    /**
     * While true, initTopLayout never takes its early return, so the layout is rebuilt even when
     * every cached input matches.
     */
    private boolean isChangeBg;
    /**
     * -1 means no auto-pause is pending. Any other value is a play time past which the playTime
     * callback pauses the player once.
     */
    private long autoPauseTime = -1;
    /**
     * Created on the thread that constructs the view. Texture and clip-change callbacks post their
     * work through it so prepare and layout run on that thread.
     */
    private Handler handler = new Handler();

    //核心列表
    private ClipSequence videoProject;
    /**
     * Null until setVideoProject runs, which is why most effect methods check it first.
     */
    private EffectHandler effectHandler;//视频特效
    private TouchAnimView touchAnimView; //动态贴纸界面

    //子布局
    private OESPlayView oesPlayView;//视频播放界面
    private TouchStickerView touchStickerView; //视频贴纸界面
    private AlignmentLineView lineView;//辅助线界面
    private ImageView img_watermark;//水印界面
    private ImageView img_watermark_del;//水印删除图片
    private View root_layout;
    private LinearLayout btn_watermark_text;//水印按钮

    //播放器
    private PlaybackController glFfmpegPlayer;

    //监听者
    private PlayLaterPauseListener laterPauseListener;
    /**
     * Notified when the touch-animation view toggles playback or reports a touch up; each call is
     * null-checked.
     */
    private TouchListener touchListener;

    //构造
    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Child views are looked up during construction, so the view fields are set before any
        // public method can run.
        iniView();
    }

    /**
     * Also invalidates the two overlay child views, so the stickers and touch animations redraw
     * together with this container.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        touchStickerView.invalidate();
        touchAnimView.invalidate();
    }

    //初始化界面
    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become direct children of this
        // FrameLayout.
        inflater.inflate(R.layout.view_video_play, this, true);
        oesPlayView = findViewById(R.id.oes_play_view);
        lineView = findViewById(R.id.alignment_line_view);
        touchStickerView = findViewById(R.id.draw_sticker_view);
        img_watermark = findViewById(R.id.img_watermark);
        img_watermark_del = findViewById(R.id.img_watermark_del);
        root_layout = findViewById(R.id.root_layout);
        btn_watermark_text = findViewById(R.id.btn_watermark);
        touchAnimView = findViewById(R.id.touch_sticker_view);

        // onStart toggles playback and returns whether playback is now running: it returns false
        // after pausing, true after starting, and false when no player exists yet.
        touchAnimView.setListener(new TouchAnimView.TouchAnimListener() {
            @Override
            public boolean onStart() {
                if (glFfmpegPlayer != null) {
                    if (glFfmpegPlayer.isPlaying()) {
                        if (touchListener != null) touchListener.onPause();
                        pause();
                        return false;
                    } else {
                        if (touchListener != null) touchListener.onPlay();
                        play();
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onStop() {
                // Stopping a touch animation always pauses, whatever the current state.
                if (touchListener != null) touchListener.onPause();
                pause();
            }

            @Override
            public void onTouchUp() {
                // A touch up is only forwarded; this view does nothing else with it.
                if (touchListener != null) touchListener.onShowReward();
            }
        });
    }


    /*
     * 初始化界面
     */
    public void setVideoProject(ClipSequence videoProject) {
        // The field must be set before createPlayer, because the player and the effect handler are
        // built from it.
        this.videoProject = videoProject;
        // Each call loads a fresh watermark from assets and replaces whatever watermark the
        // project held.
        Watermark watermark = new Watermark();
        watermark.loadImage(getResources(), "watermark/img_watermark01.png");
        videoProject.setWatermark(watermark);
        img_watermark.setImageBitmap(watermark.getBitmap());
        touchStickerView.setVideoProject(videoProject);

        this.createPlayer();
        this.effectHandler = new EffectHandler(videoProject, getContext());
        // Every filter the effect handler emits ends up as the play view's effect filter through
        // setVideoEffect.
        this.effectHandler.setEffectListener(filter -> {
            setVideoEffect(filter);
        });

        //播放工程
        oesPlayView.setCreateTextureListener((textureID, surfaceTexture) -> {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    glFfmpegPlayer.prepare(textureID, surfaceTexture);
                    reVideoShowLayout();
                    checkAndChangeFromTexture();
                }
            });
        });

        // Hands the project's touch-animation parts to the overlay so it can play them against
        // playback time.
        touchAnimView.setAnimParts(videoProject.getAnimParts());
    }

    /**
     * Reattaches the player to its existing surface, refits the layout to the current clip and
     * rewinds to time 0.
     */
    public void reInitialize() {
        if (glFfmpegPlayer != null)
            glFfmpegPlayer.reattachSurface();
        updateVideoShowScale();
        seekPlayTime(0);
    }

    //初始化视频界面
    private void reVideoShowLayout() {
        if (this.glFfmpegPlayer == null) return;
        // Must run before initTopLayout, which reads bgWidth and bgHeight.
        initBgLayout();
        // A blur background switches the renderer to blur mode. Otherwise an image is set only
        // when the bitmap is non-null, so a missing bitmap leaves the previous image in place.
        if (videoProject.getBackgroundRes() instanceof BlurBackgroundRes) {
            oesPlayView.setUesBgBlur(true);
        } else {
            oesPlayView.setUesBgBlur(false);
            if (videoProject != null && videoProject.getBackgroundRes() != null && videoProject.getBackgroundRes().getLocalImageBitmap() != null) {
                oesPlayView.setBgImage(videoProject.getBackgroundRes().getLocalImageBitmap());
            }
        }
        // initTopLayout needs both the source's original rotation and the segment's set rotation,
        // and it dereferences getNowPart, so it is skipped until both exist.
        if (this.glFfmpegPlayer != null && this.glFfmpegPlayer.getCurrentSource() != null && glFfmpegPlayer.getCurrentSegment() != null)
            initTopLayout(this.glFfmpegPlayer.getSourceWidth(), this.glFfmpegPlayer.getSourceHeight(), this.glFfmpegPlayer.getCurrentSource().getOriRotate(), this.glFfmpegPlayer.getCurrentSegment().getRotate());
        oesPlayView.updateLayout();
        this.updateVideoLocation();
        requestLayout();
    }

    /**
     * 调整视频布局
     */
    public void initTopLayout(int sourceW, int sourceH, int rotate) {
        // Treats the clip as having no extra set rotation.
        initTopLayout(sourceW, sourceH, rotate, 0);
    }

    /**
     * 调整视频布局
     */
    public void initTopLayout(int sourceW, int sourceH, int rotate, int setRotate) {
        // getNowPart() is dereferenced without a null check, so this must only be reached while
        // the player has a current segment. Callers in this class check that first.
        if (sourceW == lastiniWidth
                && sourceH == lastiniHeight
                && rotate == lastiniOriRotate
                && setRotate == lastiniSetRotate
                && bgWidth == lastiniViewWidth
                && bgHeight == lastiniViewHeight
                && lastiniMirror == getNowPart().isMirror()
                && lastiniFlip == getNowPart().isFlip()
                && !isChangeBg) {
            return;
        }
        lastiniWidth = sourceW;
        lastiniHeight = sourceH;
        lastiniOriRotate = rotate;
        lastiniSetRotate = setRotate;
        lastiniViewWidth = bgWidth;
        lastiniViewHeight = bgHeight;
        lastiniMirror = getNowPart().isMirror();
        lastiniFlip = getNowPart().isFlip();
        // The clip's valid-area scales must reach the play view before initShowSize computes the
        // display size.
        oesPlayView.setValidWidthScale(getNowPart().getValidWidthScale());
        oesPlayView.setValidHeightScale(getNowPart().getValidHeightScale());

        MediaClip part = getNowPart();
        oesPlayView.initShowSize(sourceW, sourceH, bgWidth, bgHeight, rotate, setRotate, part.isMirror(), part.isFlip());
        // The casts mean these overlays sit in a RelativeLayout. The sticker and touch-animation
        // views receive the same LayoutParams object, so they always share the canvas size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) touchStickerView.getLayoutParams();
        params.width = bgWidth;
        params.height = bgHeight;
        touchStickerView.setLayoutParams(params);
        touchAnimView.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
        params.width = bgWidth;
        params.height = bgHeight;
        lineView.setLayoutParams(params);

        // Watermark margins add two parts: half the gap between this view and the canvas, which is
        // the letterbox edge, and a fraction of the canvas size. Example: a view width of 1080,
        // bgWidth 864 and a margin ratio of 0.05 give 216/2 = 108 plus round(43.2) = 43, so 151
        // px.
        Watermark watermark = videoProject.getWatermark();
        // Arabic layouts anchor the watermark and its delete icon to the left edge; all others
        // anchor to the right. The delete icon sits 12dp closer to that edge than the watermark
        // image.
        if (SysConfig.isArabic) {
            if (watermark != null) {
                LinearLayout.LayoutParams relParam = (LinearLayout.LayoutParams) img_watermark.getLayoutParams();
                relParam.leftMargin = (getWidth() - bgWidth) / 2 + Math.round(bgWidth * watermark.getMarginXRatio());
                img_watermark.setLayoutParams(relParam);
                LinearLayout.LayoutParams relParam2 = (LinearLayout.LayoutParams) img_watermark_del.getLayoutParams();
                relParam2.gravity = Gravity.LEFT;
                relParam2.leftMargin = (getWidth() - bgWidth) / 2 + Math.round(bgWidth * watermark.getMarginXRatio()) - DensityUtil.dip2px(getContext(), 12);
                img_watermark_del.setLayoutParams(relParam2);
                RelativeLayout.LayoutParams relParam3 = (RelativeLayout.LayoutParams) btn_watermark_text.getLayoutParams();
                // The watermark button's bottom margin uses the same scheme vertically: half the
                // height gap plus the Y ratio of the canvas height.
                relParam3.bottomMargin = (getHeight() - bgHeight) / 2 + Math.round(bgHeight * watermark.getMarginYRatio());
                btn_watermark_text.setLayoutParams(relParam3);
            }
        } else {
            if (watermark != null) {
                DensityUtil.dip2px(getContext(), 16);
                LinearLayout.LayoutParams relParam = (LinearLayout.LayoutParams) img_watermark.getLayoutParams();
                relParam.rightMargin = (getWidth() - bgWidth) / 2 + Math.round(bgWidth * watermark.getMarginXRatio());
                img_watermark.setLayoutParams(relParam);
                LinearLayout.LayoutParams relParam2 = (LinearLayout.LayoutParams) img_watermark_del.getLayoutParams();
                relParam2.rightMargin = (getWidth() - bgWidth) / 2 + Math.round(bgWidth * watermark.getMarginXRatio()) - DensityUtil.dip2px(getContext(), 12);
                img_watermark_del.setLayoutParams(relParam2);
                RelativeLayout.LayoutParams relParam3 = (RelativeLayout.LayoutParams) btn_watermark_text.getLayoutParams();
                relParam3.bottomMargin = (getHeight() - bgHeight) / 2 + Math.round(bgHeight * watermark.getMarginYRatio());
                btn_watermark_text.setLayoutParams(relParam3);
            }
        }
    }


    //初始化画布大小
    public void initBgLayout() {
        // Starts from a square on the shorter side. Example with a 1080x1440 view: ratio 16/9
        // keeps the width and gives a height of round(1080/1.778) = 608; ratio 1 stays 1080x1080.
        int length;
        if (getWidth() > getHeight()) length = getHeight();
        else length = getWidth();
        bgWidth = length;
        bgHeight = length;
        // With no project the canvas stays square, and the effect handler is not updated.
        if (videoProject == null) return;
        float ratio = videoProject.getAspectRatio();
        if (ratio > 1) {
            bgHeight = Math.round(length / ratio);
        } else if (ratio == 0.8F) {
            bgWidth = getWidth();
            bgHeight = (int) (bgWidth * 1.25);
            if (bgHeight > getHeight()) {
                bgHeight = getHeight();
                bgWidth = (int) (bgHeight * 0.8);
            }
        } else if (ratio < 1) {
            bgHeight = getHeight();
            bgWidth = Math.round(getHeight() * ratio);
        }
        // The effect handler is given the canvas height, so effects scale with the visible video
        // area.
        if (effectHandler != null) this.effectHandler.setViewHeight((float) bgHeight);
    }

    /**
     * 创建播放器 创建渲染区域
     */
    public void createPlayer() {
        // Only the play view is registered to receive decoded frames.
        List<FrameListener> viewList = new ArrayList<>();
        viewList.add(oesPlayView);
        glFfmpegPlayer = new PlaybackController(videoProject, viewList);
        glFfmpegPlayer.setPartChangeListener(new TransitionListener() {

            @Override
            public void startTransition(Transition transition, MediaClip part) {
                FilterPlayer handler = oesPlayView.getShowVideoHandler();
                GPUImageRenderer moveFilterHelper = handler.getRenderer();
                FilterPlayer transHandler = handler.getTransHandler();

                ClipParams videoParams = part.getClipParams();
                videoParams.createFilter();
                transHandler.setFilter(videoParams.getFilter());
                transHandler.rebuildFilter();

                GPUImageFilterGroup transformFilterGroup = transHandler.getFilterGroup();
                moveFilterHelper.setTransition(transition.getTransitionType(), transformFilterGroup);
                if (videoProject.hasTransition()) {
                    moveFilterHelper.swapTransTexture();
                    glFfmpegPlayer.updateSurfaceSync(moveFilterHelper.getSurfaceTextureID(), moveFilterHelper.getmSurfaceTexture());
                }
                oesPlayView.mGPUImage.requestRender();
                oesPlayView.mGPUImage.requestRender();
            }

            @Override
            public void playTransition(long ms) {
                // Passes the elapsed transition time to the transition filter. The filter is null
                // outside a transition, so the call is skipped then.
                GPUImageTransitionFilter paramsTransitionFilter = oesPlayView.getShowVideoHandler().getRenderer().getTransitionFilter();

                if (paramsTransitionFilter != null)
                    paramsTransitionFilter.setTime(ms);
            }

            @Override
            public void endTransition(Transition transition) {
                // Drops the transition state in the renderer, then requests a frame so the plain
                // clip is drawn.
                oesPlayView.getShowVideoHandler().getRenderer().releaseTransition();
                oesPlayView.mGPUImage.requestRender();
            }

            // The clip's filter is reapplied on every change. The layout is refitted only when the
            // clip itself differs, and that work is posted to the handler.
            @Override
            public void onChange(MediaClip previous, MediaClip part) {
                //更新部分片段滤镜
                setVideoFilter(part.getClipParams().getFilter());
                if (previous != part) {
                    handler.post(() -> {
                        updateVideoShowScale();
                    });
                }
            }
        });
        glFfmpegPlayer.setPlaying(true);
    }

    /**
     * 监听视频变化自动添加或释放FromTexture
     */
    public void checkAndChangeFromTexture() {
        // Any clip with a transition requires the second texture; none at all means an existing
        // one is released. createFromTexture also requires hasTransition() before creating it.
        boolean needTrans = false;
        for (MediaClip part : videoProject.getParts()) {
            if (part.getTransition() != null) {
                needTrans = true;
                break;
            }
        }
        if (needTrans) {
            if (!checkFromTextureExist()) createFromTexture();
        } else {
            if (checkFromTextureExist())
                releaseFromTexture();
        }
    }

    /**
     * 释放GPU资源
     */
    public void releaseGPUResource() {
        // Frees the renderer's surface textures, and the GPU textures of the current and next
        // sources when they are GpuSource. refactorGPUResource arranges the rebuild.
        if (this.glFfmpegPlayer != null && oesPlayView != null) {
            oesPlayView.mGPUImage.getRenderer().releaseSurfaceTexture();
            oesPlayView.mGPUImage.getRenderer().releaseFromSurfaceTexture();
            if (this.glFfmpegPlayer != null) {
                MediaSource source = this.glFfmpegPlayer.getCurrentSource();
                if (source instanceof GpuSource) {
                    ((GpuSource) source).releaseTexture();
                }
                MediaClip part = glFfmpegPlayer.getNextSegment();
                if (part != null) {
                    source = part.getSource();
                    if (source instanceof GpuSource)
                        ((GpuSource) source).releaseTexture();
                }
            }
        }
    }

    /**
     * 重建GPU资源
     */
    public void refactorGPUResource() {
        // Replaces the texture listener, so the play view's next texture creation reattaches the
        // existing player instead of preparing a new one. Nothing is rebuilt until that callback
        // fires.
        oesPlayView.setCreateTextureListener(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(int textureID, SurfaceTexture surfaceTexture) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (glFfmpegPlayer != null) {
                            glFfmpegPlayer.attachSurface(textureID, surfaceTexture);
                            checkAndChangeFromTexture();
                        }
                    }
                });
            }
        });
    }

    /**
     * 得到视频时间字符串
     */
    public String getVideoMcoms() {
        // Falls back to "0:00" before the player exists.
        return this.glFfmpegPlayer != null ? this.glFfmpegPlayer.getDurationText() : "0:00";
    }

    /****************视频的一些操作*************************************************************************************************/

    public void play() {
        // The playback controls below do nothing when no player has been created.
        if (glFfmpegPlayer != null)
            glFfmpegPlayer.start();
    }

    public void stop() {
        if (glFfmpegPlayer != null)
            glFfmpegPlayer.stop();
    }

    public void pause() {
        if (glFfmpegPlayer != null)
            glFfmpegPlayer.pause();
    }

    /**
     * Uses the same time unit as the playTime callback, as the comparison in playLaterPause relies
     * on.
     */
    public void seekPlayTime(long time) {
        if (glFfmpegPlayer != null)
            glFfmpegPlayer.seekToTime(time);
    }

    public void setPlayProgress(int progress) {
        if (glFfmpegPlayer != null)
            glFfmpegPlayer.seekToProgress(progress);
    }

    /**
     * setPlay methods seek right away; the setPreview methods below queue a seek on the player.
     */
    public void setPlayFrameNumber(int number) {
        if (glFfmpegPlayer != null)
            glFfmpegPlayer.requestSeek(number);
    }

    public void setPreviewProgress(int progress) {
        glFfmpegPlayer.queueSeekProgress(progress);
    }

    public void setPreviewFrameNumber(int number) {
        if (glFfmpegPlayer != null)
            glFfmpegPlayer.queueSeekFrame(number);
    }

    /********************视频贴纸操作*******************************************************************************************/
    public void addVideoSticker(VideoSticker sticker) {
        touchStickerView.addVideoSticker(sticker);
    }

    public void delVideoSticker(VideoSticker sticker) {
        touchStickerView.delVideoSticker(sticker);
    }

    public void playAnimText(long playTime) {
        if (touchStickerView != null)
            touchStickerView.playAnimText(playTime);
    }

    public void setPreviewAnimText(AnimTextEnhanceSticker anim) {
        if (touchStickerView != null)
            touchStickerView.setPreviewAnimText(anim);
    }

    public void setStickerLockTouch(boolean lockTouch) {
        touchStickerView.setLockTouch(lockTouch);
    }

    /*****************视频一些特殊操作**************************************************************************************/
    public void playBack() {
        // Rewinds by seeking to progress 0 without changing the play state.
        setPlayProgress(0);
    }

    public void playBackAndPause() {
        glFfmpegPlayer.scheduleDelayedPause();
    }

    /**
     * The pause itself happens in the playTime callback installed by setVideoPlayListener, so
     * auto-pause only fires once that listener is set.
     */
    public void playLaterPause(long startTime, long endTime, PlayLaterPauseListener listener) {
        laterPauseListener = listener;
        if (glFfmpegPlayer != null) {
            glFfmpegPlayer.seekToTime(startTime);
            this.autoPauseTime = endTime;
            play();
            if (laterPauseListener != null) laterPauseListener.onPlay();
        }
    }

    /**
     * True when no auto-pause window is pending.
     */
    public boolean isNoneAutoPauseTime() {
        return autoPauseTime == -1;
    }

    public void clearAutoPauseTime() {
        autoPauseTime = -1;
    }

    /**
     * The player must already exist, since it is used unguarded. Every event is forwarded to the
     * given listener, and playTime also advances the overlays and checks the auto-pause window.
     */
    public void setVideoPlayListener(VideoPlayListener listener) {
        this.glFfmpegPlayer.setPlayerListener(new VideoPlayListener() {
            @Override
            public void start() {
                listener.start();
            }

            @Override
            public void updatePartAnims(MediaClip part) {

            }

            @Override
            public void stop() {
                listener.stop();
            }

            @Override
            public void playProgress(int progress) {
                listener.playProgress(progress);
            }

            @Override
            public void playTime(long timems, String formatTime) {
                listener.playTime(timems, formatTime);
                touchStickerView.playTime(timems);
                effectHandler.setPlayTime(timems);
                touchAnimView.setPlayNowTime(timems);
                // Pauses once the time passes the end by more than six of the current clip's frame
                // times. Example: a frame time of 40 and an autoPauseTime of 5000 pause on the
                // first tick above 5240. Resetting to -1 first makes the pause happen once.
                if (autoPauseTime != -1 && timems - autoPauseTime - (((double) (getNowPart().getFrameTime())) * 6d) > 0) {
                    autoPauseTime = -1;
                    glFfmpegPlayer.pause();
                    if (laterPauseListener != null) laterPauseListener.onPause();
                }
            }

            @Override
            public void playTimeInPart(int framesIndex, double playTimeInPart) {
                listener.playTimeInPart(framesIndex, playTimeInPart);
            }

            @Override
            public void pause() {
                // Any pause, manual or automatic, cancels a pending auto-pause window.
                autoPauseTime = -1;
                listener.pause();
            }

            @Override
            public void resumePlay() {
                listener.resumePlay();
            }
        });
    }

    /**
     * Reports whether the player is paused for a seek; false when there is no player.
     */
    public boolean isPreview() {
        if (glFfmpegPlayer != null) {
            return glFfmpegPlayer.isPausedForSeek();
        }
        return false;
    }

    /*****************视频滤镜特效背景操作**************************************************************************************/

    //设置滤镜
    public void setVideoFilter(GPUImageFilter videoFilter) {
        oesPlayView.setVideoFilter(videoFilter);
    }

    //设置效果
    public void setVideoEffect(GPUFilterType type) {
        // The type is turned into a filter through the factory before it reaches the play view.
        oesPlayView.setEffectFilter(GPUFilterFactory.createFilterForType(getContext(), type));
    }

    public void setVideoEffect(GPUImageFilter video_filter) {
        oesPlayView.setEffectFilter(video_filter);
    }

    public void setVignetting(boolean vignetting) {
        oesPlayView.setUseVignetteFilter(vignetting);
    }

    /**
     * A null background is ignored. While previewing, the view re-seeks to the current frame so
     * the paused image redraws with the new background.
     */
    public void changeBackground(BackgroundRes background) {
        if (background == null) return;
        if (videoProject != null) videoProject.setBackgroundRes(background);
        if (background instanceof BlurBackgroundRes) {
            oesPlayView.setUesBgBlur(true);
        } else {
            oesPlayView.setUesBgBlur(false);
            oesPlayView.setBgImage(background.getLocalImageBitmap());
        }
        if (isPreview())
            setPlayFrameNumber(getNowPartFrameNumber());
    }

    /**********************大小布局操作**********************************************************************************/
    //更新界面大小
    public void updateVideoShowScale() {
        // Holds the player's monitor while the canvas and overlays are recomputed, excluding any
        // other code that synchronizes on the same player. The play view layout and the clip
        // location are updated even when no segment exists.
        if (glFfmpegPlayer != null && glFfmpegPlayer.getCurrentSource() != null && glFfmpegPlayer.getCurrentSegment() != null) {
            synchronized (glFfmpegPlayer) {
                initBgLayout();
                initTopLayout(glFfmpegPlayer.getSourceWidth(), glFfmpegPlayer.getSourceHeight(), glFfmpegPlayer.getCurrentSource().getOriRotate(), glFfmpegPlayer.getCurrentSegment().getRotate());
                requestLayout();
            }
        }
        oesPlayView.updateLayout();
        this.updateVideoLocation();
    }

    //移除一些资源
    public void release() {
        if (this.glFfmpegPlayer != null)
            this.glFfmpegPlayer.release();
        oesPlayView.release();
    }

    public BackgroundRes getBackgroundRes() {
        return videoProject.getBackgroundRes();
    }

    public void postRotateVideo() {
        // Steps to the next RotateType in declaration order; past the last constant it wraps back
        // to ROTATE_0.
        int rotate = videoProject.getRotateType().ordinal();
        RotateType rotateType = rotate + 1 == RotateType.values().length ? RotateType.ROTATE_0 : RotateType.values()[rotate + 1];
        videoProject.setRotateType(rotateType);
    }

    public void postBackgroundMirror() {
        // Each call flips the background mirror flag.
        videoProject.setBackgroundMirror(!videoProject.isBackgroundMirror());
    }

    //********************************效果操作*********************************************************************//
    //设置部分
    public void createEffectPart(GPUFilterType filter, long startTime, long endTime) {
        if (effectHandler != null) {
            effectHandler.createEffectPart(filter, startTime, endTime);
        }
    }

    //改变部分
    public void changeEffectPart(Effect part) {
        // Unlike its neighbours this does not check effectHandler, so it needs setVideoProject to
        // have run.
        effectHandler.changeEffectPart(part);
    }

    //拿到部分
    public Effect getNowEffectPart() {
        if (effectHandler != null) {
            return effectHandler.getNowEffectPart();
        }
        return null;
    }

    public MediaClip getNowPart() {
        if (glFfmpegPlayer != null)
            return glFfmpegPlayer.getCurrentSegment();
        return null;
    }

    public int getNowPartFrameNumber() {
        if (this.glFfmpegPlayer != null)
            return this.glFfmpegPlayer.getFrameIndex();
        return 0;
    }

    public int getShowWidth() {
        return oesPlayView.getWidth();
    }

    public int getShowHeight() {
        return oesPlayView.getHeight();
    }

    /**
     * Clears the image, hides the button, releases the watermark and removes it from the project.
     * Afterwards initTopLayout skips the margin work because the watermark is null.
     */
    public void cancelWatermark() {
        img_watermark.setImageBitmap(null);
        btn_watermark_text.setVisibility(GONE);
        Watermark watermark = videoProject.getWatermark();
        if (watermark != null) {
            watermark.release();
        }
        videoProject.setWatermark((Watermark) null);
    }

    public void setLockLocationState(boolean lockLocationState) {
        touchStickerView.setLockLocationState(lockLocationState);
    }

    public void setStickerListener(TouchStickerView.TouchStickerListener listener) {
        touchStickerView.setListener(listener);
    }

    public void setWatermarkClickListener(OnClickListener listener) {
        btn_watermark_text.setOnClickListener(listener);
    }

    public void setFilterPartHandlerType(GPUFilterType type) {
        if (effectHandler != null) {
            effectHandler.setFilterPartType(type);
        }
    }

    public float getAutoScaleCrop() {
        return oesPlayView.getAutoScaleCrop();
    }

    /**
     * Copies the clip's position, scale, rotation and crop to the render handler. The location,
     * crop and vertex data are then recomputed in that order before a frame is requested.
     */
    public void updateVideoLocation() {
        MediaClip part = getNowPart();
        if (part != null && oesPlayView != null) {
            FilterPlayer handler = oesPlayView.getShowVideoHandler();
            if (handler != null) {
                handler.setLocation(part.getLocationX(), part.getLocationY(), part.getLocationScale(), part.getLocationRotate(), part.getLocationWidthScale(), part.getLocationHeightScale());
                handler.setCrop(part.getCropLeft(), part.getCropTop(), part.getCropRight(), part.getCropBottom());
                handler.updateLocation();
                handler.updateCrop();
                handler.updateVertex();
            }
            oesPlayView.requestRender();
        }
    }

    public void setPlayVideoTouchListener(OESPlayView.PlayVideoTouchListener listener) {
        oesPlayView.setPlayVideoTouchListener(listener);
    }

    /**
     * Crop-line mode 1 draws the guide lines and 0 hides them. A frame is requested only when a
     * handler exists.
     */
    public void setShowCropLine(boolean isShow) {
        FilterPlayer handler = oesPlayView.getShowVideoHandler();
        if (handler != null) {
            if (isShow) {
                handler.setCropLineMode(1);
            } else {
                handler.setCropLineMode(0);
            }
            oesPlayView.requestRender();
        }
    }

    /***********************************************水印相关**********************************************/
    public void hideWatermarkBtn() {
        btn_watermark_text.setVisibility(GONE);
    }

    /*****************************************辅助线相关*************************************************************/
    public void showLineView() {
        // Fades in over 300 ms. clearAnimation cancels any running fade first, and fillAfter keeps
        // the final alpha.
        AlphaAnimation anim_show = new AlphaAnimation(0, 1);
        anim_show.setDuration(300);
        anim_show.setFillAfter(true);
        lineView.clearAnimation();
        lineView.startAnimation(anim_show);
        lineView.setVisibility(VISIBLE);
    }

    public void goneLineView() {
        // Same fade reversed, from alpha 1 to 0 over 300 ms.
        AlphaAnimation anim_gonw = new AlphaAnimation(1, 0);
        anim_gonw.setDuration(300);
        anim_gonw.setFillAfter(true);
        lineView.clearAnimation();
        lineView.startAnimation(anim_gonw);
        lineView.setVisibility(GONE);
    }

    /*************************************前面转场操作************************************************************/
    public boolean checkFromTextureExist() {
        // The transition texture counts as existing when the renderer holds a transition surface
        // texture.
        return oesPlayView.mGPUImage.getRenderer().getTransSurfaceTexture() != null;
    }

    public void createFromTexture() {
        // Nothing is created unless the project reports a transition.
        if (videoProject.hasTransition()) {
            oesPlayView.mGPUImage.getRenderer().createFromSurfaceTexture(null);
            oesPlayView.mGPUImage.requestRender();
        }
    }

    public void releaseFromTexture() {
        oesPlayView.mGPUImage.getRenderer().releaseFromSurfaceTexture();
        oesPlayView.mGPUImage.requestRender();
    }

    public void createFramePart(TouchStickerAnimType type, long startTime, long endTime) {
    }

    public void setStickerListener(DrawStickerView.DrawStickerListener listener) {
    }

    /**
     * Delegates to the touch-animation overlay, which receives the animation class.
     */
    public AbsTouchAnimPart startFrameAnim(Class obj) {
        return touchAnimView.startFrameAnim(obj);
    }

    public void stopFrameAnim() {
        touchAnimView.stopFrameAnim();
    }

    public void setTouchAnim(Class animType) {
        touchAnimView.setSelectAnimClass(animType);
    }

    public void setPlayViewBg(int color) {
        root_layout.setBackgroundColor(color);
    }

    /**
     * onPlay fires when playLaterPause starts playback, and onPause when the auto-pause window
     * ends.
     */
    public interface PlayLaterPauseListener {
        void onPlay();

        void onPause();
    }

    /**
     * Receives the touch-animation overlay's playback toggles and touch-up events.
     */
    public interface TouchListener {
        void onShowReward();

        void onPlay();

        void onPause();
    }
}
