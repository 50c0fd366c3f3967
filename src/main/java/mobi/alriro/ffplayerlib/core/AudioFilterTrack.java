package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.effect.Effect;

/**
 * An effect on the project audio. The exporter marks it as recording while an export runs.
 */
public class AudioFilterTrack extends Effect {
    private boolean recording;

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isRecording() {
        return recording;
    }
}
