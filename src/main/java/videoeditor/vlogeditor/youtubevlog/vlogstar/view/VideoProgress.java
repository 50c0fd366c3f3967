/*
 * Draws a thin progress bar filled from the left edge up to position, measured in thousandths of
 * the view's width, and lets the user drag it. While a finger is down, a round thumb bitmap is
 * drawn at the end of the fill. Moves and releases convert the touch x back to thousandths,
 * redraw, and pass the value to the listener. setCanMove(false) sends touches to the default View
 * handling instead.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

/**
 * 视频滑动控制条
 *
 */

public class VideoProgress extends View{

    /**
     * Thumb image, decoded once at construction and drawn only while isShowBitmap is set.
     */
    private  Bitmap drawable;
    /**
     * Progress in thousandths of the width: 0 is the left edge, 1000 the right; touch input is not
     * clamped, so a drag past an edge gives a value outside that range.
     */
    private  int position = 0;
    private  int width = 0;
    private  int height = 0;
    private  int linearHeight = 2;
    private boolean isShowBitmap = false;

    private boolean isCanMove = true;

    public VideoProgress(Context context) {
        super(context);
        initView();
    }

    public VideoProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        drawable = getBitmap(R.mipmap.img_settings_round);
        linearHeight = DensityUtil.dp2px(getContext(),1.5f);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffd8d8d8);
    }

    //画控件上面图片的画笔
    private Paint paint;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Converts thousandths to pixels: width 500 and position 250 give x = 125. The bar is
        // linearHeight tall with its bottom on the vertical centre.
        int x = (int) (width/1000.0 *position);
        canvas.drawRect(0,height/2-linearHeight,x,height/2,paint);

        // The thumb is centred on x and on the middle of the bar, which lies linearHeight / 2
        // above the vertical centre.
        if(isShowBitmap)
             canvas.drawBitmap(drawable, x - drawable.getWidth() / 2, height/2 - drawable.getHeight()/2-linearHeight/2, paint);
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public  int getPosition() {
        return position;
    }

    public  void setPosition(int position) {
        this.position = position;
        this.invalidate();
    }


    /**
     * Decodes with inScaled off, so the bitmap keeps the resource file's pixel size instead of
     * being scaled to the screen density.
     */
    public Bitmap getBitmap(int id) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        TypedValue value = new TypedValue();
        getResources().getValue(id, value, true);
        opts.inTargetDensity = value.density;
        opts.inScaled = false;
        return BitmapFactory.decodeResource(getResources(), id, opts);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isCanMove )
            return super.onTouchEvent(event);

        // ACTION_DOWN returns true to claim the gesture, so MOVE and UP events keep arriving;
        // those cases update first and then fall through to the default View handling.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                isShowBitmap =true;
                if(listener!= null)
                    listener.onControlDown();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Inverse of the drawing formula: width 500 and touch x 125 give 125 / 0.5 = 250.
                position = (int) (event.getX()/(width/1000.0));
                invalidate();

                if(listener!= null)
                   listener.onControlMove(position);
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is handled like a release: the thumb hides and the last x is
            // reported as the final position.
            case MotionEvent.ACTION_CANCEL:
                isShowBitmap =false;
                position = (int) (event.getX()/(width/1000.0));
                invalidate();

                if(listener!= null)
                    listener.onControlUP(position);
                break;
        }
        return super.onTouchEvent(event);
    }

    private OnControlListener listener;

    //位置变化监听
    public interface   OnControlListener{
       public  void onControlDown();
       public  void onControlMove(int position);
       public  void onControlUP(int position);
    }

    public void setListener(OnControlListener listener) {
        this.listener = listener;
    }


    public boolean isCanMove() {
        return isCanMove;
    }

    public void setCanMove(boolean canMove) {
        isCanMove = canMove;
    }
}
