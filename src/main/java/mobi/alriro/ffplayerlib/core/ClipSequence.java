package mobi.alriro.ffplayerlib.core;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.clip.ClipParams;
import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.effect.Effect;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * The project: clips played one after another, music tracks (audio groups) placed on the
 * timeline, stickers, effects, touch animations, background, watermark and output settings.
 * Timeline lengths and frame numbers follow the clips live (a speed change shows at once); the
 * clips' places on the timeline and the transitions are brought up to date by updateVideoParts().
 * Lists are returned live.
 */
public class ClipSequence {
    /** Export log, null unless set. */
    public interface Logger {
        void log(String tag, String event, String detail);
    }

    public static Logger logger;

    /** Told when clips are added or removed. */
    public interface PartChangeListener {
        void onAddPart(ClipPart part);

        void onDelPart(ClipPart part);
    }

    private final List<MediaClip> clips = Collections.synchronizedList(new ArrayList<MediaClip>());
    private final List<ClipPart> imageParts = new ArrayList<>();
    private final List<ClipGroup> groups = Collections.synchronizedList(new ArrayList<ClipGroup>());
    private final List<VideoSticker> stickers = Collections.synchronizedList(new ArrayList<VideoSticker>());
    private final List<Effect> effects = Collections.synchronizedList(new ArrayList<Effect>());
    private final List<AbsTouchAnimPart> animParts = Collections.synchronizedList(new ArrayList<AbsTouchAnimPart>());
    private PartChangeListener partChangeListener;

    private float frameRate;
    private float aspectRatio;
    private long duration;
    private BackgroundRes background;
    private boolean backgroundMirror;
    private RotateType rotateType = RotateType.ROTATE_0;
    private Watermark watermark;
    private float videoVolume = 1f;
    private float musicVolume = 1f;
    private float speed = 1f;
    private boolean audioLooping;

    private MediaInfo videoDpi = MediaInfo.DPI_720;
    private int videoBitrate = MediaInfo.DPI_720.bitrate;
    private int videoQuality = 10;
    private int audioBitRate = 192000;
    private String outputName;
    private String outputPath;
    private VideoReverse.ReverseMode reverseMode = VideoReverse.ReverseMode.NONE;
    private VideoReverse.ReverseStatus reverseStatus = VideoReverse.ReverseStatus.NONE;
    private String reverseVideoPath;

    // ---- clips ----

    public void addClip(MediaClip clip) {
        clips.add(clip);
        clipAdded(clip);
    }

    public void addVideoPart(int index, MediaClip clip) {
        clips.add(index, clip);
        clipAdded(clip);
    }

    private void clipAdded(MediaClip clip) {
        clip.getSource().setVideoVolume(videoVolume);
        clip.getSource().setVolume(videoVolume);
        updateVideoParts();
        if (partChangeListener != null) {
            partChangeListener.onAddPart(clip);
        }
    }

    public void removeVideoPart(MediaClip clip) {
        clips.remove(clip);
        updateVideoParts();
        if (partChangeListener != null) {
            partChangeListener.onDelPart(clip);
        }
    }

    public MediaClip getClip(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    public MediaClip getVideoClip(int index) {
        return getClip(index);
    }

    public MediaClip getVideoPart(int index) {
        return getClip(index);
    }

    public List<MediaClip> getClips() {
        return clips;
    }

    public List<MediaClip> getVideoClips() {
        return clips;
    }

    public List<MediaClip> getMediaClips() {
        return clips;
    }

    public List<MediaClip> getParts() {
        return clips;
    }

    public List<MediaClip> getVideoParts() {
        return clips;
    }

    public int getClipCount() {
        return clips.size();
    }

    public int getVideoPartCount() {
        return clips.size();
    }

    public int getVideoPartSize() {
        return clips.size();
    }

    public int indexOf(MediaClip clip) {
        return clips.indexOf(clip);
    }

    public int indexOfVideoPart(MediaClip clip) {
        return clips.indexOf(clip);
    }

    /** Photo clips shown on the effect timeline besides the video clips. */
    public List<ClipPart> getImageParts() {
        return imageParts;
    }

    public int getImagePartCount() {
        return imageParts.size();
    }

    public void setPartChangeListener(PartChangeListener partChangeListener) {
        this.partChangeListener = partChangeListener;
    }

    /**
     * Fills unset frame rate and aspect ratio from the first clip's source and brings the
     * timeline up to date. Call after the clips are added.
     */
    public void prepare() {
        MediaClip first = getClip(0);
        if (first != null) {
            if (frameRate <= 0) {
                frameRate = first.getSource().getFrameRate();
            }
            if (aspectRatio <= 0) {
                aspectRatio = first.getSource().getVideoAspectRatio();
            }
        }
        updateVideoParts();
    }

    /**
     * After clips were added, removed, moved or re-timed: a transition stays only where the
     * previous clip's outgoing transition is the next clip's incoming one, and each clip gets its
     * place [start, end] ms on the timeline.
     */
    public void updateVideoParts() {
        synchronized (clips) {
            for (int i = 0; i < clips.size(); i++) {
                MediaClip clip = clips.get(i);
                MediaClip prev = i > 0 ? clips.get(i - 1) : null;
                if (prev == null || prev.getTransitionOut() != clip.getTransitionIn()) {
                    clip.setTransition(null);
                    if (prev != null) {
                        prev.setTransitionOut(null);
                    }
                }
            }
            MediaClip last = getClip(clips.size() - 1);
            if (last != null) {
                last.setTransitionOut(null);
            }
            double time = 0;
            for (MediaClip clip : clips) {
                clip.setStartTime(Math.round(time));
                time += clip.getDuration();
                clip.setEndTime(Math.round(time));
            }
        }
    }

    // ---- time and frames ----

    /** Total length in ms; the set duration while the clips have none. */
    public long getDuration() {
        double time = 0;
        synchronized (clips) {
            for (MediaClip clip : clips) {
                time += clip.getDuration();
            }
        }
        return time > 0 ? Math.round(time) : duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTotalTime() {
        return getDuration();
    }

    public long getLengthInTime() {
        return getDuration();
    }

    /** Total length in ms (the end the text animations fit into). */
    public long getFrameTime() {
        return getDuration();
    }

    /** Frames of all clips. */
    public int getTotalFrames() {
        int frames = 0;
        synchronized (clips) {
            for (MediaClip clip : clips) {
                frames += clip.getFrameCount();
            }
        }
        return frames;
    }

    public int getFrameCount() {
        return getTotalFrames();
    }

    public int getOffsetFrames() {
        return getTotalFrames();
    }

    /**
     * Frame number, counted over all clips, shown at ms. Each clip's frames last its own frame
     * duration; times past the end give the last frame.
     */
    public int timeToFrame(long ms) {
        int frames = 0;
        double start = 0;
        synchronized (clips) {
            for (MediaClip clip : clips) {
                double length = clip.getDuration();
                if (ms < start + length) {
                    return frames + (int) ((ms - start) / clip.getFrameDuration());
                }
                start += length;
                frames += clip.getFrameCount();
            }
        }
        return Math.max(frames - 1, 0);
    }

    public int getFrameIndex(long ms) {
        return timeToFrame(ms);
    }

    public int getFrameNumber(long ms) {
        return timeToFrame(ms);
    }

    /** ms as "m:ss". */
    public String formatTime(double ms) {
        long seconds = (long) (ms / 1000);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public float getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(float frameRate) {
        this.frameRate = frameRate;
    }

    // ---- transitions and look ----

    public boolean hasTransition() {
        synchronized (clips) {
            for (MediaClip clip : clips) {
                if (clip.getTransitionIn() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasTransitions() {
        return hasTransition();
    }

    /** The timeline handed back to MediaClip.setTransition(transition, timeline). */
    public ClipSequence getProjectTimeline() {
        return this;
    }

    public boolean hasVignette() {
        synchronized (clips) {
            for (MediaClip clip : clips) {
                if (clip.getClipParams().getVignette() != ClipParams.NEUTRAL) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when the clips decode into GL textures (GpuSource). */
    public boolean isTextureInput() {
        MediaClip first = getClip(0);
        return first != null && first.getSource() instanceof GpuSource;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public BackgroundRes getBackgroundRes() {
        return background;
    }

    public BackgroundRes getBackground() {
        return background;
    }

    public void setBackgroundRes(BackgroundRes background) {
        this.background = background;
    }

    public void setBackground(BackgroundRes background) {
        this.background = background;
    }

    public boolean isBackgroundMirror() {
        return backgroundMirror;
    }

    public void setBackgroundMirror(boolean backgroundMirror) {
        this.backgroundMirror = backgroundMirror;
    }

    public RotateType getRotateType() {
        return rotateType;
    }

    public void setRotateType(RotateType rotateType) {
        this.rotateType = rotateType;
    }

    public Watermark getWatermark() {
        return watermark;
    }

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
    }

    public List<VideoSticker> getStickers() {
        return stickers;
    }

    public List<Effect> getEffects() {
        return effects;
    }

    public List<AbsTouchAnimPart> getAnimParts() {
        return animParts;
    }

    // ---- audio ----

    public void addAudioPart(ClipGroup group) {
        groups.add(group);
    }

    public void removeAudioPart(int index) {
        groups.remove(index);
    }

    public List<ClipGroup> getClipGroups() {
        return groups;
    }

    public List<ClipGroup> getAudioGroups() {
        return groups;
    }

    public List<ClipGroup> getGroups() {
        return groups;
    }

    public ClipGroup getClipGroup(int index) {
        return index >= 0 && index < groups.size() ? groups.get(index) : null;
    }

    public ClipGroup getAudioGroup(int index) {
        return getClipGroup(index);
    }

    public ClipGroup getGroup(int index) {
        return getClipGroup(index);
    }

    public int getClipGroupCount() {
        return groups.size();
    }

    public int getAudioCount() {
        return groups.size();
    }

    public int getAudioPartCount() {
        return groups.size();
    }

    public int getAudioTrackCount() {
        return groups.size();
    }

    /** True: the first clip of group 0 loops for the whole video. */
    public boolean isAudioLooping() {
        return audioLooping;
    }

    public boolean isSingleGroup() {
        return audioLooping;
    }

    /** The clips' own sound is on (the timeline's mute button). */
    public boolean isAudioOpen() {
        return videoVolume > 0;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    /**
     * The clips' own sound, as the player applies it while playing; set on their sources at once so
     * that an export made without playing again has it too.
     */
    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
        synchronized (clips) {
            for (MediaClip clip : clips) {
                clip.getSource().setVideoVolume(videoVolume);
                clip.getSource().setVolume(videoVolume);
            }
        }
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    /** Music volume of the export. */
    public float getVolume() {
        return musicVolume;
    }

    /** Project speed; 0 exports without the clips' own sound. */
    public float getSpeed() {
        return speed;
    }

    // ---- output ----

    public MediaInfo getVideoDpi() {
        return videoDpi;
    }

    public MediaInfo getInfo() {
        return videoDpi;
    }

    public void setVideoResolution(MediaInfo videoDpi) {
        this.videoDpi = videoDpi;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
    }

    public int getAudioBitRate() {
        return audioBitRate;
    }

    public void setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
    }

    /** Bytes per pixel of the encoder's frame buffer (RGBA). */
    public int getChannels() {
        return 4;
    }

    /** Output path without extension; the recorder that writes it picks the extension. */
    public void setOutputName(String outputName) {
        this.outputName = outputName;
        outputPath = null;
    }

    public String getOutputName() {
        return outputName;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * The export file: set by the recorder, else the output name as .mp4, else a new file in the
     * app folder of the external storage (kept once made).
     */
    public String getOutputPath() {
        if (outputPath == null) {
            outputPath = outputName != null ? outputName + ".mp4" : newFile("VID_");
        }
        return outputPath;
    }

    private static String newFile(String prefix) {
        File dir = new File(Environment.getExternalStorageDirectory(), PlayerSettings.rootDirName);
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    public VideoReverse.ReverseMode getReverseMode() {
        return reverseMode;
    }

    public void setReverseMode(VideoReverse.ReverseMode reverseMode) {
        this.reverseMode = reverseMode;
    }

    public VideoReverse.ReverseStatus getReverseStatus() {
        return reverseStatus;
    }

    /** Starting a reverse export names a new file for it. */
    public void setReverseStatus(VideoReverse.ReverseStatus reverseStatus) {
        if (reverseStatus == VideoReverse.ReverseStatus.REVERSE && this.reverseStatus != reverseStatus) {
            reverseVideoPath = newFile("REV_");
        }
        this.reverseStatus = reverseStatus;
    }

    public String getReverseVideoPath() {
        return reverseVideoPath;
    }
}
