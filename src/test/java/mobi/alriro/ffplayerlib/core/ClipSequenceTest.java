/*
 * Tests the clip model without opening any media: every MediaClip wraps a source that reports 25
 * fps, so a frame lasts 40 ms at speed 1 and frame counts turn straight into milliseconds. The
 * tests check clip and sequence lengths under speed changes, volume passed to clips added later,
 * mapping a project time to a frame across clips of different speed, splitting a clip, and how
 * transitions attach to neighbouring clips.
 */
package mobi.alriro.ffplayerlib.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.alriro.ffplayerlib.clip.MediaClip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClipSequenceTest {

    /** A 25 fps source (40 ms a frame) that opens no file. */
    private static MediaSource source() {
        // Only getFrameRate is overridden; the clip arithmetic below needs nothing else from the
        // source.
        return new MediaSource() {
            @Override
            public float getFrameRate() {
                return 25f;
            }
        };
    }

    @Test
    public void trimmedAndSpeedChangedLength() {
        // Frames 50 up to 150 make 100 frames, 4000 ms at 40 ms each; at speed 2 a frame takes 20
        // ms, which halves the clip to 2000 ms.
        MediaClip clip = new MediaClip(source(), 50, 150);
        assertEquals(100, clip.getFrameCount());
        assertEquals(4000.0, clip.getDuration(), 1e-6);
        clip.setSpeed(2f);
        assertEquals(20.0, clip.getFrameDuration(), 1e-6);
        assertEquals(2000.0, clip.getDuration(), 1e-6);

        ClipSequence seq = new ClipSequence();
        seq.addClip(clip);
        seq.addClip(new MediaClip(source(), 0, 50));
        // 2000 ms for the sped-up clip plus 50 × 40 = 2000 ms for the second clip.
        assertEquals(4000, seq.getDuration());
        clip.setSpeed(0.5f);
        // At speed 0.5 the first clip becomes 100 × 80 = 8000 ms, plus 2000, so the sequence reads
        // speed when asked; the frame count, 100 + 50, ignores speed.
        assertEquals(10000, seq.getDuration());
        assertEquals(150, seq.getTotalFrames());
    }

    @Test
    public void clipAddedAfterMuteIsMuted() {
        ClipSequence seq = new ClipSequence();
        seq.addClip(new MediaClip(source(), 0, 50));
        // Muting happens before the second clip exists, so addClip must pass the zero volume on to
        // it.
        seq.setVideoVolume(0f);
        MediaClip added = new MediaClip(source(), 0, 50);
        seq.addClip(added);
        assertEquals(0f, added.getSource().getVideoVolume(), 0f);
        assertEquals(0f, added.getSource().getVolume(), 0f);
    }

    @Test
    public void msToFrameFollowsEachClipsSpeed() {
        ClipSequence seq = new ClipSequence();
        seq.addClip(new MediaClip(source(), 0, 100));
        MediaClip fast = new MediaClip(source(), 300, 400);
        fast.setSpeed(2f);
        seq.addClip(fast);
        // The first clip is 100 × 40 ms, so 3999 ms is frame 99 and 4000 begins the fast clip,
        // where a frame lasts 20 ms: 4019 is still frame 100 and 4020 is 101. 60000 lies past the
        // 200-frame end and clamps to 199.
        assertEquals(0, seq.timeToFrame(0));
        assertEquals(99, seq.timeToFrame(3999));
        assertEquals(100, seq.timeToFrame(4000));
        assertEquals(100, seq.timeToFrame(4019));
        assertEquals(101, seq.timeToFrame(4020));
        assertEquals(199, seq.timeToFrame(60000));
        // containsFrame works in source frame numbers, 300 to 399, with the end excluded.
        assertTrue(fast.containsFrame(300 + 99) && !fast.containsFrame(400));
    }

    @Test
    public void splitKeepsFramesAndTransitions() {
        ClipSequence seq = new ClipSequence();
        MediaClip a = new MediaClip(source(), 0, 100);
        MediaClip b = new MediaClip(source(), 100, 300);
        MediaClip c = new MediaClip(source(), 0, 50);
        seq.addClip(a);
        seq.addClip(b);
        seq.addClip(c);
        Transition in = link(seq, a, b);
        Transition out = link(seq, b, c);
        // At speed 2, b's 200 frames last 4000 ms.
        b.setSpeed(2f);

        // Offsets 0 and 200 fall on b's two ends and would leave one side empty, so neither
        // splits.
        assertNull(b.split(0));
        assertNull(b.split(200));
        // Splitting 80 frames in leaves b with 100–180 and gives the new clip 180–300 and b's
        // speed; b keeps its incoming transition while the outgoing one moves to the new clip.
        MediaClip second = b.split(80);
        seq.addVideoPart(seq.indexOf(b) + 1, second);

        assertEquals(100, b.getStartFrame());
        assertEquals(180, b.getEndFrame());
        assertEquals(180, second.getStartFrame());
        assertEquals(300, second.getEndFrame());
        assertEquals(2f, second.getSpeed(), 0f);
        assertSame(in, b.getTransitionIn());
        assertNull(b.getTransitionOut());
        assertNull(second.getTransitionIn());
        assertSame(out, second.getTransitionOut());
        assertSame(out, c.getTransitionIn());
        // a 4000 + b 80 × 20 = 1600 + second 120 × 20 = 2400 + c 50 × 40 = 2000 gives 10000, and
        // the new clip starts after a and b at 5600.
        assertEquals(4000 + 4000 + 2000, seq.getDuration());
        assertEquals(4000 + 1600, second.getStartTime());
    }

    @Test
    public void transitionJoinsNeighboursOnly() {
        ClipSequence seq = new ClipSequence();
        MediaClip a = new MediaClip(source(), 0, 100);
        MediaClip b = new MediaClip(source(), 0, 100);
        seq.addClip(a);
        seq.addClip(b);
        assertTrue(!seq.hasTransition());

        Transition t = link(seq, a, b);
        assertTrue(seq.hasTransition());
        assertSame(t, a.getPrevTransition());
        // The transition's start time equals its duration, and a's offset is 100, the same as its
        // frame count.
        assertSame(t, b.getHeadTransition());
        assertEquals(t.getDuration(), t.getStartTime());
        assertEquals(100, a.getTransitionOffset());

        // Reordering breaks the pair: neither side keeps it.
        seq.getClips().remove(a);
        seq.getClips().add(a);
        // updateVideoParts re-checks which clips are adjacent after the list has been edited
        // directly.
        seq.updateVideoParts();
        assertNull(a.getTransitionOut());
        assertNull(b.getTransitionIn());
        assertTrue(!seq.hasTransition());

        // Removing the incoming clip drops the previous clip's outgoing transition.
        link(seq, b, a);
        // Removing a must also clear b's outgoing side.
        seq.removeVideoPart(a);
        assertNull(b.getTransitionOut());
    }

    /** What the transitions view does: one instance on both clips. */
    private static Transition link(ClipSequence seq, MediaClip prev, MediaClip next) {
        // next receives the transition first, then prev with the project timeline, so both clips
        // hold the same instance.
        Transition t = new Transition(Transition.TransType.FADE);
        next.setTransition(t);
        prev.setTransition(t, seq.getProjectTimeline());
        return t;
    }
}
