/*
 * Diagonal pan opposite to the left-top one: X and Y crop translations both start negative and
 * rise to zero at a fixed zoom.
 */
package mobi.alriro.ffplayerlib.anim;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.clip.MediaClip;

public class RightBottomAnimBuilder extends AnimBuilder {

	@Override
	public void apply(MediaClip videoClip) {
		double zoom=1 + AnimBuilder.ANIM_CROP_SCALE * ( videoClip.getDuration() / 1000.0 );
		float scale=(float)zoom;
		videoClip.setAnimScale(scale);
		float w = videoClip.getMediaSource().getAspectRatio();

		// 1-scale is below zero, e.g. a 3 s clip gives scale 1.15, so X starts at -0.15w. The Y
		// animator below is configured identically and starts at -0.15.
		ObjectAnimator animTransX =  ObjectAnimator.ofFloat(videoClip, "translateXCrop", w*(1.0f-scale), 0);
		configureAnimator(animTransX,videoClip);
		ObjectAnimator animTransY =  ObjectAnimator.ofFloat(videoClip, "translateYCrop", (1.0f-scale), 0);
		configureAnimator(animTransY,videoClip);

		animators.add(animTransX);
		animators.add(animTransY);
	}
}
