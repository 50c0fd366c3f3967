/*
 * Gives each video clip in a sequence a zoom animation, alternating by sequence position: even
 * indices zoom in and odd indices zoom out.
 */
package mobi.alriro.ffplayerlib.anim;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.clip.VideoClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;

public class AnimApplier {
	public static void applyAnimations(ClipSequence ct) {
		for (int i = 0; i < ct.getClipCount(); i++) {
			MediaClip clip = ct.getClip(i);
			if (clip instanceof VideoClip) {
				AnimBuilder ab = null;
				// The index counts every clip, including non-video ones, so the alternation
				// follows sequence position and not video order.
				if (i % 2 == 0) {
					ab = new ZoomBigAnimBuilder();
				} else {
					ab = new ZoomMinAnimBuilder();
				}
				ab.apply(clip);
				clip.setAnimBuilder(ab);
			}
		}
	}
}
