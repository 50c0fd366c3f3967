/*
 * Zooms the crop in from 1.0 to 1 plus 0.05 per second of clip, e.g. 1.25 for a 5 s clip.
 */
package mobi.alriro.ffplayerlib.anim;

import android.animation.ObjectAnimator;

import mobi.alriro.ffplayerlib.clip.MediaClip;

public class ZoomBigAnimBuilder extends AnimBuilder {
	@Override
	public void apply(MediaClip videoClip) {
		double zoom=1 + ANIM_CROP_SCALE * ( videoClip.getDuration() / 1000.0 );
		ObjectAnimator animator =  ObjectAnimator.ofFloat(videoClip, "scaleCrop", 1.0f, (float)zoom);
		configureAnimator(animator,videoClip);
		animators.add(animator);
	}
}
