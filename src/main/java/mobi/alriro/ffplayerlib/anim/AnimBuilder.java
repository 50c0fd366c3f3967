/*
 * Base for clip animations. Each subclass's apply builds ValueAnimators that drive crop properties
 * of a MediaClip and adds them to the shared animators list. Playback position is pushed in
 * through seekTo rather than by running the animators. The static helpers map between builder
 * classes and VideoAnimBuilderType values, so a stored choice can be rebuilt.
 */
package mobi.alriro.ffplayerlib.anim;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;

public abstract class AnimBuilder {
	protected List<ValueAnimator> animators = new ArrayList<>();


	/**
	 * Moves each animator to ms measured from its own start delay. Animators whose delay has not
	 * been reached yet are left unchanged, and any exception is printed and swallowed.
	 */
	public synchronized void seekTo(long ms) {
		if (animators == null) return;
		try {
			for (ValueAnimator va : animators) {
				if (ms >= va.getStartDelay()) {
					va.setCurrentPlayTime(ms - va.getStartDelay());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any type without a case, such as NONE, yields null. For the six builder classes,
	 * createBuilder(typeOf(c)) gives back a builder of class c.
	 */
	public static AnimBuilder createBuilder(VideoAnimBuilderType type) {
		AnimBuilder ab = null;
		switch (type) {
			case LEFT:
				ab = new LeftAnimBuilder();
				break;
			case RIGHT:
				ab = new RightAnimBuilder();
				break;
			case LEFT_TOP:
				ab = new LeftTopAnimBuilder();
				break;
			case RIGHT_BOTTOM:
				ab = new RightBottomAnimBuilder();
				break;
			case ZOOM_BIG:
				ab = new ZoomBigAnimBuilder();
				break;
			case ZOOM_MIN:
				ab = new ZoomMinAnimBuilder();
				break;
			default:
				break;
		}
		return ab;
	}

	/**
	 * The check compares exact classes, so a subclass of one of these builders maps to NONE.
	 */
	public static VideoAnimBuilderType typeOf(Class<? extends AnimBuilder> clazz){
		VideoAnimBuilderType type=VideoAnimBuilderType.NONE;
		if(clazz==LeftAnimBuilder.class){
			type=VideoAnimBuilderType.LEFT;
		}else if(clazz==RightAnimBuilder.class){
			type=VideoAnimBuilderType.RIGHT;
		}else if(clazz==LeftTopAnimBuilder.class){
			type=VideoAnimBuilderType.LEFT_TOP;
		}else if(clazz==RightBottomAnimBuilder.class){
			type=VideoAnimBuilderType.RIGHT_BOTTOM;
		}else if(clazz==ZoomBigAnimBuilder.class){
			type=VideoAnimBuilderType.ZOOM_BIG;
		}else if(clazz==ZoomMinAnimBuilder.class){
			type=VideoAnimBuilderType.ZOOM_MIN;
		}
		return type;
	}

	public abstract void apply(MediaClip clip);

	protected void configureAnimator(ValueAnimator animator, MediaClip clip) {
		// The length is the clip duration plus CLIP_ANIM_TIME, e.g. 3000 gives 3100. A total that
		// is not positive leaves the animator unconfigured.
		double duration=(double)clip.getDuration()+CLIP_ANIM_TIME;
		if(duration>0){
			animator.setDuration((long) duration);
			animator.setInterpolator(new LinearInterpolator());
			animator.setRepeatMode(ValueAnimator.RESTART);
			animator.setRepeatCount(ValueAnimator.INFINITE);
		}
	}

	protected static final int CLIP_ANIM_TIME=100;

	/**
	 * Zoom added per second of clip, so a 4 s clip reaches scale 1.2.
	 */
	protected static final float ANIM_CROP_SCALE = 0.05f;
}
