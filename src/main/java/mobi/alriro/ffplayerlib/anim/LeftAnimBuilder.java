/*
 * Pans the crop horizontally at a fixed zoom that grows with clip length, with Y offset by half
 * the surplus scale.
 */
package mobi.alriro.ffplayerlib.anim;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.clip.MediaClip;

public class LeftAnimBuilder extends AnimBuilder {

	@Override
	public void apply(MediaClip videoClip) {
		double zoom=1 + AnimBuilder.ANIM_CROP_SCALE * ( videoClip.getDuration() / 1000.0 );
		float scale=(float)zoom;
		videoClip.setAnimScale(scale);
		float w = videoClip.getMediaSource().getAspectRatio();

		videoClip.setTranslateYOffset((scale-1.0f)/2);
		// X runs linearly from w*(scale-1) to 0, e.g. a 2 s clip gives scale 1.1, so aspect 1.5
		// starts at 0.15.
		ObjectAnimator animTransX =  ObjectAnimator.ofFloat(videoClip, "translateXCrop", w*(scale-1.0f), 0);
		configureAnimator(animTransX,videoClip);

		animators.add(animTransX);
	}
}
