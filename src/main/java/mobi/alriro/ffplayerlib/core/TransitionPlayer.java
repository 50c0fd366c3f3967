package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.part.PartChangeListener;

/**
 * Told by the player when a transition between two clips starts, moves on and ends.
 */
public interface TransitionPlayer extends PartChangeListener {
    /** The outgoing clip starts to blend into the current one. */
    void startTransition(Transition transition, MediaClip outgoing);

    /** ms into the transition. */
    void playTransition(long ms);

    void endTransition(Transition transition);
}
