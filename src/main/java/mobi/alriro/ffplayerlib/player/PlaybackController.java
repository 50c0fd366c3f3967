/*
 * Plays a ClipSequence on a dedicated video thread and feeds audio to an AudioPlayer on a second
 * thread. Each frame is rendered to a GPU texture, delivered as YUV planes, or copied into an
 * RGB565 bitmap. The video thread walks clip indices and switches MediaSource when a clip uses a
 * different one. It paces frames against wall-clock time and posts progress to a PlayerListener
 * through a main-thread Handler. Seeks arrive either as seekTargetFrame plus the volatile
 * seekPending flag, or as frames pushed onto seekQueue while pausedForSeek holds the loop in scrub
 * mode. The audio thread reads the currentTime and audioClock written by the video side and waits
 * whenever audioClock runs ahead; start, pause and stop do nothing until prepare has succeeded.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Process;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import mobi.alriro.ffplayerlib.core.AudioEffect;
import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.core.AudioReader;
import mobi.alriro.ffplayerlib.core.BasePlayer;
import mobi.alriro.ffplayerlib.core.ClipGroup;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.CpuSource;
import mobi.alriro.ffplayerlib.core.GpuSource;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.ffplayerlib.core.TransitionPlayer;
import mobi.alriro.ffplayerlib.clip.Clip;
import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.part.PartChangeListener;

public class PlaybackController extends BasePlayer {
    private ClipSequence playlist;
    private MediaClip currentSegment;
    /**
     * Outgoing clip kept open while a transition into currentSegment plays; while it is non-null
     * and the playlist has transitions, changeSource keeps the old source instead of releasing it.
     */
    private MediaClip nextSegment;
    /**
     * Music clip from a ClipGroup whose reader currently feeds audio; null when no group covers
     * the playback time.
     */
    private Clip currentAudioSegment;
    private int textureId;
    private SurfaceTexture surfaceTexture;
    private List<FrameListener> frameListeners;
    private boolean prepared = false;
    /**
     * Absolute frame across the whole playlist; seekToTargetFrame rewrites it to a clip-relative
     * index and then zeroes it.
     */
    private int seekTargetFrame;
    private MediaSource currentSource;
    private volatile boolean seekPending;
    private PlaybackThread playbackThread;
    private AudioPlaybackThread audioThread;
    /**
     * Tells the audio thread to reposition its music reader on its next pass; set on start and on
     * every seek.
     */
    private volatile boolean audioSeekPending;
    /**
     * Set on every source change so the audio thread re-attaches its music reader to the new
     * source.
     */
    private boolean sourceNeedsReset;
    private int videoWidth;
    private int videoHeight;
    /**
     * Y, U and V planes sized from line stride and height, with U and V a quarter of Y each;
     * stride 1280 and height 720 give 921600 bytes for Y and 230400 for each chroma plane.
     */
    private byte[][] framePlanes;
    /**
     * Read from the source only while it holds -1.
     */
    private int audioTrackId;
    /**
     * Playlist time in ms that audio output has reached; seekFrames resets it to the seek position
     * and the audio thread adds the length of each chunk it writes.
     */
    private double audioClock;
    private int sampleRate;
    /**
     * Playlist time in ms of the frame on screen: elapsedBeforeSegment plus frameIndex times
     * frameDurationMs.
     */
    private double currentTime;
    /**
     * While true, and while allowQueuedSeek holds, the frame loop only services seekQueue instead
     * of playing.
     */
    private volatile boolean pausedForSeek;
    private double frameDurationMs;
    /**
     * With pauseCountdown, pauses playback once the frame loop has passed its render step a set
     * number of times.
     */
    private volatile boolean pauseAfterCountdown;
    private int pauseCountdown;
    /**
     * rawFrame, frameBuffer and frameBitmap are used only when useYuvPlanes is false.
     */
    private byte[] rawFrame;
    private ByteBuffer frameBuffer;
    private Bitmap frameBitmap;
    private int frameStride;
    private boolean useYuvPlanes = true;
    /**
     * Newest request sits at the front; the frame loop takes the first entry and discards the
     * rest, so only the latest scrub position is shown.
     */
    private Deque<Integer> seekQueue;
    private boolean allowQueuedSeek = true;

    private GpuSource currentSurfaceSource;
    private PlayerListener playerListener;
    private Handler mainHandler = new Handler();
    /**
     * Sum of durations in ms of the clips before currentSegment.
     */
    private double elapsedBeforeSegment;
    private PartChangeListener partChangeListener;
    private float partSpeed;
    private boolean pausePending = false;

    public PlaybackController(ClipSequence playlist,List<FrameListener> frameListeners){
        this.playlist = playlist;
        this.frameListeners = frameListeners;
        seekQueue = new LinkedList<>();
    }

    /**
     * Does nothing when the playlist has no clip at index 0. setSurface opens the first clip's
     * source before restartThreads runs, because restartThreads reads the thread name and sample
     * rate from currentSource.
     */
    public void prepare(int textureId, SurfaceTexture surfaceTexture) {
        currentSegment = playlist.getClip(0); //get first segment
        if (currentSegment != null){
            setSurface(textureId,surfaceTexture);
            restartThreads();
            prepared = true;
            if (isPlaying()){
                start();
            }
        }
    }

    /**
     * Resets to the first clip and rebinds its source to the stored texture and surface.
     */
    public void reattachSurface() {
        currentSegment = playlist.getClip(0); //get first segment
        if (currentSegment != null) {
            setSurface(textureId, surfaceTexture);
        }
    }

    public void setSurface(int textureId, SurfaceTexture surfaceTexture) {
        this.textureId = textureId;
        this.surfaceTexture = surfaceTexture;
        if (currentSegment != null){
            changeSourceSync(currentSegment.getSource());
        }
    }

    /**
     * Only stores the values under the controller lock; no source is rebound, so they take effect
     * at the next source change.
     */
    public synchronized void updateSurfaceSync(int textureId, SurfaceTexture surfaceTexture) {
        this.textureId = textureId;
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * Rebinds the current clip's source to a new surface without changing clip. It then seeks back
     * to the current frameIndex so playback continues where it was, and notifies listeners so a
     * frame is drawn.
     */
    public void attachSurface(int textureId, SurfaceTexture surfaceTexture) {

        this.textureId = textureId;
        this.surfaceTexture = surfaceTexture;
        if (currentSegment != null){
            if(currentSource!=null&&currentSource instanceof GpuSource){
                ((GpuSource)currentSource).releaseSurface();
            }
            currentSource = currentSegment.getSource();
            if (currentSource instanceof GpuSource){
                currentSurfaceSource = (GpuSource)currentSource;
                ((GpuSource) currentSource).attachSurface(surfaceTexture, textureId);
            }
            // The plane buffers are rebuilt because the newly bound source may have a different
            // size or stride.
            videoWidth = currentSource.getWidth();
            videoHeight = currentSource.getHeight();
            frameStride = currentSource.getLineSize();
            framePlanes = new byte[3][];
            framePlanes[0] = new byte[frameStride * videoHeight];
            framePlanes[1] = new byte[Math.round((frameStride * videoHeight) / 4f)];
            framePlanes[2] = new byte[Math.round((frameStride * videoHeight) / 4f)];

            sourceNeedsReset = true;
            seekFrames(frameIndex);
            for (FrameListener listener : frameListeners) {
                listener.onTextureFrame();
            }
        }

    }

    /**
     * Swaps the active MediaSource. The old source is released only when no transition needs it:
     * when the playlist has no transitions or no outgoing clip is set. During a transition the old
     * source keeps rendering the outgoing clip. seekInPart(0) runs on the old source before the
     * swap. seekFrames(0) then positions the new source at the clip's start and resets audioClock.
     */
    private void changeSource(MediaSource mediaSource) {
        if (currentSource != null) {
            if (!playlist.hasTransitions()||nextSegment==null) {
                if (currentSource instanceof GpuSource) {
                    ((GpuSource) currentSource).releaseSurface();
                }else if (currentSource instanceof CpuSource){
                    currentSource.releaseDecoder();
                }
                seekInPart(0);
            }
        }
        currentSource = mediaSource;
        if (currentSource instanceof GpuSource){
            currentSurfaceSource = (GpuSource)currentSource;
            ((GpuSource) currentSource).attachSurface(surfaceTexture, textureId);
        }
        seekFrames(0);
        videoWidth = currentSource.getWidth();
        videoHeight = currentSource.getHeight();
        frameStride = currentSource.getLineSize();
        framePlanes = new byte[3][];
        framePlanes[0] = new byte[frameStride * videoHeight];
        framePlanes[1] = new byte[Math.round((frameStride * videoHeight) / 4f)];
        framePlanes[2] = new byte[Math.round((frameStride * videoHeight) / 4f)];
        sourceNeedsReset = true;
    }


    /**
     * Same steps as changeSource, but synchronized on the controller so it cannot overlap
     * renderFrame or updateSurfaceSync.
     */
    private synchronized void changeSourceSync(MediaSource mediaSource) {
        if (currentSource != null) {
            if (!playlist.hasTransitions()||nextSegment==null) {
                if (currentSource instanceof GpuSource) {
                    ((GpuSource) currentSource).releaseSurface();
                }else if (currentSource instanceof CpuSource){
                    currentSource.releaseDecoder();
                }
                seekInPart(0);
            }
        }
        currentSource = mediaSource;
        if (currentSource instanceof GpuSource){
            currentSurfaceSource = (GpuSource)currentSource;
            ((GpuSource) currentSource).attachSurface(surfaceTexture, textureId);
        }
        seekFrames(0);
        videoWidth = currentSource.getWidth();
        videoHeight =  currentSource.getHeight();
        frameStride = currentSource.getLineSize();
        framePlanes = new byte[3][];
        framePlanes[0] = new byte[frameStride * videoHeight];
        framePlanes[1] = new byte[Math.round((frameStride * videoHeight) / 4f)];
        framePlanes[2] = new byte[Math.round((frameStride * videoHeight) / 4f)];
        sourceNeedsReset = true;
    }


    /**
     * Skips releasing the surface when the outgoing clip shares its source with the current one,
     * since that would detach the picture being played.
     */
    private void clearNextSegment(){
        if(nextSegment!=null){
            MediaSource source = nextSegment.getSource();
            if (currentSource!=source){
                if (source instanceof GpuSource) {
                    ((GpuSource) source).releaseSurface();
                }
            }
        }
        nextSegment = null;
    }

    private void updateSegmentTiming() {
        frameDurationMs = currentSegment.getFrameDuration();
        partSpeed = currentSegment.getSpeed();
        // The interval is rounded, so 33.333 ms at 30 fps becomes 33; pacing keeps the fractional
        // frameDurationMs in accumulatedDelay so the rounding does not drift.
        frameIntervalMs = Math.round(frameDurationMs);
    }

    /**
     * Handle transition playback
     * @return true  if should seek to start if current time skipped transition point
     */
    private boolean handleTransition(){
        Transition transition = currentSegment.getTransitionIn();
        TransitionPlayer transitionPlayer = null;
        if (partChangeListener instanceof TransitionPlayer){
            transitionPlayer = ((TransitionPlayer) partChangeListener);
        }
        // Clip-relative playback time in ms of the frame about to be shown.
        long timestamp = Math.round(frameIndex*currentSegment.getFrameDuration());
        if (transition!=null){
            if (timestamp < transition.getDuration()) {
                // No outgoing clip was set up, as after a seek into this clip. currentTime minus
                // timestamp is this clip's start, so the seek lands 100 ms inside the previous
                // clip, and true tells the caller to step its clip index back.
                if (nextSegment == null){
                    seekToTime((long)(currentTime-timestamp-100));
                    return true;
                }else {
                    // Advances the outgoing clip by the same frameIndex from its transition
                    // offset, so both clips move together during the blend.
                    MediaSource source = nextSegment.getSource();
                    if (source instanceof GpuSource) {
                        ((GpuSource) source).renderFrame(nextSegment.getTransitionOffset() + frameIndex);
                    }
                    if (transitionPlayer != null) {
                        transitionPlayer.playTransition((long) (currentSegment.getFrameDuration() * frameIndex));
                    }
                }
            }else {
                // Once past the transition span, the transition is ended and the outgoing clip
                // released; the null check on nextSegment keeps this from running every frame.
                if (nextSegment!=null) {
                    if (transitionPlayer != null) {
                        transitionPlayer.endTransition(transition);
                    }
                    clearNextSegment();
                }
            }
        }
        return false;
    }

    /**
     * Thread objects cannot be restarted, so new ones are built each time; old ones are only
     * flagged to stop and are not joined. Nothing is started here: start or requestSeek starts the
     * video thread, and the video thread starts the audio one. currentSource must already be set.
     */
    private void restartThreads(){
        if (playbackThread!=null){
            playbackThread.stopRunning();
            playbackThread = null;
        }
        if (audioThread != null) {
            audioThread.stopRunning();
            audioThread = null;
        }
        playbackThread = new PlaybackThread();
        playbackThread.setName(currentSource.getName());
        playbackThread.setPriority(Thread.MAX_PRIORITY);
        audioThread = new AudioPlaybackThread();
        sampleRate = currentSource.getSampleRate();

        if (audioTrackId == -1){
            audioTrackId = currentSource.getAudioTrackIndex();
        }

        // the audio output always uses two channels
        audioThread.configure(sampleRate, 2);
    }

    public MediaClip getCurrentSegment() {
        return currentSegment;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public boolean isPausedForSeek() {
        return pausedForSeek;
    }

    /**
     * A null frame returns false, so the frame loop treats it as a failed render and skips that
     * frame; a null listener list counts as success.
     */
    private boolean deliverBitmap(Bitmap frame){
        if (frame == null) return false;
        if (frameListeners==null)return true;
        for (FrameListener frameListener : frameListeners) {
            frameListener.onBitmapFrame(frame);
        }
        return true;
    }

    /**
     * Returns true in every case, including when nothing was delivered. ByteBuffer.wrap does not
     * copy, so listeners see the live arrays that the next readPlanes overwrites.
     */
    private boolean deliverPlanes(byte[][] framePlanes){
        //feed renderer
        if (frameListeners==null||framePlanes == null || framePlanes[0] == null || framePlanes[1] == null || framePlanes[2] == null) return true;

        synchronized (framePlanes){
            ByteBuffer[] byteArray = {ByteBuffer.wrap(framePlanes[0]), ByteBuffer.wrap(framePlanes[1]), ByteBuffer.wrap(framePlanes[2])};
            for (FrameListener frameListener : frameListeners) {
                frameListener.onYuvFrame(byteArray,frameStride,videoWidth,videoHeight);
            }
        }


        return true;
    }

    /**
     * Grab the next frame from the source and render it
     * @param source the video source
     * @return true if frame was successfully rendered
     */
    private synchronized boolean renderFrame(MediaSource source){
        boolean frameRendered = true;

        // The GPU path takes an absolute source frame, the clip's start frame plus frameIndex; the
        // picture lands in the texture and listeners are only told a new frame exists.
        if (source instanceof GpuSource){
            ((GpuSource) source).renderFrame(currentSegment.getStartFrame() + frameIndex);
            for (FrameListener frameListener : frameListeners) {
                frameListener.onTextureFrame();
            }
        }else if (useYuvPlanes) {
            if(framePlanes==null || framePlanes[0]==null ||
                    framePlanes[1]==null || framePlanes[2]==null){

            }else {
                source.readPlanes(framePlanes);
                frameRendered = deliverPlanes(framePlanes);
            }
        }else {
            if (rawFrame!=null) {
                source.readFrame(rawFrame);
                frameBuffer = ByteBuffer.wrap(rawFrame);
            }

            if (frameBitmap!=null) {
                synchronized (frameBitmap) {
                    if (frameBitmap.isRecycled()) {
                        frameBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565);
                    }
                    frameBitmap.copyPixelsFromBuffer(frameBuffer);
                    frameRendered = deliverBitmap(frameBitmap);
                }
            }
        }

        return frameRendered;
    }

    /**
     * Positions on a frame relative to the current clip and resets pacing so the seek time is not
     * counted as lag. It also recomputes audioClock as the durations of earlier clips plus target
     * times the frame duration. With earlier clips of 5000 and 3000 ms, target 60 at 33.33 ms
     * gives 8000 + 2000 = 10000 ms. The GPU seek here passes true, while seekInPart passes false.
     */
    @Override
    public void seekFrames(int target) {
        if(currentSource==null){
            return;
        }
        super.seekFrames(target);
        //seek source to target frame
        int seekTarget = currentSegment.getStartFrame() + target;
        if (currentSource instanceof GpuSource){
            ((GpuSource) currentSource).seekToFrame(seekTarget,true);
        }

        currentSource.seekToFrame(seekTarget);

        if (playbackThread != null) {
            playbackThread.lastFrameTimeMs = System.currentTimeMillis();
            playbackThread.accumulatedDelay = 0;
        }

        if (currentSource.needsPreload()) {
            currentSource.preloadFrame(seekTarget);
        }

        //Find part offset
        double partOffset = 0.0;
        // Stops at the current clip by identity; if the clip is not in the list, every duration is
        // summed.
        for (MediaClip segment : playlist.getClips()) {
            if (segment == currentSegment) break;
            partOffset += segment.getDuration();
        }

        audioClock = partOffset + target*currentSegment.getFrameDuration();
    }

    /**
     * Same repositioning as seekFrames, but leaves audioClock untouched and passes false to the
     * GPU seek.
     */
    public void seekInPart(int target){
        if(currentSource==null){
            return;
        }
        super.seekFrames(target);
        //seek source to target frame
        int seekTarget = target + currentSegment.getStartFrame();
        if (currentSource instanceof GpuSource){
            ((GpuSource) currentSource).seekToFrame(seekTarget,false);
        }

        currentSource.seekToFrame(seekTarget);

        if (playbackThread != null) {
            playbackThread.lastFrameTimeMs = System.currentTimeMillis();
            playbackThread.accumulatedDelay = 0;
        }

        if (currentSource.needsPreload()) {
            currentSource.preloadFrame(seekTarget);
        }
    }


    @Override
    public void start() {
        if(!prepared) return;
        super.start();
        // With the thread already running, only the pacing reference is refreshed, so paused time
        // is not read as lag that would trigger frame skipping.
        if (playbackThread!=null&&playbackThread.running) {
            playbackThread.lastFrameTimeMs = System.currentTimeMillis();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null!=playerListener){
                        playerListener.resumePlay();
                    }
                }
            });
        } else if(playbackThread!=null&&!playbackThread.isRunning()) {
            try {
                // A finished thread cannot be started again, so fresh threads are built first.
                if (playbackThread.getState() == Thread.State.TERMINATED) {
                    restartThreads();
                }
                playbackThread.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }
        // Makes the audio thread resync its reader to the current video time.
        audioSeekPending = true;
        if (pausedForSeek) {
            pausedForSeek = false;
            // Leaving scrub mode drops any scrub requests still queued.
            synchronized (seekQueue) {
                seekQueue.clear();
            }
        }

    }

    @Override
    public void pause() {
        if(!prepared) return;
        super.pause();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null!=playerListener){
                    playerListener.pause();
                }
            }
        });
    }

    /**
     * Only flags both loops to stop; each exits at its next check of running. The source is
     * released right away.
     */
    @Override
    public void stop() {
        if(!prepared) return;
        super.stop();
        playbackThread.stopRunning();
        audioThread.stopRunning();
        if (currentSource != null){
            currentSource.release();

        }
    }


    /**
     * progress is in thousandths of the playlist: 250 on a 3000-frame playlist asks for frame 750.
     */
    public void seekToProgress(int progress){
        if (playlist == null||playbackThread==null) return;
        requestSeek((int) (playlist.getTotalFrames() * (progress / 1000f)));
    }

    public void seekToTime(long timeMs){
        int frame = playlist.timeToFrame(timeMs);
        requestSeek(frame);
    }


    /**
     * frameIndex here is an absolute playlist frame and shadows the inherited field. If the video
     * thread has finished, new threads are built and started so the seek can play again.
     */
    public void requestSeek(int frameIndex){
        if (playlist == null||playbackThread==null) return;
        if (!playbackThread.running){
            restartThreads();
            playbackThread.start();
        }
        seekTargetFrame = frameIndex;
        seekPending = true;
    }

    /**
     * Enters scrub mode by pausing once, then pushes the frame to the front of the queue; the
     * frame loop shows only the newest entry.
     */
    public void queueSeekProgress(int progress){
        if (!pausedForSeek) {
            pausedForSeek = true;
            pause();
        }
        int frame = (int) (playlist.getTotalFrames() * (progress / 1000f));
        synchronized (seekQueue) {
            seekQueue.addFirst(frame);
        }
    }

    public void queueSeekFrame(int frame){
        if (!pausedForSeek){
            pausedForSeek = true;
            pause();
        }
        synchronized (seekQueue){
            seekQueue.addFirst(frame);
        }
    }


    /**
     * Rewinds to the start and pauses after the frame loop's render step has run six times: the
     * countdown goes 5 to -1, pausing below zero, so a first frame is shown before pausing.
     */
    public void scheduleDelayedPause(){
        seekToProgress(0);
        pauseCountdown = 5;
        pauseAfterCountdown = true;
    }

    public String getDurationText(){
        return playlist.formatTime((double) playlist.getDuration());
    }

    public MediaSource getCurrentSource() {
        return currentSource;
    }

    public void setPartChangeListener(PartChangeListener partChangeListener) {
        this.partChangeListener = partChangeListener;
    }

    /**
     * lastFrameTimeMs and accumulatedDelay form the pacing reference: the wall time when pacing
     * was last reset, and the playback time in ms advanced since then.
     */
    private class PlaybackThread extends ControlledThread {
        private long lastFrameTimeMs = 0;
        private double accumulatedDelay = 0;
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
            super.run();
            if (playlist == null)
                return;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null!=playerListener){
                        playerListener.start();
                    }
                }
            });
            if(audioThread!=null) {
                if (!audioThread.isRunning()) {
                    try {
                        audioThread.start();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            frameIndex = 0;


            // The clip index is not strictly sequential; seeks and handleTransition reassign or
            // step back i inside the body.
            for (int i = 0; running && i < playlist.getClipCount(); i++) {
                MediaClip oldClip = currentSegment;
                // handleTransition's double decrement plus the loop increment leaves -1 when it
                // fires on the first clip, so the index is clamped.
                if (i < 0) {
                    i = 0;
                }
                currentSegment = playlist.getClip(i);
                // Entering a clip that has an incoming transition makes the previous clip the
                // outgoing one and starts its transition; the null check keeps a running
                // transition from restarting.
                if (i >0){
                    MediaClip lastClip = playlist.getClip(i - 1);
                    if (currentSegment.getTransitionIn() != null && nextSegment == null) {
                        nextSegment = lastClip;
                        Transition transition = nextSegment.getTransitionOut();
                        if (transition!=null&&partChangeListener instanceof TransitionPlayer) {
                            ((TransitionPlayer) partChangeListener).startTransition(transition,nextSegment);
                        }
                    }
                }

                // A new source is opened when the clip uses a different one. With the same source,
                // a gap of more than five frames between the previous clip's end and this clip's
                // start needs a seek. A contiguous cut just keeps decoding, with only pacing
                // reset.
                if (currentSource != currentSegment.getSource()) {
                    changeSourceSync(currentSegment.getSource());
                } else if (Math.abs(oldClip.getEndFrame() - currentSegment.getStartFrame()) > 5) {
                    seekFrames(0);
                } else {
                    //reset thread performance compensation
                    if (playbackThread != null) {
                        playbackThread.lastFrameTimeMs = System.currentTimeMillis();
                        playbackThread.accumulatedDelay = 0;
                    }
                }
                updateSegmentTiming();
                if (partChangeListener!=null){
                    partChangeListener.onChange(i==0?null:playlist.getClip(i - 1), currentSegment);
                }

                lastFrameTimeMs = System.currentTimeMillis();
                frameIndex = 0;
                // In scrub mode the loop keeps going whatever the frame count, so the clip does
                // not end while the user scrubs.
                while (  running && frameIndex < currentSegment.getFrameCount()
                        || (allowQueuedSeek && pausedForSeek)) {

                    if (allowQueuedSeek && pausedForSeek) {
                        boolean isSeek = false;
                        int seekFrame = 0;
                        // Only the newest request is served; older ones are dropped under the same
                        // lock the producers use.
                        synchronized (seekQueue) {
                            if (!seekQueue.isEmpty()) {
                                isSeek = true;
                                seekFrame = seekQueue.removeFirst();
                                if (!seekQueue.isEmpty()) {
                                    seekQueue.clear();
                                }
                            }
                        }
                        if (isSeek) {
                            // Also flags a normal seek, so the full seek path realigns source,
                            // audio and pacing when scrub mode ends and playback resumes.
                            seekPending = true;
                            seekTargetFrame = seekFrame;
                            elapsedBeforeSegment = 0;
                            int oldSegOffset = 0;
                            // Each clip is tested with the index the target would have if it fell
                            // inside that clip. For a first clip of 100 frames, target 130 tests
                            // the first clip at start + 130, then the second at start + 30. The
                            // last clip's frames and duration are not added to the offsets.
                            for (int j = 0; j < playlist.getClipCount(); j++) {
                                MediaClip seg = playlist.getClip(j);
                                int relSeekTarget = seekFrame - oldSegOffset;
                                if (!seg.containsFrame(seg.getStartFrame() + relSeekTarget)) {
                                    if (j != playlist.getClipCount() - 1) {
                                        oldSegOffset += seg.getFrameCount();
                                        elapsedBeforeSegment += seg.getDuration();
                                    }
                                } else {
                                    currentSegment = seg;
                                    handleTransitionEnd();


                                    if (currentSource != currentSegment.getSource()) {
                                        changeSource(currentSegment.getSource());
                                    }
                                    updateSegmentTiming();
                                    if (partChangeListener!=null){
                                        partChangeListener.onChange(j==0?null:playlist.getClip(j - 1), currentSegment);
                                    }
                                    i = j;
                                    seekFrame = relSeekTarget;
                                    break;
                                }
                            }
                            if (!running) return;
                            // Shows the target frame right away, even while paused; only the YUV
                            // plane path is refreshed here.
                            currentSource.seekToFrame(currentSegment.getStartFrame() + seekFrame);
                            frameIndex = seekFrame;
                            currentTime = elapsedBeforeSegment + frameIndex*frameDurationMs;
                            if (framePlanes != null && framePlanes[0] != null && framePlanes[1] != null && framePlanes[2] != null) {
                                currentSource.readPlanes(framePlanes);
                                deliverPlanes(framePlanes);
                            }


                            if (playerListener != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        double time = currentTime;
                                        // A time beyond the playlist duration posts no label.
                                        if (time > playlist.getDuration()) {
                                            return;
                                        }
                                        String timeText = playlist.formatTime(time);
                                        playerListener.playTime(Math.round(time), timeText);
                                    }
                                });
                            }


                        }

                        sleepSafely(frameIntervalMs);
                        continue;
                    }

                    if (!active) {
                        //playback inactive
                        sleepSafely(frameIntervalMs);
                        lastFrameTimeMs = System.currentTimeMillis();
                        accumulatedDelay = 0;
                        continue;
                    }

                    // seekToTargetFrame returns the new clip index; continue re-checks the loop
                    // condition against that clip's frame count.
                    if (seekPending) {
                        i = seekToTargetFrame();
                        continue;
                    }

                    if (!running) return;
                    long startTime = System.currentTimeMillis();

                    if (!active) {
                        continue;
                    }

                    // Two decrements followed by the break and the for-loop increment leave i one
                    // below the current clip, so the previous clip is entered next.
                    if(handleTransition()){
                        i--;
                        i--;
                        break;
                    }
                    if(currentSegment!=null&&currentSegment.hasAnimations()){
                        currentSegment.updateAnimations((long) (frameIndex*frameDurationMs));
                        if (playerListener != null) {
                            playerListener.updatePartAnims(currentSegment);
                        }
                    }
                    boolean rendered = renderFrame(currentSource);

                    currentTime = elapsedBeforeSegment + frameIndex*frameDurationMs;


                    if (6 <= frameIndex &&frameIndex <=12) {
                        if (pausePending){
                            pausePending = false;
                            pause();
                        }
                    }

                    if (rendered) {

                        // Values are captured now because the runnable runs later on the main
                        // thread; it skips posting while a seek is pending so progress does not
                        // jump back. Progress is in thousandths of the playlist duration.
                        final double currentFrameTime = frameIndex * frameDurationMs;
                        final int finalI = i;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(seekPending)return;
                                if (null!=playerListener){
                                    double partTime = currentTime;
                                    playerListener.playTimeInPart(finalI,currentFrameTime);
                                    playerListener.playProgress((int)(partTime/playlist.getDuration()*1000.0));
                                    String timeText = playlist.formatTime(partTime);
                                    playerListener.playTime(Math.round(partTime),timeText);
                                }
                            }
                        });

                        frameIndex++;

                        //correct time
                        accumulatedDelay += frameDurationMs;
                        // correction is what remains of the frame interval after the time spent
                        // rendering, floored at zero.
                        long correction = frameIntervalMs - System.currentTimeMillis() + startTime;
                        if (correction < 0) correction = 0;
                        // Wall time since the reset minus playback time advanced: positive means
                        // video is behind, negative means ahead. At 33.33 ms per frame, 30 frames
                        // give 1000 ms; if 1010 ms have passed, the 10 ms delay shortens the next
                        // sleep.
                        long videoDelay = System.currentTimeMillis() - lastFrameTimeMs - (long) accumulatedDelay;
                        if (videoDelay > 0 && videoDelay <= frameDurationMs) {
                            correction -= videoDelay;
                            if (correction < 0) correction = 0;
                        } else if (videoDelay > frameDurationMs) {
                            //CPU is not fast enough, skip delay
                            //skip frames until catch up with real time
                            long threadTime = System.currentTimeMillis();

                            // If 1100 ms have passed against 1000, videoDelay is 100,
                            // frameSkipCount is round(100 / 33.33) = 3, and the loop below skips
                            // five frames, since it runs frameSkipCount + 2 times.
                            int frameSkipCount = Math.round((float) (videoDelay / frameDurationMs));

                            for (int j = 0; j <= frameSkipCount+1; j++) {
                                currentSource.skipFrame();
                                accumulatedDelay += frameDurationMs;
                                frameIndex++;
                            }
                            correction = 0;
                        } else if (videoDelay < 0) {
                            // Video is ahead, so the sleep is lengthened by the excess.
                            correction += Math.abs(videoDelay);
                        }

                        if (correction != 0) {
                            sleepSafely(correction);
                        }
                    } else {
                        // On a failed render the frame is stepped over by seeking past it.
                        frameIndex++;
                        seekFrames(frameIndex); //skip frame
                    }

                    if (pauseAfterCountdown){
                        pauseCountdown--;
                        if (pauseCountdown < 0){
                            pauseAfterCountdown = false;
                            pause();
                        }
                    }
                }
                // Keeps elapsedBeforeSegment as the start time of the next clip.
                elapsedBeforeSegment += currentSegment.getDuration();

            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null!=playerListener){
                        playerListener.stop();
                    }
                }
            });
            // Also stops the audio loop once video has finished every clip.
            running = false;
            if(audioThread!=null) {
                audioThread.running = false;
            }
        }

        /**
         * Ends a running transition when a seek jumps away. Unlike clearNextSegment, it releases
         * the outgoing clip's GPU surface without checking whether the current clip shares that
         * source.
         */
        protected void handleTransitionEnd() {
            if (nextSegment!=null&&partChangeListener instanceof TransitionPlayer){
                TransitionPlayer transitionPlayer = (TransitionPlayer) partChangeListener;
                if (null!=transitionPlayer){
                    transitionPlayer.endTransition(nextSegment.getTransitionOut());
                }
                MediaSource source = nextSegment.getSource();
                if (source instanceof GpuSource){
                    ((GpuSource) source).releaseSurface();
                }
                nextSegment = null;
            }
        }

        /**
         * Maps the absolute seekTargetFrame to a clip with the same start-plus-relative-index test
         * as the queued seek, but here every skipped clip adds to the offsets. If no clip matches,
         * the returned index stays 0 and currentSegment is unchanged. The return value becomes the
         * caller's clip index.
         */
        protected int seekToTargetFrame() {
            seekPending = false;
            audioSeekPending = true;
            int segIndex = 0;
            int segOffset = 0;
            elapsedBeforeSegment = 0;
            for (int j = 0; j < playlist.getClipCount(); j++) {
                MediaClip seg = playlist.getClip(j);
                int relOffset = seekTargetFrame - segOffset;
                if (!seg.containsFrame(seg.getStartFrame() + relOffset)) {
                    segOffset += seg.getFrameCount();
                    elapsedBeforeSegment += seg.getDuration();
                } else {
                    segIndex = j;
                    currentSegment = seg;
                    handleTransitionEnd();

                    MediaSource source = seg.getSource();

                    if (currentSource != source) {
                        changeSourceSync(source);
                    }else if (source instanceof GpuSource){
                        if(currentSurfaceSource!=source){
                            if (currentSurfaceSource!=null) {
                                currentSurfaceSource.releaseSurface();
                            }
                            currentSurfaceSource = (GpuSource)currentSource;
                            ((GpuSource) currentSource).attachSurface(surfaceTexture, textureId);
                        }
                    }
                    seekTargetFrame = relOffset;
                    if (partChangeListener!=null){
                        partChangeListener.onChange(segIndex==0?null:playlist.getClip(segIndex - 1),currentSegment);
                    }
                    break;
                }
            }

            updateSegmentTiming();
            seekFrames(seekTargetFrame);
            seekTargetFrame = 0;
            currentTime = frameIndex*frameDurationMs + elapsedBeforeSegment;
            // Waits one frame interval before the loop resumes rendering from the new position.
            sleepSafely(frameIntervalMs);
            return segIndex;
        }

    }

    /**
     * running becomes true only once run begins, so isRunning is false between Thread.start and
     * the new thread being scheduled.
     */
    private class ControlledThread extends Thread{
        protected volatile boolean running = false;
        /**
         * Non-positive delays return at once; an interrupt is printed and the sleep just ends
         * early.
         */
        protected void sleepSafely(long ms){
            if (ms <= 0) return;
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();
            running=true;
        }

        public boolean isRunning(){return  running;}

        public void stopRunning(){running = false;}
    }

    private class AudioPlaybackThread extends ControlledThread{
        private AudioPlayer audioPlayer;
        private Queue<Buffer> pendingBuffers = new LinkedList<>();
        /**
         * Playlist time at which the current pass through a looped music clip began.
         */
        private long audioOffset;

        public AudioPlaybackThread() {

        }

        /**
         * Must run before the thread starts, since drainAudioDecoder writes to the AudioPlayer it
         * creates.
         */
        public void configure(int sampleRate, int channels) {
            audioPlayer = new AudioPlayer(sampleRate,channels);
        }

        @Override
        public void run() {
            super.run();
            sleepSafely(frameIntervalMs);
            // Each pass picks music for currentTime, looped or by clip group. With no music it
            // falls back to the video's own audio at playlist volume. It then syncs playback
            // speed, waits if audio is more than 30 ms ahead of video, and drains one chunk.
            while (running) {

                if (!active) {
                    //playback inactive
                    sleepSafely(frameIntervalMs);
                    continue;
                }

                long startTime = Math.round(currentTime);


                if (currentSource != null) {
                    if (playlist.isAudioLooping() ? !prepareAudioFrame(startTime) : !prepareAudioForTime(startTime)) {
                        //no sample available, silence
                        if (currentSource.getAudioEffect()!=null){
                            currentSource.setAudioEffect((AudioEffect) null);
                            currentSource.setVideoVolume(playlist.getVideoVolume());
                            currentSource.applyAudioChanges();
                        }else if (currentSource.getVideoVolume() != playlist.getVideoVolume()) {
                            currentSource.setVideoVolume(playlist.getVideoVolume());
                            currentSource.applyAudioChanges();
                        }
                        // Rewinds the music reader so the clip plays from its start when it is
                        // picked again.
                        if (currentAudioSegment!=null){
                            currentAudioSegment.getReader().seekTo(currentAudioSegment.getStartTime());
                            currentAudioSegment = null;
                        }
                    }

                    try {
                        if (!active) continue;
                        if (currentSegment.getAudioSpeed() != currentSource.getAudioSpeed()) {
                            currentSource.setAudioSpeed(currentSegment.getAudioSpeed());
                            currentSource.applyAudioChanges();
                        }

                        // Wait until the video frame catches up
                        if (audioClock > startTime + 30) {
                            Thread.sleep(10);
                            continue;
                        }

                        //Play chunk
                        double chunkLengthMs = 0;

                        // The source's own audio stream is drained when present; otherwise the
                        // music reader is drained directly.
                        if (currentSource.getAudioStream() != null) {
                            chunkLengthMs = drainAudioDecoder(currentSource);
                        } else if (currentAudioSegment != null) {
                            chunkLengthMs = drainAudioDecoder(currentAudioSegment.getReader());
                        }

                        audioClock += chunkLengthMs;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        /**
         * Reads 1024-sample blocks until a null buffer or a status of 3, 1 or -1, returning the ms
         * written. Each block adds sampleCount times 1000 over sampleRate, so 1024 samples at
         * 44100 Hz add about 23.2 ms. The parameter shadows the controller's currentSource.
         */
        private double drainAudioDecoder(AudioReader currentSource) {
            double totalLength = 0;
            int currentStatus = 0;
            do {
                byte[] audioBuffer = currentSource.readAudio(1024);
                if (audioBuffer == null) break;
                audioPlayer.write(audioBuffer);
                totalLength += currentSource.getSampleCount() * (1000000.0 / currentSource.getSampleRate()) / 1000.0;
                currentStatus = currentSource.getStatus();
            } while (currentStatus != 3 && currentStatus != 1 && currentStatus != -1);
            return totalLength;
        }


        @Override
        public void stopRunning() {
            super.stopRunning();
            if (audioPlayer != null) {
                audioPlayer.release();
            }
        }

        /**
         * Finds the first group containing the time, makes the time group-relative, and walks
         * clips summing durations to find the one covering it. With clips of 4000 and 6000 ms and
         * a group time of 5500, the second clip matches at 5500 - (10000 - 6000) = 1500 ms into
         * it. Returns true once any group contains the time, even if no clip matched.
         */
        private boolean prepareAudioForTime(long clipTimeMs){
            for (ClipGroup group : playlist.getClipGroups()) {
                if (group==null||!group.contains(clipTimeMs)) continue;
                clipTimeMs = clipTimeMs-group.getStartTime();
                long elapsed = 0;
                synchronized (group.getClips()){
                    for (Clip clip : group.getClips()) {
                        if (null==clip)continue;
                        elapsed = (long) (elapsed+clip.getDuration());
                        if(clipTimeMs>elapsed){
                            continue;
                        }
                        //if no segment change
                        if (!sourceNeedsReset && currentAudioSegment == clip) {
                            if (audioSeekPending) {
                                long startMs = currentAudioSegment.getStartTime();
                                currentAudioSegment.getReader().seekTo(startMs + Math.round(clipTimeMs - (elapsed-currentAudioSegment.getDuration())));
                                audioSeekPending = false;
                            }
                            if (currentSource.getVideoVolume() != playlist.getVideoVolume() || currentAudioSegment.getReader().getVolume() != playlist.getMusicVolume()) {
                                currentSource.setVideoVolume(playlist.getVideoVolume());
                                currentAudioSegment.getReader().setVolume(playlist.getMusicVolume());
                                currentSource.applyAudioChanges();
                            }
                        }else { //segment changed or reset
                            currentAudioSegment = clip;
                            long startMs = currentAudioSegment.getStartTime();
                            currentAudioSegment.getReader().seekTo(startMs + Math.round(clipTimeMs - (elapsed-currentAudioSegment.getDuration())));
                            currentSource.setAudioSource(currentAudioSegment.getReader());
                            currentSource.setVideoVolume(playlist.getVideoVolume());
                            currentAudioSegment.getReader().setVolume(playlist.getMusicVolume());
                            currentSource.applyAudioChanges();
                            sourceNeedsReset = false;
                            audioSeekPending = false;
                        }
                        break;
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * Looping mode always uses the first clip of group 0 and returns true only when that clip
         * exists. On reset or seek it seeks to the time modulo the clip duration: duration 10000
         * and time 23500 give 3500 ms into the clip, with audioOffset 20000.
         */
        private boolean prepareAudioFrame(long color){
            boolean played = false;
            ClipGroup videoGroup = playlist.getClipGroup(0);
            if (videoGroup==null){
                return played;
            }
            Clip audioClip = videoGroup.getFirstClip();
            if (null != audioClip) {
                if (sourceNeedsReset || audioSeekPending) {
                    currentAudioSegment = audioClip;
                    double endTime = currentAudioSegment.getDuration();
                    long startMs = currentAudioSegment.getStartTime();
                    // position inside the looped clip
                    long amount = (int) (color - (long) endTime * (int) (color / endTime));

                    currentAudioSegment.getReader().seekTo(startMs + amount);
                    currentSource.setAudioSource(currentAudioSegment.getReader());
                    currentSource.setVideoVolume(playlist.getVideoVolume());
                    currentAudioSegment.getReader().setVolume(playlist.getMusicVolume());
                    currentSource.applyAudioChanges();
                    audioSeekPending = false;
                    sourceNeedsReset = false;
                    audioOffset = color - amount;
                }
                if (null != currentAudioSegment&&(currentSource.getVideoVolume() != playlist.getVideoVolume() || currentAudioSegment.getReader().getVolume() != playlist.getMusicVolume())) {
                    currentSource.setVideoVolume(playlist.getVideoVolume());
                    currentAudioSegment.getReader().setVolume(playlist.getMusicVolume());
                    currentSource.applyAudioChanges();
                }
                played = true;
            }

            if (null != currentAudioSegment) {
                // Restarts the loop 200 ms before the clip's end: with audioOffset 20000 and a
                // 10000 ms clip, time 29900 gives 9900 > 9800, so the reader rewinds and
                // audioOffset becomes 29900.
                if (color - audioOffset > currentAudioSegment.getDuration() - 200) {
                    currentAudioSegment.getReader().seekTo(currentAudioSegment.getStartTime());
                    audioOffset = color;
                }
            }
            return played;
        }
    }

    /**
     * Returns 0 when no source is open; getSourceHeight does the same.
     */
    public int getSourceWidth(){
        if (currentSource != null){
            return currentSource.getWidth();
        }else {
            return 0;
        }
    }

    public int getSourceHeight(){
        if (currentSource != null){
            return currentSource.getHeight();
        }else {
            return 0;
        }
    }


    /**
     * Frees only the frame buffers and stops no threads; the render paths null-check these fields,
     * so frames are then not delivered.
     */
    public void release(){
        if (frameBitmap!=null&&!frameBitmap.isRecycled()){
            frameBitmap.recycle();
        }
        frameBitmap = null;
        rawFrame = null;
        framePlanes = null;
        frameBuffer = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Set before prepare, a true value makes prepare start playback at once.
     */
    @Override
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * The outgoing clip while a transition plays, otherwise null.
     */
    public MediaClip getNextSegment() {
        return nextSegment;
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }
}
