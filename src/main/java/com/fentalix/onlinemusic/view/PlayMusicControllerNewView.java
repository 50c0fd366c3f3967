/*
 * Draws a range selector over a track. It shows a background bar, a highlighted segment between a
 * left and a right thumb, and a white play bar that grows from the left thumb to the current play
 * position. Thumb positions are kept in view pixels and turned into times as a fraction of the bar
 * width multiplied by the length given to setTime, which also reveals the thumbs. Dragging a thumb
 * clamps it to the bar and to a minimum gap, then reports start and end times to the listener on
 * every move. Thumb x positions are fixed on the first draw, and setTime and setPlayProgress use
 * the width measured there.
 */
package com.fentalix.onlinemusic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.fentalix.onlinemusic.R;
import com.fentalix.onlinemusic.utils.MusicSysConfig;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class PlayMusicControllerNewView extends View {
    /**
     * Marks that no thumb is being dragged; every ACTION_UP sets it back.
     */
    private static final int CLICK_INVALID = -0x1;
    //拖动左滑块
    private static final int CLICK_LEFT = 0x1;
    //拖动右滑块
    private static final int CLICK_RIGHT = 0x2;
    //拖动时间线
    private static final int CLICK_LINE = 0x3;
    //拖动播放图标
    private static final int CLICK_PLAY = 0x0;
    //选择的索引
    private int mFlag = CLICK_INVALID;
    //进度条背景颜色
    private int bgBarColor = this.getResources().getColor(R.color.bar_bg);
    //进度条颜色
    private int barColor = this.getResources().getColor(R.color.bar);
    //进度条高度
    private float barHeight= 5;
    //播放线大小
    private float playSize= 16;
    //滑块宽度
    private float operationWidth= 16;
    /**
     * Set equal to operationWidth in the constructor and used as the thumb's vertical size.
     */
    private float operationHeight;
    //滑块与进度条的距离
    private float thumbTopMagin = 3;
    //进度条的背景画笔
    private Paint mBgBarPaint;
    //进度条选中部分画笔
    private Paint mBarPaint;
    //滑块画笔
    private Paint mButtonPaint;
    //播放线画笔
    private Paint mPlayBarPaint;
    //两滑块间的最大距离
    private float mValidDistance;
    //滑块的中心X
    private float mLeftThumbX;
    private float mLeftThumbY;
    /**
     * Drag handling keeps it at least minSize to the right of mLeftThumbX.
     */
    private float mRightThumbX;
    //滑块的中心Y
    private float mRightThumbY;
    private float mPlayThumbX;
    //滑块的中心Y
    private float mPlayThumbY;
    /**
     * Copied from mPlayDistance on each draw and used as the right edge of the play bar.
     */
    private float mPlayEndX;
    //滑块的中心Y
    private float mPlayEndY;
    /**
     * Pixel x where the play bar ends. setPlayProgress sets it from the play time, while thumb
     * presses and drags reset it to the left thumb, which collapses the bar.
     */
    private float mPlayDistance;
    //是否展示播放线
    private boolean showPlayThumb = true;
    //控件的宽度
    private int mWidth;
    //控件的高度
    private int mHeight;
    /**
     * Smallest pixel gap allowed between the two thumbs, after conversion from 10 dp in the
     * constructor.
     */
    private int minSize = 10;
    /**
     * Bar length in pixels: the view width minus one thumb width, so the bar runs from
     * operationWidth / 2 to mWidth - operationWidth / 2. It is 0 before the first draw.
     */
    private float bgBarWidth;
    private RectF bgBarRect;
    private RectF playRect;
    private RectF selectRect;
    private Rect thumbLeftRect;
    private Rect thumbRightRect;
    /**
     * Thumb rectangles padded by 5 dp on every side, used only for hit testing presses.
     */
    private Rect touchThumbLeftRect;
    private Rect touchThumbRightRect;
    private Drawable left;
    private Drawable right;
    private OnMusicPlayControllerListener listener;
    private long musicTime;
    /**
     * True until the first draw, which places the thumbs at both bar ends once the width is known.
     */
    private long playTime; private boolean isCreate = true;

    public PlayMusicControllerNewView(Context context) {
        this(context, null);
    }

    public PlayMusicControllerNewView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayMusicControllerNewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Defaults given in dp are converted to pixels once here; the bar height is fixed at 2 dp,
        // not the field default.
        barHeight = DensityUtil.dip2px(context, 2.0F);
        playSize = DensityUtil.dip2px(context, playSize);
        operationWidth = DensityUtil.dip2px(context, operationWidth);
        operationHeight = operationWidth;
        minSize = DensityUtil.dip2px(context, minSize);
        thumbTopMagin = DensityUtil.dip2px(context, thumbTopMagin);
        left = getResources().getDrawable(R.drawable.icon_musicc_contro);
        right = getResources().getDrawable(R.drawable.icon_musicc_contro);
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());

        //初始化播放线的画笔
        mPlayBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPlayBarPaint.setColor(Color.WHITE);
        mPlayBarPaint.setStyle(Paint.Style.FILL);
        //初始化进度条的画笔
        mBgBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mButtonPaint.setColor(Color.WHITE);
        mBgBarPaint.setStyle(Paint.Style.FILL);
        mBarPaint.setStyle(Paint.Style.FILL);
        //滑块半径
        mLeftThumbX = operationWidth / 2;
        mRightThumbX = mLeftThumbX + operationWidth / 2;
        thumbLeftRect = new Rect();
        thumbRightRect = new Rect();
        touchThumbLeftRect = new Rect();
        touchThumbRightRect = new Rect();
        bgBarRect = new RectF();
        playRect = new RectF();
        selectRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width and height are read on each draw, but thumb x positions are only reset while
        // isCreate is true, so a size change keeps the old positions.
        mWidth = getWidth();
        mHeight = getHeight();
        bgBarWidth = mWidth - operationWidth;
        if (MusicSysConfig.isMymovie) {
            mLeftThumbY = mHeight / 2;
        } else
            mLeftThumbY = mHeight / 2;
        mRightThumbY = mLeftThumbY;
        if (isCreate){
            mPlayThumbY = mLeftThumbY;
            mPlayEndY = mLeftThumbY;
            mLeftThumbX = operationWidth / 2;
            mValidDistance = bgBarWidth;
            mRightThumbX = mLeftThumbX + mValidDistance;
            isCreate = false;
        }
        if (MusicSysConfig.isMymovie) {
            // Each thumb is a square half the thumb width wide, centred on its point; for example,
            // an operationWidth of 48 px gives a 24 px square.
            thumbLeftRect.set((int) (mLeftThumbX - operationWidth / 4), (int) (mLeftThumbY - operationHeight / 4)
                    , (int) (mLeftThumbX + operationWidth / 4), (int) (mLeftThumbY + operationHeight / 4));
            thumbRightRect.set((int) (mRightThumbX - operationWidth / 4), (int) (mRightThumbY - operationHeight / 4), (int) (mRightThumbX + operationWidth / 4), (int) (mRightThumbY + operationHeight / 4));
        } else {
            thumbLeftRect.set((int) (mLeftThumbX - operationWidth / 4), (int) (mLeftThumbY - operationWidth / 4)
                    , (int) (mLeftThumbX + operationWidth / 4), (int) (mLeftThumbY + operationWidth / 4));
            thumbRightRect.set((int) (mRightThumbX - operationWidth / 4), (int) (mRightThumbY - operationWidth / 4), (int) (mRightThumbX + operationWidth / 4), (int) (mRightThumbY + operationWidth / 4));
        }
        int w = DensityUtil.dip2px(this.getContext(), 5);

        touchThumbLeftRect.set(thumbLeftRect.left - w, thumbLeftRect.top - w, thumbLeftRect.right + w, thumbLeftRect.bottom + w);
        touchThumbRightRect.set(thumbRightRect.left - w, thumbRightRect.top - w, thumbRightRect.right + w, thumbRightRect.bottom + w);


        mBgBarPaint.setColor(bgBarColor);
        mBarPaint.setColor(barColor);

        float bh = barHeight;
        // The background bar is barHeight tall and centred vertically, with corners rounded by
        // half its height.
        bgBarRect.set(operationWidth / 2, mHeight / 2.0F - bh / 2, mWidth - operationWidth / 2, mHeight / 2.0F + bh / 2);
        canvas.drawRoundRect(bgBarRect, bh / 2, bh / 2, mBgBarPaint);
        selectRect.set(mLeftThumbX, mHeight / 2.0F - bh / 2, mRightThumbX, mHeight / 2.0F + bh / 2);
        canvas.drawRoundRect(selectRect, bh / 2, bh / 2, mBarPaint);
        // 绘制播放线
        mPlayEndX = mPlayDistance;
        // The play bar starts at the left thumb and extends 1 px above and below the bar, so it is
        // drawn over the highlight.
        playRect.set(mLeftThumbX, mHeight / 2.0F - bh / 2 - 1, mPlayEndX, mHeight / 2.0F + bh / 2 + 1);
        canvas.drawRoundRect(playRect, bh / 2, bh / 2, mPlayBarPaint);

        // Thumbs stay hidden until setTime clears showPlayThumb.
        if (!showPlayThumb) {
            // The thumb drawn second ends up on top, so when above is set the right thumb is drawn
            // last.
            if (above) {
                left.setBounds(thumbLeftRect);
                left.draw(canvas);
                right.setBounds(thumbRightRect);
                right.draw(canvas);
            } else {
                right.setBounds(thumbRightRect);
                right.draw(canvas);
                left.setBounds(thumbLeftRect);
                left.draw(canvas);
            }
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int w = Math.round(event.getX());
                int h = Math.round(event.getY());

                // The left area is tested first. When above, a touch there takes the right thumb,
                // which is drawn on top.
                if (this.touchThumbLeftRect.contains(w, h)) {
                    if (!above)
                        mFlag = CLICK_LEFT;
                    else
                        mFlag = CLICK_RIGHT;
                    if (listener != null) {
                        listener.onScrollPlayBefore();
                    }
                } else if (this.touchThumbRightRect.contains(w, h)) {
                    // Pressing the right thumb also collapses the play bar to the left thumb.
                    mPlayDistance = mLeftThumbX;
                    mFlag = CLICK_RIGHT;
                    if (listener != null) {
                        listener.onScrollPlayBefore();
                    }
                }
                break;
            // The listener hears onScrollPlayAfter only if a thumb drag was in progress, and the
            // event is then reported as not handled.
            case MotionEvent.ACTION_UP:
                if (mFlag == CLICK_LEFT || mFlag == CLICK_RIGHT) {
                    if (listener != null) {
                        listener.onScrollPlayAfter();
                    }
                }
                mFlag = CLICK_INVALID;
                updateView();
                return false;
            case MotionEvent.ACTION_MOVE:
                //拖动左滑块
                if (mFlag == CLICK_LEFT) {
                    // Left drag rules, in order: clamp at the bar start; if the right thumb is at
                    // least mValidDistance away, move both thumbs so the gap stays mValidDistance;
                    // otherwise stop minSize short of the right thumb.
                    if (event.getX() <= operationWidth / 2) {
                        mLeftThumbX = operationWidth / 2;
                    } else
                        if (mRightThumbX - event.getX() >= mValidDistance
                                && event.getX() >= operationWidth / 2) {
                            mLeftThumbX = event.getX();
                            mRightThumbX = mLeftThumbX + mValidDistance;
                        } else {
                            if (event.getX() >= mRightThumbX - minSize) {
                                mLeftThumbX = mRightThumbX - minSize;
                            } else {
                                mLeftThumbX = event.getX();
                            }
                        }
                    mPlayDistance = mLeftThumbX;
                    if (listener != null) {
                        // Times scale the pixel offset from the bar start by musicTime. With
                        // bgBarWidth 400, operationWidth 16 and musicTime 200000, a thumb at x 108
                        // reports (108 - 8) / 400 * 200000 = 50000.
                        listener.onStartTime((long) ((mLeftThumbX - operationWidth / 2) / bgBarWidth * musicTime));
                        listener.onEndTime((long) ((mRightThumbX - operationWidth / 2) / bgBarWidth * musicTime));
                    }
                    updateView();
                } else if (mFlag == CLICK_RIGHT) {
                    //判断右滑动块不超过左边边界
                    if (event.getX() <= mLeftThumbX + minSize) {
                        mRightThumbX = mLeftThumbX + minSize;
                        above = true;
                        //判断在右边界范围内
                    } else if (event.getX() >= bgBarWidth + operationWidth / 2) {
                        mRightThumbX = bgBarWidth + operationWidth / 2;
                        above = false;
                        //判断滑动块在最小距离范围之外，并且不超过右边界
                    } else if ((event.getX() - mLeftThumbX) >= mValidDistance
                            && event.getX() <= bgBarWidth + operationWidth / 2) {
                        mRightThumbX = event.getX();
                        mLeftThumbX = mRightThumbX - mValidDistance;
                        above = false;

                    } else {
                        mRightThumbX = event.getX();
                        above = false;

                    }
                    mPlayDistance = mLeftThumbX;
                    if (listener != null) {
                        listener.onStartTime((long) ((mLeftThumbX - operationWidth / 2) / bgBarWidth * musicTime));

                        listener.onEndTime((long) ((mRightThumbX - operationWidth / 2) / bgBarWidth * musicTime));
                    }
                    updateView();
                }
                break;
            default:
                return false;
        }
        // Returning true for ACTION_DOWN, even off the thumbs, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    /**
     * Set while a right drag pins the right thumb against the left one. It decides draw order and
     * which thumb a press on the left area selects.
     */
    private boolean above;

    public boolean touchLine(MotionEvent event) {

        RectF line = new RectF();
        // Region between the inner edges of the two thumbs, half a thumb width inward from each
        // centre.
        line.set(mLeftThumbX + operationWidth / 2, mLeftThumbY - operationHeight / 2, mRightThumbX - operationWidth / 2, mLeftThumbY + operationHeight / 2);
        return line.contains(event.getX(), event.getY());
    }

    private boolean touchPlay(MotionEvent event) {
        // setTime clears showPlayThumb, so after it this test always fails.
        if (!showPlayThumb) {
            return false;
        }
        RectF line = new RectF();
        line.set(mPlayThumbX - playSize, mPlayThumbY - playSize, mPlayThumbX + playSize, mPlayThumbY + playSize);
        return line.contains(event.getX(), event.getY());
    }

    /**
     * Puts both thumbs back at the bar ends using the bgBarWidth and mHeight from the last draw.
     * Before any draw, bgBarWidth is 0 and both thumbs land at the bar start. onDraw replaces the
     * Y values set here with the vertical centre.
     */
    public void setTime(long musicTime) {
        this.musicTime = musicTime;
        showPlayThumb = false;
        mLeftThumbY = mHeight / 2 - barHeight;
        mRightThumbY = mLeftThumbY;
        mPlayThumbY = mLeftThumbY;
        mPlayEndY = mLeftThumbY;
        mLeftThumbX = operationWidth / 2;
        mValidDistance = bgBarWidth;
        mRightThumbX = mLeftThumbX + mValidDistance;
        Log.i("mLeftThumbX", "setTime: " + mValidDistance);
        updateView();
    }

    public void setPlayProgress(long playTime) {
        // This is float division, so a musicTime of 0 gives an infinite or NaN position instead of
        // an exception. For example, playTime 50 of 200 with bgBarWidth 400 and operationWidth 16
        // gives 108.
        mPlayDistance = (float) playTime / musicTime * bgBarWidth + operationWidth / 2;

        updateView();
    }

    public void updateView() {
        // Invalidates directly on the main thread and posts the request otherwise, so progress can
        // be pushed from any thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public void setOnMusicPlayControllerListener(OnMusicPlayControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for thumb drags: onScrollPlayBefore on press, onScrollPlayAfter on release, and
     * start and end times on each move.
     */
    public interface OnMusicPlayControllerListener {
        void onScrollPlayBefore();

        void onScrollPlayAfter();

        void onScrollChangePlayTime(long time);

        void onStartTime(long time);

        void onEndTime(long time);
    }

    public int getBgBarColor() {
        return bgBarColor;
    }

    public void setBgBarColor(int bgBarColor) {
        // Takes effect on the next draw, because these setters do not invalidate.
        this.bgBarColor = bgBarColor;
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public float getBarHeight() {
        return barHeight;
    }

    public void setBarHeight(float barHeight) {
        this.barHeight = barHeight;
    }


}
