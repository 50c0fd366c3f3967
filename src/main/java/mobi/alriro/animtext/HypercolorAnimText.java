/*
 * Uses no animators. onDraw works out each char's colour from the time since startTime, then runs
 * the shared drawing.
 */
package mobi.alriro.animtext;

import android.graphics.Canvas;
import android.graphics.Color;

/**
 * "Color": every char cycles through the hues, a full turn each 2 s, neighbours 30 degrees apart.
 */
public class HypercolorAnimText extends AnimText {

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
    }

    @Override
    public long getStartAnimDuration() {
        return 0;
    }

    @Override
    public long getSuggestedTime() {
        // One full turn of the hue.
        return 2000;
    }

    @Override
    public void onDraw(Canvas canvas, long timestamp) {
        for (int i = 0; i < getCharSize(); i++) {
            // At 500 ms in, char 2 gets 500 * 360 / 2000 + 60 = 150 degrees. The % keeps the sign
            // of a negative elapsed time, and Math.abs on the next line makes it positive.
            float hue = ((timestamp - startTime) * 360f / 2000f + i * 30f) % 360f;
            getCharAnimFromIndex(i).setColor(Color.HSVToColor(new float[]{Math.abs(hue), 0.8f, 1f}));
        }
        // The colours are set before this call, so this frame draws them.
        super.onDraw(canvas, timestamp);
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }
}
