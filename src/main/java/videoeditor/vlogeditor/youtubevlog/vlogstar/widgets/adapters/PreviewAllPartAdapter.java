package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.adapters;

import android.content.Context;

import mobi.alriro.ffplayerlib.clip.MediaClip;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.core.VideoGrabber;

/**
 * Thumbnail strip of the whole sequence: a blank lead-in of getLeftFillWidth() px, thumbCount
 * thumbnails spread evenly over the sequence's time (grabbed off the main thread, each from the clip
 * playing at that time), and a blank half screen, so that scroll offset 0 puts time 0 at the
 * screen centre and the strip can scroll to its end.
 */
public class PreviewAllPartAdapter extends PreviewAdapter {
    private final ClipSequence sequence;

    public PreviewAllPartAdapter(Context context, ClipSequence sequence) {
        super(context, null, null, 40);
        this.sequence = sequence;
        setThumbCount(8);
    }

    @Override
    public void setThumbCount(int count) {
        super.setThumbCount(Math.max(1, count));
    }

    /** The time (ms) at the middle of thumbnail i of count. */
    private long timeOf(int i, int count) {
        return Math.round(sequence.getDuration() * (i + 0.5) / count);
    }

    @Override
    protected MediaClip clipOf(int i, int count) {
        long time = timeOf(i, count);
        for (MediaClip clip : sequence.getClips()) {
            if (time < clip.getEndTime()) return clip;
        }
        return sequence.getClip(sequence.getClipCount() - 1);
    }

    @Override
    protected int frameOf(MediaClip clip, int i, int count) {
        double inClip = (timeOf(i, count) - clip.getStartTime()) / (double) Math.max(1, clip.getEndTime() - clip.getStartTime());
        return clip.getStartFrame() + (int) (clip.getFrameCount() * Math.min(inClip, 0.999));
    }

    @Override
    protected VideoGrabber grabberOf(MediaClip clip) {
        return clip.getSource() == null ? null : clip.getSource().getVideoGrabber();
    }

    /** Width of the blank lead-in before the thumbnails, px. */
    public int getLeftFillWidth() {
        return fillWidth;
    }
}
