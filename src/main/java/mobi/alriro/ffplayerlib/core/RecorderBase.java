package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import mobi.alriro.ffplayerlib.effect.Effect;
import mobi.alriro.ffplayerlib.player.FilterPlayer;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

/**
 * Base of the exporters. The subclass sets sequence and the output width/height, runs the encode
 * in start(callback), and advances elapsed (ms encoded so far); each frame it calls
 * updateOverlays() then drawOverlay(canvas) to put the project's stickers and watermark on top.
 */
public abstract class RecorderBase implements Recorder {
    protected ClipSequence sequence;
    protected int width;
    protected int height;
    protected double elapsed;
    protected Bitmap bitmap;
    protected FilterPlayer player;

    public abstract void start(RecordCallback callback);

    public abstract void stop();

    /** Teardown once audio and video are done. */
    public abstract void finish();

    @Override
    public void startRecord(RecordCallback callback) {
        start(callback);
    }

    @Override
    public void stopRecord() {
        stop();
    }

    /**
     * Registers the callback and starts the encode: the reverse dialog hands over its callback
     * this way and has no other call that starts the recorder.
     */
    public void setRecordCallback(RecordCallback callback) {
        startRecord(callback);
    }

    /** Moves the project's time-driven effects to elapsed. */
    protected void updateOverlays() {
        long ms = (long) elapsed;
        for (Effect effect : sequence.getEffects()) {
            if (effect.getStartTime() <= ms && ms <= effect.getEndTime()) {
                effect.updateAt(ms);
            }
        }
    }

    /**
     * Draws the stickers shown at elapsed, scaled from the preview canvas they were placed on to
     * the output size, then the watermark at the bottom right.
     */
    protected void drawOverlay(Canvas canvas) {
        long ms = (long) elapsed;
        for (VideoSticker sticker : sequence.getStickers()) {
            if (sticker.getStartTime() <= ms && ms <= sticker.getEndTime()
                    && sticker.getCanvasWidth() > 0 && sticker.getCanvasHeight() > 0) {
                canvas.save();
                canvas.scale(width / sticker.getCanvasWidth(), height / (float) sticker.getCanvasHeight());
                sticker.draw(canvas, ms);
                canvas.restore();
            }
        }
        Watermark watermark = sequence.getWatermark();
        if (watermark != null && watermark.getBitmap() != null) {
            Bitmap mark = watermark.getBitmap();
            float w = width * watermark.getWidthRatio();
            float h = w * mark.getHeight() / mark.getWidth();
            float right = width - width * watermark.getMarginXRatio();
            float bottom = height - height * watermark.getMarginYRatio();
            canvas.drawBitmap(mark, null, new RectF(right - w, bottom - h, right, bottom), null);
        }
    }
}
