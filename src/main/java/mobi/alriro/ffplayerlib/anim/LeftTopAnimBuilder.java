/*
 * Pans a zoomed crop diagonally, moving both X and Y crop translations from their positive extreme
 * down to zero.
 */
package mobi.alriro.ffplayerlib.anim;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.clip.MediaClip;

public class LeftTopAnimBuilder extends AnimBuilder {

	@Override
	public void apply(MediaClip videoClip) {
		double zoom=1 + AnimBuilder.ANIM_CROP_SCALE * ( videoClip.getDuration() / 1000.0 );
		float scale=(float)zoom;
		videoClip.setAnimScale(scale);
		float w = videoClip.getMediaSource().getAspectRatio();

		ObjectAnimator animTransX =  ObjectAnimator.ofFloat(videoClip, "translateXCrop", w*(scale-1.0f), 0);
		configureAnimator(animTransX,videoClip);
		// Unlike X, Y is not multiplied by the aspect ratio, e.g. a 4 s clip gives scale 1.2, so Y
		// starts at 0.2 and X at 0.2w. Both animators share one configuration, so they stay in
		// step.
		ObjectAnimator animTransY =  ObjectAnimator.ofFloat(videoClip, "translateYCrop", (scale-1.0f), 0);
		configureAnimator(animTransY,videoClip);

		animators.add(animTransX);
		animators.add(animTransY);
	}
}
