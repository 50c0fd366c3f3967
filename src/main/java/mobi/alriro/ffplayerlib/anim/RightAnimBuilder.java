/*
 * Mirror of the left pan: fixed zoom from clip length, Y offset at half the surplus, X moving from
 * a negative start to zero.
 */
package mobi.alriro.ffplayerlib.anim;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.clip.MediaClip;

public class RightAnimBuilder extends AnimBuilder {

	@Override
	public void apply(MediaClip videoClip) {
		double zoom=1 + AnimBuilder.ANIM_CROP_SCALE * ( videoClip.getDuration() / 1000.0 );
		float scale=(float)zoom;
		videoClip.setAnimScale(scale);
		float w = videoClip.getMediaSource().getAspectRatio();

		videoClip.setTranslateYOffset((scale-1.0f)/2);
		// Negative start, e.g. scale 1.1 with aspect 1.5 begins at -0.15 and rises to 0.
		ObjectAnimator animTransX =  ObjectAnimator.ofFloat(videoClip, "translateXCrop", -w*(scale-1.0f), 0);
		configureAnimator(animTransX,videoClip);
		animators.add(animTransX);
	}
}
