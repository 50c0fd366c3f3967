/*
 * Renders a clip sequence frame by frame through a GPU filter chain and passes each frame, plus an
 * audio stream, to a FrameEncoder that writes the output file. setup sizes the output, resets
 * every source and creates the encoder. start launches a render thread that walks the clips,
 * switches decoders, applies transitions, blends a canvas-drawn overlay and writes frames. A
 * separate audio thread walks copies of the clips and writes source audio, audio-track samples or
 * silence. The two threads share running, silentClip, currentItem and the encoder, and each calls
 * finish when done; finish acts once, after both encoding and audioDone are true.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.clip.Clip;
import mobi.alriro.ffplayerlib.clip.ClipParams;
import mobi.alriro.ffplayerlib.effect.Effect;
import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.player.FilterPlayer;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.filter.gpu.blend.GPUImageNormalBlendFilter;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

public class VideoRecorder extends RecorderBase {
    /**
     * Created on the constructing thread; every RecordCallback call is posted through it, so
     * callbacks run there rather than on the render or audio thread.
     */
    private Handler handler = new Handler();
    private FrameEncoder encoder;
    private GPUImageRenderer renderer;
    private FrameBlender blender;
    private int videoWidth;
    private int videoHeight;
    /**
     * True whenever video rendering is not in progress; runEncoding clears it at start and sets it
     * again at the end or on open failure, so finish can tell that the video side has ended.
     */
    private boolean encoding = true;
    /**
     * Stays true when no audio thread runs, so finish then waits only for video; the audio thread
     * clears it before the starter returns.
     */
    private boolean audioDone = true;
    /**
     * Set by the render thread and cleared by stop, open failure or finish; the frame loop and the
     * audio loops poll it, and finish uses it to choose between deleting the output and reporting
     * stop.
     */
    private boolean running;
    private float frameRate;
    /**
     * Milliseconds per frame: first 1000 / frameRate of the first source, then replaced per clip
     * by getTimeScale. baseFrameDuration keeps the first value for frame dropping in fast clips.
     */
    private double frameDuration;
    private double baseFrameDuration;
    private Thread renderThread;
    private Thread audioThread;
    /**
     * Set by the audio thread when consecutive clips use different sources; seekClip then re-seeks
     * the group reader even if the item is unchanged, and clears it.
     */
    private boolean sourceChanged;
    /**
     * Y, U and V planes for CPU-read frames, with the two chroma planes a quarter of the luma
     * size.
     */
    private byte[][] yuvPlanes;
    private MediaSource currentTrack;
    private Canvas canvas;
    private long startOffset;
    private SurfaceTexture surfaceTexture;
    private int textureId;
    private Clip currentItem;
    private MediaClip currentSegment;
    /**
     * Set when a source switch flips silentClip; seekTo then re-seeks even when the selected item
     * is unchanged.
     */
    private boolean audioChanged = false;
    /**
     * True while the current source has no audio (audio level -1). In setup it turns false as soon
     * as any distinct source has audio.
     */
    private boolean silentClip = true;
    private boolean hasAudio = false;
    /**
     * True while the current source is a GpuSource that decodes into the shared texture; false for
     * CpuSource frames read into yuvPlanes, or after resetRenderState falls back to CPU reading.
     */
    private boolean decoderMode = true;
    RecordCallback callback;
    /**
     * Output-time position, in milliseconds, where the current loop of a single-group audio clip
     * began; used to rewind that clip shortly before its end.
     */
    long clipOffset;
    /**
     * Presentation time of the next audio sample in microseconds; advanced by every written sample
     * or silence block.
     */
    private long audioPtsUs = 0;
    /**
     * Set to -1 when there is neither source audio nor an audio track; then no audio thread starts
     * and feedClip writes no silence.
     */
    private int sampleRate = 0;
    /**
     * The previous clip while a transition into the current clip is running; null otherwise. It
     * also keeps that clip's source from being released in texture-input mode.
     */
    private MediaClip transitionSegment = null;
    /**
     * Monitor used so startAudioThread blocks until the audio thread has started.
     */
    private final Object lock = new Object();
    /**
     * Ensures the body of finish runs only once, although both threads call it.
     */
    private boolean finished = false;

    public VideoRecorder(ClipSequence sequence) {
        this.sequence = sequence;
        // Below Lollipop setup never runs, so the encoder and sizes stay unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setup();
        }
    }

    /**
     * Sizes the output from the sequence's base size and aspect ratio: the longer side is size ×
     * aspect. For size 720 and aspect 16/9 this gives 1280 × 720; for aspect 0.5625 it gives 720 ×
     * 1280.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setup() {
        sequence.prepare();
        currentSegment = sequence.getClip(0);

        MediaInfo mediaInfo = sequence.getInfo();
        float aspect = sequence.getAspectRatio();
        if (aspect > 1f) {
            width = (int) (mediaInfo.size * aspect);
            height = mediaInfo.size;
        } else {
            height = (int) (mediaInfo.size / aspect);
            width = mediaInfo.size;
        }

        // Rounds to the nearest multiple of 16, not upward: 1000 → 62.5 → 63 → 1008, and 1010 →
        // 63.125 → 63 → 1008.
        if (width % 16 > 0) {
            width = Math.round((float) width / 16) * 16;
        }

        if (height % 16 > 0) {
            height = Math.round((float) height / 16) * 16;
        }


        // Collects each source once, since several clips can share one source and each must be
        // reset only once.
        List<MediaSource> tracks = new ArrayList<>();
        for (MediaClip clip : sequence.getClips()) {
            if (tracks.indexOf(clip.getSource()) < 0) {
                tracks.add(clip.getSource());
            }
        }
        // Default rate kept when no source has audio; the first source with an audio level != -1
        // supplies sampleRate and clears silentClip, so later sources cannot override it.
        sampleRate = 44100;
        for (MediaSource track : tracks) {
            track.setStateIndex(0);
            track.setStartPosition(0);
            if (decoderMode) {
                if (track instanceof GpuSource) {
                    ((GpuSource) track).seekFrame(0, false);
                    ((GpuSource) track).releaseDecoder();
                }
            }
            if (track instanceof CpuSource) {
                track.release();
            }

            if (silentClip) {
                if (track.getAudioLevel() != -1){
                    sampleRate = track.getSampleRate();
                    silentClip = false;
                }
            }
        }

        // A separate audio track counts as audio even when every video source is silent, which
        // keeps sampleRate from becoming -1 below.
        if (sequence.getAudioTrackCount() > 0) {
            hasAudio = true;
        }


        List<Effect> effects = sequence.getEffects();
        if (effects != null) {
            for (Effect effect : effects) {
                if (effect instanceof AudioFilterTrack) {
                    ((AudioFilterTrack) effect).setRecording(true);
                }
            }
        }
        // frameDuration comes from the first clip's source, while frameRate is then raised to the
        // highest clip frame rate and handed to the encoder. With a 25 fps first source and a 30
        // fps clip, frameDuration is 40 ms and the encoder gets 30.
        currentTrack = currentSegment.getSource();
        frameRate = currentTrack.getFrameRate();
        frameDuration = 1000.0 / frameRate;
        baseFrameDuration = frameDuration;
        for (MediaClip clip : sequence.getClips()) {
            if (frameRate < clip.getFrameRate()) {
                frameRate = clip.getFrameRate();
            }
        }
        // Offset frames converted to milliseconds at the first source's frame duration, e.g. 50
        // frames × 40 ms = 2000.
        startOffset = Math.round(sequence.getOffsetFrames() * frameDuration);
        int channels = sequence.getChannels();
        int bufferSize = width * height * channels;
        if (silentClip && !hasAudio) {
            sampleRate = -1;
        }
        // currentTrack already equals this source here, so switchSource releases it and selects it
        // again; this loads videoWidth, videoHeight and decoderMode, and allocates YUV planes for
        // a CPU source.
        switchSource(currentTrack);
        updateRenderParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            encoder = new FrameEncoder(width, height, Math.round(frameRate), sampleRate, bufferSize);
        }
        // Applies the first clip's speed to its source before recording, through prepareSegment's
        // state-index check.
        ClipParams params = sequence.getClip(0).getParams();
        params.prepare();
        prepareSegment(params.getSegment());
    }

    /**
     * Stores the callback and runs runEncoding on a new max-priority thread, then returns at once;
     * running becomes true only when that thread starts.
     */
    @Override
    public void start(final RecordCallback callback) {
        this.callback = callback;
        renderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                running = true;
                runEncoding();
            }
        });

        renderThread.setPriority(Thread.MAX_PRIORITY);
        renderThread.start();
    }

    /**
     * Releases the outgoing source and makes the given one current. In texture-input mode the
     * outgoing source is kept while a transition segment exists, because the transition still
     * draws from it.
     */
    private void switchSource(MediaSource source) {
        MediaSource oldSource = currentTrack;
        if (currentTrack != null) {
            if (!sequence.isTextureInput()) {
                if (currentTrack instanceof GpuSource) {
                    ((GpuSource) currentTrack).seekFrame(0, false);
                    ((GpuSource) currentTrack).releaseDecoder();
                } else if (currentTrack instanceof CpuSource) {
                    currentTrack.release();
                }
            } else {
                if (transitionSegment == null) {
                    if (currentTrack instanceof GpuSource) {
                        ((GpuSource) currentTrack).seekFrame(0, false);
                        ((GpuSource) currentTrack).releaseDecoder();
                    } else if (currentTrack instanceof CpuSource) {
                        currentTrack.release();
                    }
                }
            }
        }
        currentTrack = source;
        videoWidth = currentTrack.getWidth();
        videoHeight = currentTrack.getHeight();

        if (currentTrack instanceof GpuSource) {
            decoderMode = true;
            // Going from a CPU source to a GPU source restarts player playback.
            if (oldSource instanceof CpuSource) {
                player.startPlayback();
            }
        } else {
            decoderMode = false;
        }

        // decoderMode is true exactly when the source is a GpuSource, so this condition reduces to
        // a CPU source, the only case that reads into yuvPlanes.
        if (!decoderMode || !(currentTrack instanceof GpuSource)) {
            allocateBuffers();
        }
    }

    /**
     * Replaces the planes with new arrays sized for the current source. For 1280 × 720, Y is
     * 921600 bytes and U and V are 230400 each; odd sizes round the chroma planes.
     */
    private void allocateBuffers() {
        if (yuvPlanes != null) {
            yuvPlanes = null;
        }
        yuvPlanes = new byte[3][];
        yuvPlanes[0] = new byte[videoWidth * videoHeight];
        yuvPlanes[1] = new byte[Math.round(videoWidth * videoHeight / 4f)];
        yuvPlanes[2] = new byte[Math.round(videoWidth * videoHeight / 4f)];
    }

    /**
     * Frees the renderer's image and surface texture, the player's frames and buffers, and the
     * blender's framebuffer. It runs at the end of rendering and in the CPU fallback.
     */
    private void releaseRenderer() {
        if (renderer != null) {
            renderer.deleteImage();
            renderer.releaseSurfaceTexture();
        }
        player.clearFrames();
        player.releaseBuffers();
        if (blender != null) {
            blender.release();
        }
    }

    /**
     * Fallback used when a GPU source cannot bind to the surface texture. It clears decoderMode,
     * tears down GL state, releases the decoder and allocates YUV planes, so the frame loop reads
     * CPU frames instead. The loop notices decoderMode turning false after a draw and repeats that
     * frame.
     */
    private void resetRenderState() {
        decoderMode = false;
        releaseRenderer();
        if (currentTrack instanceof GpuSource) {
            ((GpuSource) currentTrack).releaseDecoder();
        }
        allocateBuffers();
    }

    /**
     * Configures the transition player with the outgoing clip's parameters and installs the
     * transition filter together with that player's filter group. In texture-input mode it also
     * shares the current texture and surface texture, then draws twice, as is done after creating
     * the surface texture in runEncoding.
     */
    public void applyTransition(Transition transition, MediaClip transitionSegment) {
        FilterPlayer player = this.player.getTransitionPlayer();

        ClipParams params = transitionSegment.getParams();
        params.prepare();
        player.setParams(params.getSegment());
        player.update();

        GPUImageFilterGroup filterGroup = player.getFilterGroup();

        MediaSource transitionTrack = transitionSegment.getSource();
        if (transitionTrack instanceof CpuSource) {
            CpuSource cpuSource = (CpuSource) transitionTrack;
            // Reads into the recorder's yuvPlanes, which exist only once allocateBuffers has run
            // for a CPU source.
            cpuSource.readFrame(yuvPlanes);
            ByteBuffer[] buffers = new ByteBuffer[]{
                    ByteBuffer.wrap(yuvPlanes[0]),
                    ByteBuffer.wrap(yuvPlanes[1]),
                    ByteBuffer.wrap(yuvPlanes[2])
            };
            player.setFrameBuffers(buffers, transitionTrack.getStride(), cpuSource.getWidth(), cpuSource.getHeight());
        }

        GPUImageTransitionFilter filter = transition.getFilter();
        // Paired with setSaveState(0) in clearTransition, which undoes it when the transition
        // ends.
        filter.setSaveState(1);
        renderer.setTransition(filter, filterGroup);
        if (sequence.isTextureInput()) {
            renderer.setTransTextureId(textureId);
            renderer.setTransSurfaceTexture(surfaceTexture);
        }
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
    }

    /**
     * Undoes applyTransition: resets the filter's save state, removes the transition and its
     * surface-texture link from the renderer, and draws once with the plain pipeline.
     */
    public void clearTransition(Transition transition) {
        transition.getFilter().setSaveState(0);
        renderer.releaseTransition();
        renderer.releaseFromSurfaceTexture();
        renderer.onDrawFrame(null);
    }

    /**
     * Does nothing when no transition is installed; the time is in milliseconds since the start of
     * the incoming clip.
     */
    public void setTransitionTime(long time) {
        GPUImageTransitionFilter filter = renderer.getTransitionFilter();
        if (filter != null) {
            filter.setTime(time);
        }
    }

    /**
     * Only clears the flag; the frame loop and audio loops exit at their next check, and finish
     * then deletes the output file because running is false.
     */
    @Override
    public void stop() {
        running = false;
    }

    /**
     * Body of the render thread: opens the encoder, starts audio, builds the renderer, blender and
     * player, then renders each clip's frames in order. Each frame gets a presentation time equal
     * to the sum of earlier frame durations. Afterwards it releases GL objects, finishes the video
     * and calls finish.
     */
    private void runEncoding() {
        if (ClipSequence.logger != null) {
            ClipSequence.logger.log("Share", "recorder thread 2", "iniData");
        }
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.start();
                }
            });
        }
        // Marks video as in progress, so an audio thread that ends first cannot complete finish.
        encoding = false;
        elapsed = 0d;
        // flushTrack synchronizes on the encoder, which setup created.
        if (!silentClip) {
            flushTrack(currentTrack);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On open failure the encoder is cancelled and the error is posted 300 ms later. The
            // flags are set so finish runs at once, and since running is false it deletes any
            // partial output file.
            if (!encoder.open(sequence.getOutputPath())) {
                encoder.cancel();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                }, 300);
                running = false;
                encoding = true;
                finish();
                return;
            }
        }

        // Blocks until the audio thread has started, so audioDone is already false when rendering
        // begins.
        if (sampleRate != -1) {
            startAudioThread();
        }
        // The renderer is driven directly through its surface callbacks, with null GL arguments,
        // at the output size.
        renderer = new GPUImageRenderer(new GPUImageNoFilter());
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);

        // The blender's framebuffer becomes the renderer's default target, so every onDrawFrame
        // renders offscreen into the blender's texture.
        blender = new FrameBlender(renderer);
        blender.createFramebuffer(width, height);
        // Runs when the renderer creates a surface texture. It binds the current GPU source's
        // decoder to that texture and seeks to the clip's source offset; if binding fails, the
        // recorder switches to CPU reading.
        renderer.setCreateTextureListener(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(int textureId1, SurfaceTexture surfaceTexture1) {
                textureId = textureId1;
                surfaceTexture = surfaceTexture1;

                if (currentTrack instanceof GpuSource) {
                    GpuSource current = (GpuSource) currentTrack;
                    boolean result = current.bindTexture(surfaceTexture1, textureId1);
                    if (result) {
                        current.seekFrame(currentSegment.getSourceOffset(), false);
                    } else {
                        resetRenderState();
                    }
                }

            }
        });

        player = new FilterPlayer(renderer, false, new FilterPlayer.FilterListener() {
            @Override
            public void onFilterChanged(GPUImageFilter filter) {
                renderer.setFilter(filter);
            }
        });

        // currentSegment is still clip 0 here, as set in setup.
        int previewWidth = currentSegment.getSourceWidth();
        int previewHeight = currentSegment.getSourceHeight();
        if (sequence.getBackground() instanceof BlurBackgroundRes) {
            player.setBlurBackground(true);
        } else {
            player.setBlurBackground(false);
            player.setOverlayBitmap(sequence.getBackground().getLocalImageBitmap());
        }
        player.configure(
                previewWidth,
                previewHeight,
                width,
                height,
                currentSegment.getSource().getOpacity(),
                currentSegment.getFilterA(),
                currentSegment.getFilterB(),
                currentSegment.getFilterC());
        // Creating the surface texture fires the listener above, which binds the first GPU
        // decoder.
        renderer.createSurfaceTexture();
        player.startPlayback();
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);

        // Frames rendered across all clips; it drives progress and limits the extra warm-up draws
        // to the first clip.
        int renderProgress = 0;

        // Presentation time in milliseconds handed to the encoder; it advances for every rendered
        // frame, including frames dropped in fast clips.
        double currentVideoTime = 0d;
        for (MediaClip segment : sequence.getClips()) {
            // The clip from the previous iteration, or clip 0 on the first pass; used below to
            // detect filter changes.
            MediaClip previousSegment = currentSegment;

            currentSegment = segment;
            int index = sequence.indexOf(currentSegment);
            // When a clip has a transition and none is running, the previous clip becomes
            // transitionSegment; the transition itself is taken from that previous clip.
            if (index > 0) {
                MediaClip prevSegment = sequence.getClip(index - 1);
                if (currentSegment.getTransition() != null && transitionSegment == null) {
                    transitionSegment = prevSegment;
                    Transition transition = prevSegment.getPrevTransition();
                    if (transition != null) {
                        applyTransition(transition, transitionSegment);
                    }
                }
            }

            // A new source gets its dimensions, buffers and pipeline configured, and for a GPU
            // source a new surface texture, which re-binds the decoder through the listener.
            if (currentTrack != currentSegment.getSource()) {
                //source changed
                switchSource(currentSegment.getSource());
                updateRenderParams();
                if (decoderMode) {
                    renderer.createSurfaceTexture();
                }
            } else {
                //source not changed
                if (decoderMode) {
                    Log.i("MyData", "codeing 4 ");
                    // Filters are compared by reference. When any of the three differs on the same
                    // GPU source, the decoder is released and a new surface texture re-binds it
                    // after reconfiguring.
                    if (previousSegment != null
                            && (previousSegment.getFilterA() != currentSegment.getFilterA() || previousSegment
                            .getFilterC() != currentSegment.getFilterC()
                            || previousSegment.getFilterB() != currentSegment.getFilterB())) {
                        if (currentTrack instanceof GpuSource) {
                            ((GpuSource) currentTrack).releaseDecoder();
                        }
                        updateRenderParams();
                        renderer.createSurfaceTexture();
                    }
                }
            }

            player.setEffectParams(
                    currentSegment.getBrightness(),
                    currentSegment.getContrast(),
                    currentSegment.getSaturation(),
                    currentSegment.getHue(),
                    currentSegment.getSharpness(),
                    currentSegment.getVignette()
            );

            player.setColorParams(
                    currentSegment.getTintR(),
                    currentSegment.getTintG(),
                    currentSegment.getTintB(),
                    currentSegment.getTintA()
            );
            // One draw with rendering enabled applies the clip's new parameters before any of its
            // frames are written.
            player.prepareFrame();
            player.resetFrame();
            player.setRendering(true);
            renderer.onDrawFrame(null);
            player.setRendering(false);
            ClipParams params = currentSegment.getParams();
            params.prepare();
            prepareSegment(params.getSegment());
            // From here on each frame of this clip lasts getTimeScale milliseconds, both for
            // encoder timestamps and for elapsed.
            frameDuration = currentSegment.getTimeScale();
            // Seeks the GPU decoder to the clip's source offset, drawing on each frame the seek
            // produces; the first clip also gets six extra draws to fill the pipeline.
            if (decoderMode && (currentTrack instanceof GpuSource)) {
                ((GpuSource) currentTrack).seekFrameWithCallback(
                        currentSegment.getSourceOffset(),
                        true,
                        new GpuSource.FrameCallback() {
                            @Override
                            public void onFrame() {
                                renderer.onDrawFrame(null);
                            }
                        });
                if (renderProgress == 0) {
                    for (int i = 0; i < 6; ++i) {
                        renderer.onDrawFrame(null);
                    }
                }
            }
            // Total frames across the sequence, used as the progress denominator.
            int offsetFrames = sequence.getOffsetFrames();
            int clipFrames = currentSegment.getFrameCount();
            double time = elapsed;
            double window = 0d;

            // a frame only counts as done once it has been written; a frame that throws is skipped
            int i = 0;
            while (running && i < clipFrames) {
                try {
                    if (decoderMode && (currentTrack instanceof GpuSource)) {
                        GpuSource current = (GpuSource) currentTrack;
                        // Reads frames until one reaches the target time (source offset + i) ×
                        // timeBase, giving up after 60 extra reads or at -1. With offset 100, i 5
                        // and timeBase 40, frames before 4200 are skipped.
                        long pts = current.nextFrame(currentSegment.getSourceOffset() + i);
                        long frameTime = (long) ((double) (currentSegment.getSourceOffset() + i)
                                * currentTrack.getTimeBase());
                        int j = 0;
                        while (pts != -1 && j < 60 && pts < frameTime) {
                            j++;
                            pts = current.nextFrame(currentSegment.getSourceOffset() + i);
                        }
                        renderer.onDrawFrame(null);
                        // decoding fell back to CPU frames while drawing: redo this frame
                        if (!decoderMode) {
                            continue;
                        }
                    }

                    // CPU path: reads the next frame into the planes and uploads them to the
                    // player with the source's stride.
                    if (!decoderMode && yuvPlanes != null) {
                        currentTrack.readFrame(yuvPlanes);
                        ByteBuffer b1 = ByteBuffer.wrap(yuvPlanes[0]);
                        ByteBuffer b2 = ByteBuffer.wrap(yuvPlanes[1]);
                        ByteBuffer b3 = ByteBuffer.wrap(yuvPlanes[2]);
                        player.setFrameBuffers(
                                new ByteBuffer[]{b1, b2, b3},
                                currentTrack.getStride(),
                                videoWidth,
                                videoHeight);
                    }

                    Transition transition = currentSegment.getTransition();
                    if (transition != null) {  //转场逻辑
                        // Milliseconds since the clip began, e.g. i 10 × 40 = 400. From the
                        // transition start time on, the transition is removed and the outgoing
                        // source's decoder is released unless it is also the current one.
                        long currentTime = Math.round((double) i * currentSegment.getTimeScale());
                        if (currentTime >= transition.getStartTime()) {
                            if (transitionSegment != null) {
                                clearTransition(transition);
                                MediaSource preTransTrackSourceTemp = transitionSegment.getSource();
                                if (currentTrack != preTransTrackSourceTemp) {
                                    if (preTransTrackSourceTemp instanceof GpuSource) {
                                        ((GpuSource) preTransTrackSourceTemp).releaseDecoder();
                                    }
                                }
                                transitionSegment = null;
                            }
                        } else {
                            // Before the start time, the outgoing clip's GPU source advances one
                            // frame at its transition offset plus i, and the filter time follows
                            // the incoming clip's time.
                            if (transitionSegment != null) {
                                MediaSource segmentTrack = transitionSegment.getSource();
                                if (segmentTrack instanceof GpuSource) {
                                    GpuSource gpuSource = (GpuSource) segmentTrack;
                                    gpuSource.nextFrame(transitionSegment.getTransitionOffset() + i);
                                }
                                setTransitionTime((long) ((double) i
                                        * currentSegment.getTimeScale()));
                            }
                        }
                    }
                    // Seekable clips have time-varying parameters: the clip is positioned at this
                    // frame's time and all effect and color values are reapplied each frame.
                    if (segment.isSeekable()) {
                        long seekPosition = (long) ((double) i * currentSegment.getTimeScale());
                        currentSegment.seekPosition(seekPosition);
                        player.setEffectParams(
                                currentSegment.getBrightness(),
                                currentSegment.getContrast(),
                                currentSegment.getSaturation(),
                                currentSegment.getHue(),
                                currentSegment.getSharpness(),
                                currentSegment.getVignette()
                        );

                        player.setColorParams(
                                currentSegment.getTintR(),
                                currentSegment.getTintG(),
                                currentSegment.getTintB(),
                                currentSegment.getTintA()
                        );
                        player.prepareFrame();
                        player.resetFrame();

                    }
                    // Overlays are drawn on a cleared canvas, and the video is rendered and
                    // blended with that canvas.
                    updateOverlays();
                    drawFrame();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Speeds above 1 render every frame but write only when the accumulated
                        // time exceeds baseFrameDuration. With frameDuration 20 and base 40 the
                        // window reaches 20, 40 and 60, so one frame in three is written and the
                        // window resets.
                        if (segment.getSpeed() > 1f) {
                            window = window + frameDuration;
                            if (window > baseFrameDuration) {
                                // A failed write is only logged; the frame still counts and time
                                // still advances.
                                if (!encoder.writeFrame((long) currentVideoTime)) {
                                    if (ClipSequence.logger != null) {
                                        ClipSequence.logger.log("share", "recorder error", "record image error");
                                    }
                                }
                                window = 0;
                            }
                        } else {
                            if (!encoder.writeFrame((long) currentVideoTime)) {
                                if (ClipSequence.logger != null) {
                                    ClipSequence.logger.log("share", "recorder error", "record image error");
                                }
                            }
                        }
                    }


                    renderProgress++;
                    i++;
                    currentVideoTime = currentVideoTime + frameDuration;

                    elapsed = elapsed + frameDuration;
                    final int rProgress = renderProgress;
                    final int rayOffset = offsetFrames;

                    // Progress is reported in thousandths: 150 rendered of 600 offset frames posts
                    // 250. Final copies are taken so the posted runnable reads this frame's
                    // values.
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.codingProgress(Math.round(
                                        ((float) rProgress
                                                / (float) rayOffset)
                                                * 1000f)
                                );
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Advances i and both clocks as a written frame would, so later frames keep
                    // their timestamps.
                    i++;
                    currentVideoTime = currentVideoTime + frameDuration;
                    elapsed = elapsed + frameDuration;
                }

            }
        }
        // Reached after the last clip or after stop; GL objects go first, then the video track is
        // finished.
        releaseRenderer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            encoder.finishVideo();
        }
        encoding = true;
        finish();
    }

    /**
     * Runs audio on its own thread over clip copies made by copy(), rather than the clip list the
     * render thread walks. The caller blocks on lock until the thread notifies.
     */
    private void startAudioThread() {
        final List<MediaClip> clips = new ArrayList<>();
        for (MediaClip clip : sequence.getClips()) {
            clips.add(clip.copy());
        }
        audioPtsUs = 0;
        audioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared before notifying, so audioDone is false by the time startAudioThread
                    // returns.
                    audioDone = false;
                    // notify only wakes a thread already waiting, so the caller must reach
                    // lock.wait during this sleep.
                    Thread.sleep(100);
                    synchronized (lock) {
                        try {
                            lock.notify();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    long timestamp = 0;
                    MediaSource lastTrack = null;
                    for (int i = 0; running && i < clips.size(); ++i) {
                        final MediaClip segment = clips.get(i);
                        final MediaSource track = segment.getSource();
                        // On a change of source, silentClip is recomputed from the new source's
                        // audio level and forced true at sequence speed 0; audioChanged records
                        // whether it flipped.
                        if (lastTrack != track) {
                            sourceChanged = true;
                            boolean silent = silentClip;
                            if (track.getAudioLevel() != -1) {
                                silentClip = false;
                            } else {
                                silentClip = true;
                            }

                            if (sequence.getSpeed() == 0f) {
                                silentClip = true;
                            }

                            if (silent != silentClip) {
                                audioChanged = true;
                            } else {
                                audioChanged = false;
                            }
                        }
                        lastTrack = track;
                        feedClip(segment, timestamp);
                        // timestamp is the clip's start on the output timeline in milliseconds,
                        // the sum of earlier clip durations.
                        timestamp += segment.getDuration();
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // After the last clip the encoder's audio is flushed, then this thread
                        // reports done and tries to finish.
                        encoder.flush();
                    }
                    audioDone = true;
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        audioThread.start();

        synchronized (lock) {
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes audio until audioPtsUs, converted to milliseconds, reaches the clip's end, timestamp
     * + duration. A source with audio is read through its group routing; a silent source reads the
     * separate audio track when one exists. Otherwise one silence block is written per pass.
     */
    private void feedClip(final MediaClip segment, long timestamp) {
        prepareSegment(segment);
        MediaSource track = segment.getSource();
        track.setStartPosition(segment.getSourceOffset());
        while (running && audioPtsUs / 1000 < timestamp + segment.getDuration()) {
            boolean needSilence = true;
            if (!silentClip) {
                seekClip(audioPtsUs / 1000, track);
                if (writeAudioSamples((AudioReader) track)) {
                    needSilence = false;
                }
            } else {
                if (hasAudio) {
                    seekTo(audioPtsUs / 1000);
                    if (currentItem != null) {
                        if (writeAudioSamples(currentItem.getReader())) {
                            needSilence = false;
                        }
                    }
                }
            }

            if (!needSilence) {
                continue;
            }
            // With no audio at all, the clip is left instead of being padded with silence.
            if (sampleRate == -1) {
                break;
            }
            writeSilence();
        }
    }

    /**
     * Reads blocks with read(1024), caps each at 4096 bytes and writes it at the current pts. Pts
     * advances by the reader's sample count at its rate, so 1024 samples at 44100 Hz add 23219 µs.
     * Statuses 1, 3, 4 and -1, or a null block, end the loop. It returns false only for status 4,
     * which makes feedClip pad with silence.
     */
    private boolean writeAudioSamples(AudioReader audioTrack) {
        while (true) {
            byte[] sampleBuffer = audioTrack.read(1024);
            if (sampleBuffer != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (sampleBuffer.length > 4096) {
                        sampleBuffer = Arrays.copyOf(sampleBuffer, 4096);
                    }
                    if (!encoder.writeSamples(sampleBuffer, audioPtsUs)) {
                        if (ClipSequence.logger != null) {
                            ClipSequence.logger.log("share", "recorder error", "sample image error");
                        }
                    }
                }
                int count = audioTrack.getSampleCount();
                audioPtsUs = (long) (audioPtsUs + count * (1000000.0 / audioTrack.getSampleRate()));

                int status = audioTrack.getStatus();
                if (status == 3
                        || (status == 1
                        || (status == 4
                        || status == -1))) {
                    break;
                }
            } else {
                break;
            }
        }
        return audioTrack.getStatus() != 4;
    }

    /**
     * Writes a 2048-byte zero block and advances pts as 1024 samples at 44100 Hz, 23219 µs,
     * whatever sampleRate is.
     */
    private void writeSilence() {
        byte[] sampleBuffer = new byte[1024 * 2];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!encoder.writeSamples(sampleBuffer, audioPtsUs)) {
                if (ClipSequence.logger != null) {
                    ClipSequence.logger.log("share", "recorder error", "sample image error");
                }
            }
        }
        audioPtsUs = (long) (audioPtsUs + 1024 * (1000000.0 / 44100));
    }

    /**
     * The source's state index holds the speed last applied; a clip with another speed stores its
     * speed and flushes the source. Both threads call this.
     */
    public void prepareSegment(MediaClip segment) {
        MediaSource track = segment.getSource();
        if (segment.getSpeed() != track.getStateIndex()) {
            track.setStateIndex(segment.getSpeed());
            flushTrack(track);
        }
    }

    /**
     * Serializes flushes from the render and audio threads on the encoder, which must not be null,
     * since synchronizing on null throws NullPointerException.
     */
    public void flushTrack(MediaSource track) {
        synchronized (encoder) {
            track.flush();
        }
    }

    /**
     * Routes audio for a source from the sequence's audio groups at the given millisecond
     * position. It sets the source's reader, speed and volume, and flushes whenever the chosen
     * item changes or the source changed.
     */
    private void seekClip(long timestamp, MediaSource track) {
        boolean audioSet = false;
        if (sequence.getGroups().size() > 0) {
            if (!sequence.isSingleGroup()) {
                // The item is found by summing durations inside the first group that contains the
                // position. With items of 3000 and 5000, group start 1000 and position 5500, gt is
                // 4500; sp reaches 8000 at the second item, so its reader seeks to its offset +
                // 1500.
                for (ClipGroup group : sequence.getGroups()) {
                    if (group.contains(timestamp)) {
                        long gt = timestamp - group.getStartTime();
                        long sp = 0;
                        for (Clip item : group.getClips()) {
                            sp += item.getDuration();
                            if (gt <= sp) {
                                if (sourceChanged || currentItem != item) {
                                    if (currentItem != null && currentItem != item) {
                                        currentItem.getReader().seek(currentItem.getOffset());
                                    }
                                    currentItem = item;
                                    long timeOffset = currentItem.getOffset()
                                            + Math.round(gt - (sp - currentItem.getDuration()));
                                    currentItem.getReader().seek(timeOffset);

                                    track.setAudioReader(currentItem.getReader());
                                    track.setSpeed(sequence.getSpeed());
                                    currentItem.getReader().setVolume(sequence.getVolume());
                                    flushTrack(track);
                                    sourceChanged = false;
                                }
                                break;
                            }
                        }
                        // only the first group containing the position is used
                        audioSet = true;
                        break;
                    }
                }
            } else {
                // A single group loops its first clip: duration 4000 and position 9500 give
                // repeatPos 8000, gt 1500 and clipOffset 8000.
                ClipGroup group = sequence.getGroup(0);
                if (group != null) {
                    Clip item = group.getFirstClip();
                    if (item != null) {
                        if (sourceChanged || currentItem != item) {
                            currentItem = item;
                            double duration = currentItem.getDuration();
                            long offset = currentItem.getOffset();
                            long repeatPos = (long) duration * (int) (timestamp / duration);
                            long gt = (int) (timestamp - repeatPos);
                            currentItem.getReader().seek(offset + gt);
                            track.setAudioReader(currentItem.getReader());

                            track.setSpeed(sequence.getSpeed());
                            currentItem.getReader().setVolume(sequence.getVolume());
                            flushTrack(track);
                            sourceChanged = false;

                            clipOffset = timestamp - gt;
                        }
                        audioSet = true;
                    }
                    if (currentItem != null) {
                        // Rewinds within 200 ms of the loop's end: with clipOffset 8000 and
                        // duration 4000, position 11801 gives 3801 > 3800, so the reader seeks
                        // back and clipOffset becomes 11801.
                        if (timestamp - clipOffset > currentItem.getDuration() - 200.0) {
                            currentItem.getReader().seek(currentItem.getOffset());
                            clipOffset = timestamp;
                        }
                    }
                }
            }
        } else {
            // Without groups, only a non-unit sequence speed is pushed to the source, with a flush
            // when it changes.
            if (sequence.getSpeed() != 1f) {
                if (track.getSpeed() != sequence.getSpeed()) {
                    track.setSpeed(sequence.getSpeed());
                    flushTrack(track);
                }
            }
        }

        // When no group supplied audio, any audio effect is dropped and the last item is rewound
        // and forgotten.
        if (!audioSet) {
            if (track.getAudioEffect() != null) {
                track.setAudioEffect(null);
                flushTrack(track);
            }
            if (currentItem != null) {
                currentItem.getReader().seek(currentItem.getOffset());
                currentItem = null;
            }
        }
    }

    /**
     * Chooses the audio-track item for a silent source at the given millisecond position, using
     * the same duration walk and single-group looping as seekClip, without attaching the reader to
     * a source. A null group list leaves currentItem unchanged.
     */
    public void seekTo(long pos) {
        List<ClipGroup> groups = sequence.getGroups();
        if (groups == null) {
            return;
        }

        long position = Math.round(pos);
        if (!sequence.isSingleGroup()) {
            boolean set = false;
            for (ClipGroup group : this.sequence.getGroups()) {
                if (group.contains(position)) {
                    long gt = position - group.getStartTime();
                    long sp = 0;
                    for (Clip item : group.getClips()) {
                        sp += item.getDuration();
                        if (gt <= sp) {
                            // audioChanged forces a re-seek when silence just flipped, even if the
                            // same item is selected.
                            if (audioChanged || currentItem != item) {
                                currentItem = item;
                                currentItem.getReader().seek(
                                        currentItem.getOffset()
                                                + Math.round(gt
                                                - (sp - currentItem.getDuration())));
                                audioChanged = false;
                            }
                            set = true;
                            break;
                        }
                    }
                }
            }
            if (!set) {
                currentItem = null;
            }
        } else {
            ClipGroup group = this.sequence.getGroup(0);
            boolean set = false;
            if (group != null) {
                Clip item = group.getFirstClip();
                if (item != currentItem) {
                    currentItem = item;
                    double duration = currentItem.getDuration();
                    long offset = currentItem.getOffset();
                    long repeatPos = (long) duration * (int) (position / duration);
                    long gt = (int) (position - repeatPos);
                    currentItem.getReader().seek(offset + gt);
                    clipOffset = position - gt;
                }
                set = true;
            }
            if (currentItem != null) {
                if (position - clipOffset > currentItem.getDuration() - 200.0) {
                    currentItem.getReader().seek(currentItem.getOffset());
                    clipOffset = position;
                }
            }
            if (!set) {
                currentItem = null;
            }
        }
    }


    /**
     * Reconfigures the player from the current source's size and the current clip's opacity and
     * filters; does nothing before the player exists.
     */
    private void updateRenderParams() {
        if (player != null) {
            player.configure(
                    currentTrack.getWidth(),
                    currentTrack.getHeight(),
                    width,
                    height,
                    currentSegment.getSource().getOpacity(),
                    currentSegment.getFilterA(),
                    currentSegment.getFilterB(),
                    currentSegment.getFilterC());
        }
    }

    /**
     * Creates the ARGB overlay bitmap at output size on first use or after recycling, clears it to
     * transparent and draws the overlay. The blender then renders the video and composites this
     * bitmap over it.
     */
    private void drawFrame() {
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        drawOverlay(canvas);

        blender.setOverlayBitmap(bitmap);
        blender.blend();
    }

    /**
     * Called by both threads and synchronized; the body runs once, after video and audio are both
     * done. It resets source positions and states, releases the GPU decoder, ends recording on
     * audio filter effects and rewinds the first reader of each group.
     */
    @Override
    public synchronized void finish() {
        if (encoding && audioDone && !finished) {
            finished = true;
            if (ClipSequence.logger != null) {
                ClipSequence.logger.log("Share", "recorder thread 2", "finish");
            }
            if (encoder != null) {
                encoder = null;
            }

            List<MediaSource> tracks = new ArrayList<>();
            for (MediaClip segment : sequence.getClips()) {
                if (tracks.indexOf(segment.getSource()) < 0) {
                    tracks.add(segment.getSource());
                }
            }

            for (MediaSource track : tracks) {
                track.setStateIndex(0);
                track.setStartPosition(0);
            }


            if (decoderMode) {
                if (currentTrack instanceof GpuSource) {
                    ((GpuSource) currentTrack).seekFrame(0, false);
                    ((GpuSource) currentTrack).releaseDecoder();
                }
            }

            List<Effect> effects = sequence.getEffects();
            if (effects != null) {
                for (Effect effect : effects) {
                    if (effect instanceof AudioFilterTrack) {
                        ((AudioFilterTrack) effect).setRecording(false);
                    }
                }
            }

            if (sequence.getAudioTrackCount() > 0) {
                for (ClipGroup group : sequence.getGroups()) {
                    if (group.getClips() != null && group.getClips().size() > 0) {
                        group.getClips().get(0).getReader().seek(0L);
                    }
                }
            }

            // A false running here means the run was stopped or failed, so the output file is
            // deleted; otherwise completion is reported.
            if (!running) {
                String path = sequence.getOutputPath();
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }

            } else {
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.stop();
                        }
                    });
                }
            }

            running = false;
        }
    }


    /**
     * Owns one offscreen RGBA texture and framebuffer at output size, made the renderer's default
     * target. blend renders video into that texture and draws it to framebuffer 0 through a normal
     * blend filter whose second input is the overlay bitmap.
     */
    private class FrameBlender {
        GPUImageTwoInputFilter blendFilter;
        private FloatBuffer cubeBuffer;
        private FloatBuffer textureBuffer;
        private int[] framebufferIds;
        private int[] textureIds;
        private final FloatBuffer rotationBuffer;
        GPUImageRenderer renderer;

        FrameBlender(GPUImageRenderer renderer) {
            this.renderer = renderer;
            this.blendFilter = new GPUImageNormalBlendFilter();
            cubeBuffer =
                    ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.length * 4)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
            cubeBuffer.put(GPUImageRenderer.CUBE).position(0);
            textureBuffer =
                    ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
            textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);

            // The draw in blend uses these coordinates, not textureBuffer.
            float[] flipTexture = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
            rotationBuffer =
                    ByteBuffer.allocateDirect(flipTexture.length * 4)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
            rotationBuffer.put(flipTexture).position(0);
        }

        /**
         * Allocates an empty texture with linear filtering and edge clamping, and attaches it as
         * the framebuffer's color target. It unbinds both, sizes the blend filter to match, and
         * points the renderer's default framebuffer at it.
         */
        void createFramebuffer(int width, int height) {
            framebufferIds = new int[1];
            textureIds = new int[1];
            GLES20.glGenFramebuffers(1, framebufferIds, 0);
            GLES20.glGenTextures(1, textureIds, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
            GLES20.glTexImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    GLES20.GL_RGBA,
                    width,
                    height,
                    0,
                    GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE,
                    null);
            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
            GLES20.glFramebufferTexture2D(
                    GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D,
                    textureIds[0],
                    0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            blendFilter.init();
            blendFilter.onOutputSizeChanged(width, height);
            VideoRecorder.this.renderer.setDefaultFrameBuffer(framebufferIds[0]);
        }

        void setOverlayBitmap(Bitmap bitmap) {
            blendFilter.setBitmap(bitmap);
        }

        /**
         * setOverlayBitmap must come first, as drawFrame does. The renderer writes the frame into
         * the offscreen texture, and rebinding 0 makes the blend draw go to the output surface.
         */
        void blend() {
            VideoRecorder.this.renderer.onDrawFrame(null);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            blendFilter.onDraw(textureIds[0], cubeBuffer, rotationBuffer);
        }

        /**
         * deleteBuffers nulls the id arrays, so repeated calls skip the GL deletes; the blend
         * filter is destroyed on each call.
         */
        public void release() {
            deleteBuffers();
            blendFilter.destroy();
        }

        private void deleteBuffers() {
            if (textureIds != null) {
                GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
                textureIds = null;
            }

            if (framebufferIds != null) {
                GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
                framebufferIds = null;
            }
        }
    }
}
