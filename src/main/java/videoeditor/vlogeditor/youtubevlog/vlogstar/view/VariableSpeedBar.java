/*
 * Draws a horizontal speed scale of 21 ticks centred in the view, labels ticks 0, 5, 10, 15 and 20
 * as 1/4x to 4x, and draws a blue indicator shifted from centre by deviation. Dragging moves
 * deviation within ten tick spacings either side of centre. Lifting the finger snaps deviation to
 * a tick, derives selectIndex from it, redraws and reports a speed to the listener. setSpeed goes
 * the other way, turning a speed into selectIndex and deviation without notifying the listener.
 * Both paths keep deviation equal to (selectIndex - 10) * spacing, which puts the indicator
 * exactly on the selected tick.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class VariableSpeedBar extends View {

    /**
     * Shared by every drawing step; each step sets the colour, stroke width or text size it needs
     * before it draws.
     */
    private Paint paint;

    private int width;
    private int height;

    /**
     * Horizontal and vertical centre of the view; tick 10 and a zero deviation sit on centerWidth.
     */
    private int centerWidth;
    private int centerHeight;

    private  int indicatorColor = 0xff4A90E2;
    private  int indicatorWidth = 3;
    private  int indicatorHeight = 60;
    private RectF indicatorRectf;

    private int scaleColor = 0xff666666;
    private int scaleWidth = 3;
    private int scaleHeight = 20;

    private int scaleKeyColor = 0xffffffff;
    private int scaleKeyWidth = 3;
    private int scaleKeyHeight = 40;

    private int textSpacing = 60;
    private int spacing = 30;
    /**
     * Indicator offset in pixels from centerWidth, held within plus or minus 10 * spacing;
     * multiples of spacing land exactly on ticks.
     */
    private int deviation = 0;
    private int textSize = 18;
    private int textColor = 0xff666666;
    private int textSelectColor = 0xffFFFFFF;

    /**
     * Selected tick from 0 to 20; 10 is the 1x tick and is selected at start.
     */
    private int selectIndex = 10;

    private float downX = 0;

    private OnVaribleSpeedListenter listenter;

    public VariableSpeedBar(Context context) {
        super(context);
        initView(null);
    }

    public VariableSpeedBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public VariableSpeedBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VariableSpeedBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    /**
     * Replaces the pixel defaults in the field initialisers with density-scaled sizes, so those
     * defaults only hold until construction finishes.
     */
    private void initView(AttributeSet attrs) {
        indicatorWidth = DensityUtil.dp2px(getContext(),3);
        indicatorHeight = DensityUtil.dp2px(getContext(),30);

        scaleWidth = DensityUtil.dp2px(getContext(),1);
        scaleHeight = DensityUtil.dp2px(getContext(),5);

        scaleKeyWidth = DensityUtil.dp2px(getContext(),1);
        scaleKeyHeight = DensityUtil.dp2px(getContext(),8);
        textSize =  DensityUtil.sp2px(getContext(),8);

        spacing = DensityUtil.dp2px(getContext(),10);
        textSpacing = DensityUtil.dp2px(getContext(),20);
        paint = new Paint();
        paint.setARGB(255, 255, 255, 255);
        paint.setStyle(Paint.Style.FILL);
        indicatorRectf = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int can = 21;

        for (int i = 0; i < can; i++) {
            // lineWidth spans 22 spacings and currentStartX is 11 spacings left of centre, so tick
            // i lands at centerWidth + (i - 10) * spacing; with spacing 30, tick 0 is 300 px left
            // of centre and tick 20 is 300 px right, matching the deviation limits.
            int lineWidth = spacing * (can + 1);
            int currentStartX = centerWidth - lineWidth / 2;
            // Every fifth tick is a key tick: longer, brighter, and labelled above the centre
            // line.
            if(i == 0 || i == 5 || i == 10 || i == 15|| i == 20){
                paint.setColor(scaleKeyColor);   //设置画笔颜色
                paint.setStrokeWidth(scaleKeyWidth);
                canvas.drawLine(currentStartX + spacing * (i + 1), centerHeight - scaleKeyHeight, currentStartX + spacing * (i + 1), centerHeight + scaleKeyHeight, paint);
                // The text size must be set before getTextWidth, which measures with this same
                // paint.
                paint.setTextSize(textSize);
                paint.setColor(textColor);
                int textWidth ;

                if( i == 5){
                    // Each label uses the plain text colour unless its tick is selectIndex.
                    if(selectIndex == 5){
                        paint.setColor(textSelectColor);
                    }
                    textWidth = getTextWidth("1/2x");
                    // Subtracting half the measured width centres the label over its tick; its
                    // baseline sits textSpacing above the vertical centre.
                    canvas.drawText("1/2x", currentStartX +spacing * (i + 1)- textWidth/2, centerHeight - textSpacing, paint);
                }
                else if( i == 15){
                    if(selectIndex == 15){
                        paint.setColor(textSelectColor);
                    }
                    textWidth = getTextWidth("2x");
                    canvas.drawText("2x", currentStartX +spacing * (i + 1)- textWidth/2, centerHeight - textSpacing, paint);
                }
                else if( i == 10){
                    if(selectIndex == 10){
                        paint.setColor(textSelectColor);
                    }
                    textWidth = getTextWidth("1x");
                    canvas.drawText("1x", currentStartX +spacing * (i + 1)- textWidth/2, centerHeight - textSpacing, paint);
                }
                else if( i == 20){
                    if(selectIndex == 20){
                        paint.setColor(textSelectColor);
                    }
                    textWidth = getTextWidth("4x");
                    canvas.drawText("4x", currentStartX +spacing * (i + 1)- textWidth/2, centerHeight - textSpacing, paint);
                }
                else if( i == 0){
                    if(selectIndex == 0){
                        paint.setColor(textSelectColor);
                    }
                    textWidth = getTextWidth("1/4x");
                    canvas.drawText("1/4x", currentStartX +spacing * (i + 1)- textWidth/2, centerHeight - textSpacing, paint);
                }


            }
            else{
                paint.setColor(scaleColor);   //设置画笔颜色
                paint.setStrokeWidth(scaleWidth);
                canvas.drawLine(currentStartX + spacing * (i + 1), centerHeight - scaleHeight, currentStartX + spacing * (i + 1), centerHeight + scaleHeight, paint);
            }

        }

        //draw Indicator
        paint.setColor(indicatorColor);   //设置画笔颜色
        paint.setStrokeWidth(indicatorWidth);

        // A rounded bar indicatorWidth wide and indicatorHeight tall, centred vertically and
        // shifted by deviation, so it follows the finger while dragging and rests on a tick after
        // release.
        indicatorRectf.set(centerWidth - indicatorWidth / 2f + deviation, centerHeight - indicatorHeight / 2f, centerWidth + indicatorWidth / 2f + deviation, centerHeight + indicatorHeight / 2f);
        canvas.drawRoundRect(indicatorRectf, indicatorWidth, indicatorWidth, paint);
    }

    /**
     * Returns the pixel width of the text's bounds at the paint's current text size.
     */
    private int getTextWidth(String content) {
        Rect rect = new Rect();
        paint.getTextBounds(content,0,content.length(),rect);
        return rect.width();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
        }
        else if(event.getAction() == MotionEvent.ACTION_MOVE){
            // The offset is the finger's x minus half the screen width, not half the view's width.
            deviation = (int) (event.getX() - DensityUtil.getScreenWidth(getContext())/2);
            // Pins the offset to the end ticks: with spacing 30, a finger 410 px right of centre
            // gives 300.
            if(deviation > spacing*10 || deviation < -(spacing*10)){
                if(deviation >=spacing*10)
                    deviation =spacing*10;
                else if(deviation <= -(spacing*10))
                    deviation = -(spacing*10);
            }
            invalidate();
        }
        else if(event.getAction() == MotionEvent.ACTION_UP){
            // Snaps to the nearest tick. With spacing 30 and deviation 47, the remainder 17 is
            // over 15, so it becomes 60. Java's % takes the sign of deviation, so negative offsets
            // move one tick further out when the remainder is below -spacing / 2.
            if(deviation%spacing != 0){
                if(deviation%spacing > spacing/2){
                    deviation = (deviation/spacing +1)*spacing;
                }
                else if(deviation%spacing < -spacing/2){
                    deviation = (deviation/spacing -1)*spacing;
                }
                else{
                    deviation = (deviation/spacing )*spacing;
                }
            }
            // Maps the snapped offset to a tick: with spacing 30, deviation -300 gives 20 - 600 /
            // 30 = 0, deviation 0 gives 10, and deviation 300 gives 20.
            selectIndex = 20 - Math.abs(deviation-spacing*10)/spacing;
            Log.e("tag"," selectIndex="+selectIndex);
            invalidate();

            if(listenter!= null){
                // Each group of five ticks steps evenly between the labelled speeds, by 0.05 up to
                // 0.5, then by 0.1, 0.2 and 0.4; index 3 gives 0.25 + 3 * 0.05 = 0.4 and index 12
                // gives 1 + 2 * 0.2 = 1.4.
                if(selectIndex <=5){
                    listenter.onVaribleSpeed(0.25f+(selectIndex)*0.05f);
                }
                else if(selectIndex <=10){
                    listenter.onVaribleSpeed(0.5f+(selectIndex-5)*0.1f);
                }
                else if(selectIndex<=15){
                    listenter.onVaribleSpeed(1f+(selectIndex-10)*0.2f);
                }
                else if(selectIndex<=20){
                    listenter.onVaribleSpeed(2f+(selectIndex-15)*0.4f);
                }
            }

        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Taking half a dp off the centre shifts every tick and the indicator left by that much.
        centerWidth = width / 2 - DensityUtil.dp2px(getContext(),0.5f);
        centerHeight = height / 2;
    }

    /**
     * Picks the first bucket whose upper bound is at or above currentSpeed, so 1.1 selects tick 11
     * with deviation = spacing, and any speed at or below 0.25 selects tick 0. Speeds above 4
     * match no branch and leave the current selection in place.
     */
    public void setSpeed(float currentSpeed) {

        if(currentSpeed <=0.25){
            selectIndex = 0;
            deviation = -spacing*10;
        }
        else if(currentSpeed <=0.3f){
            selectIndex = 1;
            deviation = -spacing*9;

        }
        else if(currentSpeed <=0.35f){
            selectIndex = 2;
            deviation = -spacing*8;
        }
        else if(currentSpeed <=0.4f){
            selectIndex = 3;
            deviation = -spacing*7;
        }
        else if(currentSpeed <=0.45f){
            selectIndex = 4;
            deviation = -spacing*6;
        }
        else if(currentSpeed <=0.5f){
            selectIndex = 5;
            deviation = -spacing*5;
        }
        else if(currentSpeed <=0.6f){
            selectIndex = 6;
            deviation = -spacing*4;
        }
        else if(currentSpeed <=0.7f){
            selectIndex = 7;
            deviation = -spacing*3;
        }
        else if(currentSpeed <=0.8f){
            selectIndex = 8;
            deviation = -spacing*2;
        }
        else if(currentSpeed <=0.9f){
            selectIndex = 9;
            deviation = -spacing*1;
        }
        else if(currentSpeed <=1.0f ){
            selectIndex = 10;
            deviation = -spacing*0;
        }
        else if(currentSpeed <=1.2f ){
            selectIndex = 11;
            deviation = spacing*1;
        }
        else if(currentSpeed <=1.4f ){
            selectIndex = 12;
            deviation = spacing*2;
        }
        else if(currentSpeed <=1.6f ){
            selectIndex = 13;
            deviation = spacing*3;
        }
        else if(currentSpeed <=1.8f ){
            selectIndex = 14;
            deviation = spacing*4;
        }
        else if(currentSpeed <=2f ){
            selectIndex = 15;
            deviation = spacing*5;
        }
        else if(currentSpeed <=2.4f ){
            selectIndex = 16;
            deviation = spacing*6;
        }
        else if(currentSpeed <=2.8f ){
            selectIndex = 17;
            deviation = spacing*7;
        }
        else if(currentSpeed <=3.2f ){
            selectIndex = 18;
            deviation = spacing*8;
        }
        else if(currentSpeed <=3.6f ){
            selectIndex = 19;
            deviation = spacing*9;
        }
        else if(currentSpeed <=4f ){
            selectIndex = 20;
            deviation = spacing*10;
        }

        invalidate();
    }

    /**
     * Receives the speed from 0.25 to 4 derived from the snapped tick when the finger is lifted.
     */
    public interface OnVaribleSpeedListenter {
        void onVaribleSpeed(float currentVaribleSpped);
    }

    public void setListenter(OnVaribleSpeedListenter listenter) {
        this.listenter = listenter;
    }

}
