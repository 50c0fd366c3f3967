package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * A drawn (not bitmap) sprite: a white rectangle of width x height at x/y with the image's alpha,
 * used as a flash.
 */
public class CanvasAnimImage extends AnimImage {
    private int width;
    private int height;

    public CanvasAnimImage(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAlpha(getAlpha());
        canvas.drawRect(getX(), getY(), getX() + width, getY() + height, paint);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
