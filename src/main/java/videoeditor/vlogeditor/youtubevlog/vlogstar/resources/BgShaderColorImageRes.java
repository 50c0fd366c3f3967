/*
 * Draws a horizontal linear gradient of two or three colours into a new 10x10 bitmap on each call;
 * colorNum selects the number of stops.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.resources;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

public class BgShaderColorImageRes extends BgImageRes {
    private Paint paint = new Paint();
    private Shader mShader;
    /**
     * The colours stay 0, which is fully transparent, until their setters are called.
     */
    private int startColor;
    private int endColor;
    private int centerColor;
    protected int colorNum;

    public BgShaderColorImageRes() {

    }

    @Override
    public Bitmap getLocalImageBitmap() {
        // Only colorNum 3 uses the centre colour; any other value, including the default 0, draws
        // from start to end.
        if (colorNum==3){
            // With null positions the three stops are spread evenly: start at x=0, centre at x=5,
            // end at x=10.
            mShader=new LinearGradient(0, 15, 10, 15, new int[] {startColor, centerColor, endColor}, null, Shader.TileMode.REPEAT);// 一个材质打造一个线性梯度沿著一条线。
        }else {
            // The gradient period runs from x=0 to x=10, matching the 10-wide bitmap, so the
            // whole gradient shows: with two stops, the right edge is the end colour.
            mShader=new LinearGradient(0, 15, 10, 15, new int[] {startColor, endColor}, null, Shader.TileMode.REPEAT);
        }
         paint.setShader(mShader);
        Bitmap mBitmap = Bitmap.createBitmap(10,10,Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mBitmap);
        mCanvas.drawPaint(paint);
        return mBitmap;
    }

    /**
     * getColor and setColor read and write the stop-count selector colorNum, not an ARGB colour.
     */
    public int getColor() {
        return colorNum;
    }

    public void setColor(int color) {
        this.colorNum = color;

    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setCenterColor(int centerColor) {
        this.centerColor = centerColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

}
