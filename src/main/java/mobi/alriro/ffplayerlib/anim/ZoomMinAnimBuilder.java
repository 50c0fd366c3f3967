/*
 * Zooms out: scaleCrop runs from 1 plus 0.05 per second of clip down to 1.0, so a 2 s clip starts
 * at 1.1.
 */
package mobi.alriro.ffplayerlib.anim;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.clip.MediaClip;

public class ZoomMinAnimBuilder extends AnimBuilder {

	@Override
	public void apply(MediaClip videoClip) {
		double zoom=1 + AnimBuilder.ANIM_CROP_SCALE * ( videoClip.getDuration() / 1000.0 );
		ObjectAnimator animator =  ObjectAnimator.ofFloat(videoClip, "scaleCrop",(float)zoom, 1.0f);
		configureAnimator(animator,videoClip);
		animators.add(animator);
	}
}
