package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.clip.MediaClip;

/**
 * Told when playback moves from one clip to the next.
 */
public interface PartChangeListener {
    /** previous is null for the first clip. */
    void onChange(MediaClip previous, MediaClip current);
}
