package mobi.alriro.ffplayerlib.clip;

import mobi.alriro.ffplayerlib.anim.AnimBuilder;
import mobi.alriro.ffplayerlib.core.ClipPart;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.MediaSource;
import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * A clip of the project: frames [startFrame, endFrame) of a source, played at speed. Each source
 * frame lasts 1000 / frameRate / speed ms, so the clip lasts frameCount times that. The incoming
 * transition blends the previous clip into the first getDuration() ms of this one; the outgoing
 * transition is the same instance held by the previous clip, which keeps playing from its
 * endFrame (getTransitionOffset()) meanwhile.
 */
public class MediaClip extends ClipPart implements Cloneable {
    private MediaSource source;
    private int startFrame;
    private int endFrame;
    private float speed = 1f;
    private Transition transitionIn;
    private Transition transitionOut;
    private ClipParams params = new ClipParams(this);
    private AnimBuilder animBuilder;
    private boolean tagged;

    // placement on the canvas
    private float locationX;
    private float locationY;
    private float locationScale = 1f;
    private float locationRotate;
    private float locationWidthScale = 1f;
    private float locationHeightScale = 1f;
    private float validWidthScale = 1f;
    private float validHeightScale = 1f;
    private int rotate;
    private boolean mirror;
    private boolean flip;
    private float rotateX;
    private float rotateY;
    private float rotateZ;
    private float scale = 1f;

    // photo motion, driven by the AnimBuilder's animators (see getCropLeft)
    private float animScale = 1f;
    private float scaleCrop = 1f;
    private float translateXCrop;
    private float translateYCrop;
    private float translateYOffset;

    public MediaClip(MediaSource source, int startFrame, int endFrame) {
        this.source = source;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    // ---- source ----

    public MediaSource getSource() {
        return source;
    }

    public MediaSource getMediaSource() {
        return source;
    }

    public MediaSource getVideoSource() {
        return source;
    }

    public void setMediaSource(MediaSource source) {
        this.source = source;
    }

    public int getSourceWidth() {
        return source.getWidth();
    }

    public int getSourceHeight() {
        return source.getHeight();
    }

    public int getWidth() {
        return source.getWidth();
    }

    public int getHeight() {
        return source.getHeight();
    }

    public float getFrameRate() {
        return source.getFrameRate();
    }

    // ---- frames and time ----

    public int getStartFrame() {
        return startFrame;
    }

    public int getStartFrameIndex() {
        return startFrame;
    }

    public int getStart() {
        return startFrame;
    }

    public int getSourceOffset() {
        return startFrame;
    }

    /** First source frame after the clip. */
    public int getEndFrame() {
        return endFrame;
    }

    public int getFrameCount() {
        return endFrame - startFrame;
    }

    public int getFrameLength() {
        return getFrameCount();
    }

    public float getTotalFrames() {
        return getFrameCount();
    }

    public float getLength() {
        return getFrameCount();
    }

    /** True when the source frame lies in this clip. */
    public boolean containsFrame(int frame) {
        return startFrame <= frame && frame < endFrame;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAudioSpeed() {
        return speed;
    }

    /** ms one source frame lasts at the clip speed. */
    public double getFrameDuration() {
        return 1000.0 / source.getFrameRate() / speed;
    }

    public double getFrameTime() {
        return getFrameDuration();
    }

    public double getTimeScale() {
        return getFrameDuration();
    }

    /** Length in ms at the clip speed. */
    public double getDuration() {
        return getFrameCount() * getFrameDuration();
    }

    public double getLengthInTime() {
        return getDuration();
    }

    /**
     * Cuts the clip at frame (counted from its start): this clip keeps the frames before it and
     * its incoming transition, the returned copy gets the rest and the outgoing transition. Null
     * when frame is not inside the clip.
     */
    public MediaClip split(int frame) {
        if (frame <= 0 || frame >= getFrameCount()) {
            return null;
        }
        MediaClip second = copy();
        second.startFrame = startFrame + frame;
        second.transitionIn = null;
        endFrame = startFrame + frame;
        transitionOut = null;
        return second;
    }

    /**
     * An independent copy on the same source, with its own adjust values. The photo motion is not
     * copied: its animators drive this clip.
     */
    public MediaClip copy() {
        try {
            MediaClip clip = (MediaClip) clone();
            clip.params = params.copyFor(clip);
            clip.animBuilder = null;
            return clip;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- transitions ----

    /** Sets the incoming transition (null removes it). */
    public void setTransition(Transition transition) {
        transitionIn = transition;
    }

    /**
     * Sets the outgoing transition (null removes it), then lets the timeline drop transitions
     * that no longer join two neighbouring clips.
     */
    public void setTransition(Transition transition, ClipSequence timeline) {
        transitionOut = transition;
        timeline.updateVideoParts();
    }

    /** Sets the outgoing transition alone. */
    public void setTransitionOut(Transition transition) {
        transitionOut = transition;
    }

    public Transition getTransition() {
        return transitionIn;
    }

    public Transition getTransitionIn() {
        return transitionIn;
    }

    public Transition getHeadTransition() {
        return transitionIn;
    }

    public Transition getPrevTransition() {
        return transitionOut;
    }

    public Transition getTransitionOut() {
        return transitionOut;
    }

    public Transition getEndTransition() {
        return transitionOut;
    }

    /** Source frame this clip continues from while it blends into the next clip. */
    public int getTransitionOffset() {
        return endFrame;
    }

    // ---- look ----

    public ClipParams getClipParams() {
        return params;
    }

    public ClipParams getParams() {
        return params;
    }

    public ClipParams getFilterInfo() {
        return params;
    }

    public ClipParams getFilter() {
        return params;
    }

    public boolean hasFilter() {
        return params.hasColourFilter();
    }

    /** The clip's filter: colour filter and adjust filters (ClipParams.getFilter()). */
    public GPUImageFilter getFilterA() {
        return params.getFilter();
    }

    /** No second filter stage per clip. */
    public GPUImageFilter getFilterB() {
        return null;
    }

    /** No third filter stage per clip. */
    public GPUImageFilter getFilterC() {
        return null;
    }

    /*
     * The adjust values as shader parameters. getFilterA() already applies them; these tell the
     * renderer the same values as numbers.
     */

    private static float offset(int value) {
        return (value - ClipParams.NEUTRAL) / (float) ClipParams.NEUTRAL;
    }

    /** Added to the colour, -0.5..0.5. */
    public float getBrightness() {
        return offset(params.getBrightness()) / 2;
    }

    /** Contrast factor, 0.5..1.5. */
    public float getContrast() {
        return 1 + offset(params.getContrast()) / 2;
    }

    /** Saturation factor, 0..2. */
    public float getSaturation() {
        return 1 + offset(params.getSaturation());
    }

    /** Hue shift in degrees; there is no hue control. */
    public float getHue() {
        return 0f;
    }

    /** -2..2. */
    public float getSharpness() {
        return offset(params.getSharpen()) * 2;
    }

    /** Vignette strength, -1..1 (negative lightens the edges). */
    public float getVignette() {
        return offset(params.getVignette());
    }

    /** Exposure, +-1 stop, as a colour factor. */
    private float exposureFactor() {
        return (float) Math.pow(2, offset(params.getExposure()));
    }

    /** Colour multipliers: exposure on all three, white balance warms (red) or cools (blue). */
    public float getTintR() {
        return exposureFactor() * (1 + offset(params.getWhiteBalance()) * 0.2f);
    }

    public float getTintG() {
        return exposureFactor();
    }

    public float getTintB() {
        return exposureFactor() * (1 - offset(params.getWhiteBalance()) * 0.2f);
    }

    public float getTintA() {
        return 1f;
    }

    // ---- placement ----

    public float getLocationX() {
        return locationX;
    }

    public float getLocationY() {
        return locationY;
    }

    public float getLocationScale() {
        return locationScale;
    }

    public float getLocationRotate() {
        return locationRotate;
    }

    public float getLocationWidthScale() {
        return locationWidthScale;
    }

    public float getLocationHeightScale() {
        return locationHeightScale;
    }

    public float getValidWidthScale() {
        return validWidthScale;
    }

    public float getValidHeightScale() {
        return validHeightScale;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public float getRotateX() {
        return rotateX;
    }

    public float getRotateY() {
        return rotateY;
    }

    public float getRotateZ() {
        return rotateZ;
    }

    public float getScale() {
        return scale;
    }

    public void setRotateX(float rotateX) {
        this.rotateX = rotateX;
    }

    public void setRotateY(float rotateY) {
        this.rotateY = rotateY;
    }

    public void setRotateZ(float rotateZ) {
        this.rotateZ = rotateZ;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /*
     * Crop window of the source, as fractions: the photo motion zooms by animScale * scaleCrop
     * and shifts the zoomed frame by the translations. These are in units of half the frame height
     * (x also times the aspect ratio), so a shift of (zoom - 1) in either direction brings an edge
     * of the zoomed frame to the window edge.
     */

    private float zoom() {
        return animScale * scaleCrop;
    }

    public float getCropLeft() {
        float s = zoom();
        return (s - 1) / (2 * s) - translateXCrop / (2 * s * source.getAspectRatio());
    }

    public float getCropRight() {
        return getCropLeft() + 1 / zoom();
    }

    public float getCropTop() {
        float s = zoom();
        return (s - 1) / (2 * s) - (translateYOffset + translateYCrop) / (2 * s);
    }

    public float getCropBottom() {
        return getCropTop() + 1 / zoom();
    }

    public void setAnimScale(float animScale) {
        this.animScale = animScale;
    }

    public void setScaleCrop(float scaleCrop) {
        this.scaleCrop = scaleCrop;
    }

    public void setTranslateXCrop(float translateXCrop) {
        this.translateXCrop = translateXCrop;
    }

    public void setTranslateYCrop(float translateYCrop) {
        this.translateYCrop = translateYCrop;
    }

    public void setTranslateYOffset(float translateYOffset) {
        this.translateYOffset = translateYOffset;
    }

    // ---- photo motion ----

    public void setAnimBuilder(AnimBuilder animBuilder) {
        this.animBuilder = animBuilder;
    }

    public AnimBuilder getPhotoAnim() {
        return animBuilder;
    }

    public boolean hasPhotoAnim() {
        return animBuilder != null;
    }

    public boolean hasAnimations() {
        return animBuilder != null;
    }

    /** Moves the photo motion to ms into the clip. */
    public void updateAnimations(long ms) {
        animBuilder.seekTo(ms);
    }

    public boolean isSeekable() {
        return hasAnimations();
    }

    public void seekPosition(long ms) {
        updateAnimations(ms);
    }

    // ---- tag ----

    public boolean isTagged() {
        return tagged;
    }

    public boolean isTagVisible() {
        return tagged;
    }

    public void setTagged(boolean tagged) {
        this.tagged = tagged;
    }
}
