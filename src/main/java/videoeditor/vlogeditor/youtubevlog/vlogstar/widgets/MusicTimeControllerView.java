/*
 * Draws a horizontal range selector for a music clip: a translucent rounded bar between a left and
 * a right thumb x position, tick triangles, the music name cut to fit, edge handles, and top and
 * bottom lines whose colour follows the selected state. On ACTION_DOWN it records which zone was
 * hit; on ACTION_MOVE it clamps the dragged thumb and recomputes barWidth. Each redraw reports
 * both thumb positions to the OnDragTouchListener as fractions of the measured width. Release or
 * cancel calls onPlay, and a short tap on release also calls onTouch. The ratios and the vertical
 * layout depend on mWidth and mHeight, which are set only in onMeasure.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.ffplayerlib.core.ClipGroup;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class MusicTimeControllerView extends View {

    /**
     * Zones that ACTION_DOWN can hit; ACTION_MOVE only moves a thumb for CLICK_LEFT or
     * CLICK_RIGHT, while CLICK_BAR only records a MoveBean.
     */
    private static final int CLICK_INVALID = 0;
    private static final int CLICK_BAR = 1;
    private static final int CLICK_LEFT = 2;
    private static final int CLICK_RIGHT = 3;


    // 点击的标志
    private int mFlag = CLICK_INVALID;

    /**
     * Where the last ACTION_DOWN landed; ACTION_UP compares against it to tell a tap from a drag.
     */
    float eventX; float eventY;

    private Paint mBarPaint, mThumbPaint, mTrianglePaint, mTextPaint, mLinearPaint;
    private int barColor = Color.parseColor("#594A90E2");
    private int mThumbColor = Color.parseColor("#4A90E2");
    private int textColor = Color.WHITE;
    private float mLeftThumbX;
    private float mRightThumbX;
    private float mLeftThumbY;
    private float mRightThumbY;
    /**
     * barWidth is the current pixel span between the thumbs; musicWidth is the spacing of the tick
     * triangles along the bar.
     */
    private float barWidth;
    private float musicWidth;
    private float barHeight;
    private float mThumbWidth;
    private float mWidth, mHeight;
    private float textSize;

    private Typeface tp;
    private String musicName = "Music";
    private Bitmap musicIcon;

    private Path topTriangle = new Path();
    private Path bottomTriangle = new Path();
    private float round;
    private int linearOfset = 0;
    /**
     * Pixels, used both to widen the handle hit areas sideways and as the tap tolerance on
     * ACTION_UP.
     */
    private int touchRedundancy = 20;

    /**
     * Drag limits in view x; a right padding of 0 means the right thumb may reach mWidth.
     */
    private float mLeftPadding, mRightPadding;

    private boolean isSelected;

    private String path;
    private ClipGroup addMusicPart;
    private OnDragTouchListener dragTouchListener;
    private Drawable left, right;
    private Drawable leftSelected, rightSelected;
    private int position = -1;

    private float validToxtalWidth;
    private MusicTimeControllerTabStrip.MoveBean moveBean;
    /**
     * True from a handle press until ACTION_UP or ACTION_CANCEL; sent to the listener as its
     * dragging flag.
     */
    private boolean isCanDrawLeftAndRight = false;

    public MusicTimeControllerView(@NonNull Context context) {
        this(context, null);
    }

    public MusicTimeControllerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicTimeControllerView(@NonNull Context context, @Nullable AttributeSet attrs,
                                   @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);

        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTrianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mBarPaint.setColor(barColor);
        mThumbPaint.setColor(mThumbColor);
        mTextPaint.setColor(textColor);
        mTrianglePaint.setColor(Color.parseColor("#363636"));

        // Both start at one fifth of the screen width, so the initial bar holds exactly one tick
        // pair, at its right end.
        barWidth = musicWidth = DensityUtil.getScreenWidth(context) / 5;
        barHeight = DensityUtil.dip2px(context, 50f); // 50dp
        tp = Typeface.DEFAULT;
        mThumbWidth = DensityUtil.dip2px(context, 12f); // 12dp
        textSize = DensityUtil.dip2px(context, 12f); // 12dp
        mTextPaint.setTypeface(tp);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        round = DensityUtil.dip2px(context, 2f); // 2dp
        mLinearPaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 2f));
        mLinearPaint.setColor(Color.WHITE);

        left = getResources().getDrawable(R.mipmap.img_choice_left);
        right = getResources().getDrawable(R.mipmap.img_choice_right);
        leftSelected = getResources().getDrawable(R.mipmap.img_choice_left_select);
        rightSelected = getResources().getDrawable(R.mipmap.img_choice_right_select);

        musicIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.img_adjust_music);

        mLeftThumbX = 0;
        // The right thumb starts one barWidth to the right of the left thumb, keeping barWidth
        // equal to the thumb span.
        mRightThumbX = mLeftThumbX + barWidth;

        // 3dp
        linearOfset = DensityUtil.dip2px(context, 3f);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // mWidth excludes padding and is the denominator of the ratios given to the listener.
        mWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        mHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();

        // Both thumbs are centred vertically, so the bar is centred on mHeight / 2.
        mLeftThumbY = mRightThumbY = mHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order sets stacking: bar and ticks first, then text, then the handles over the bar ends,
        // and the edge lines last.
        drawBar(canvas);
        drawMusicName(canvas);
        drawLeftThumb(canvas);
        drawRightThumb(canvas);
        drawTopButtonLinear(canvas);
    }

    private void drawTopButtonLinear(Canvas canvas) {
        mLinearPaint.setColor(isSelected ? 0xFF3290FF : Color.WHITE);
        // Lines run along y = mHeight and y = 0, inset by linearOfset from each thumb so they do
        // not cover the handle corners.
        canvas.drawLine(mLeftThumbX + linearOfset, mHeight, mRightThumbX - linearOfset, mHeight, mLinearPaint);
        canvas.drawLine(mLeftThumbX + linearOfset, 0, mRightThumbX - linearOfset, 0, mLinearPaint);
    }


    private void drawBar(Canvas canvas) {
        // The bar spans the full barHeight, centred on the thumbs' y, from the left thumb to the
        // right thumb.
        canvas.drawRoundRect(new RectF(mLeftThumbX, mLeftThumbY - barHeight / 2, mRightThumbX, mRightThumbY + barHeight / 2), round, round, mBarPaint);
        drawTriangle(canvas);
    }

    private void drawLeftThumb(Canvas canvas) {
        if (!isSelected) {
            // The left handle covers the first mThumbWidth pixels inside the bar's left end.
            left.setBounds((int) mLeftThumbX, (int) (mLeftThumbY - barHeight / 2), (int) (mLeftThumbX + mThumbWidth), (int) (mLeftThumbY + barHeight / 2));
            left.draw(canvas);
        } else {
            leftSelected.setBounds((int) mLeftThumbX, (int) (mLeftThumbY - barHeight / 2), (int) (mLeftThumbX + mThumbWidth), (int) (mLeftThumbY + barHeight / 2));
            leftSelected.draw(canvas);
        }
        if(dragTouchListener != null) {
            // Called on every draw, not only during drags; for example a left thumb at 270 in a
            // 1080-wide view gives a ratio of 0.25.
            dragTouchListener.dragLeft(mLeftThumbX / mWidth, position,isCanDrawLeftAndRight);
        }
    }

    private void drawRightThumb(Canvas canvas) {
        if (!isSelected) {
            // The right handle covers the last mThumbWidth pixels up to mRightThumbX.
            right.setBounds((int) (mRightThumbX - mThumbWidth), (int) (mRightThumbY - barHeight / 2), (int) mRightThumbX, (int) (mLeftThumbY + barHeight / 2));
            right.draw(canvas);
        } else {
            rightSelected.setBounds((int) (mRightThumbX - mThumbWidth), (int) (mRightThumbY - barHeight / 2), (int) mRightThumbX, (int) (mLeftThumbY + barHeight / 2));
            rightSelected.draw(canvas);
        }

        Log.e("TAG", " setOnDragTouchListener=");
        if(dragTouchListener != null) {
            Log.e("TAG", " setOnDragTouchListener1=");
            dragTouchListener.dragRight(mRightThumbX / mWidth, position,isCanDrawLeftAndRight);
        }
    }

    private void drawMusicName(Canvas canvas) {
        Rect rect = new Rect();
        mTextPaint.getTextBounds(musicName, 0, musicName.length(), rect);
        // Room for text is the bar minus both handles; musicName must be non-empty, since the
        // average glyph width divides by its length.
        float needReduceWidth = barWidth - mThumbWidth * 2;
        float diffWidth = rect.width() - needReduceWidth;
        float divWidth = rect.width() / musicName.length();
        // Chars to drop = floor(overflow / average char width); for example 144 px of room and a
        // 10-char name 200 px wide gives overflow 56, width 20, so 2 chars are dropped.
        int maybeRest = (int) Math.floor(diffWidth / divWidth);
        int canUseRest = 0;
        if (maybeRest > 0) {
            // The drop count is capped at the name length, so an oversized name draws nothing
            // instead of a negative range.
            canUseRest = maybeRest < musicName.length() ? maybeRest : musicName.length();
        }

        // Centred horizontally between the thumbs, with the baseline set half the text height
        // below the view centre.
        canvas.drawText(musicName, 0, musicName.length() - canUseRest, (mRightThumbX - mLeftThumbX) / 2 + mLeftThumbX, mHeight / 2 + rect.height() / 2, mTextPaint);
    }

    private void drawTriangle(Canvas canvas) {
        // One tick pair per whole musicWidth inside the bar; for example barWidth 500 and
        // musicWidth 216 gives 2 pairs, at 216 and 432 px from the left thumb.
        float triangleCount = (float) Math.floor(barWidth / musicWidth);
        // Draws the ticks on an offscreen layer that restoreToCount below merges back.
        int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        if (triangleCount != 0) {
            for (int i = 1; i <= triangleCount; i++) {
                // 以2dp为基础

                // top
                topTriangle.reset();
                // Top tick: a triangle 4dp wide and 2dp deep hanging down from the bar's top edge.
                topTriangle.moveTo(musicWidth * i - DensityUtil.dip2px(getContext(), 2) + mLeftThumbX, mHeight / 2 - barHeight / 2);
                topTriangle.lineTo(musicWidth * i + mLeftThumbX, mHeight / 2 - barHeight / 2 + DensityUtil.dip2px(getContext(), 2));
                topTriangle.lineTo(musicWidth * i + DensityUtil.dip2px(getContext(), 2) + mLeftThumbX, mHeight / 2 - barHeight / 2);
                topTriangle.close();
                canvas.drawPath(topTriangle, mTrianglePaint);

                // bottom
                bottomTriangle.reset();
                // Bottom tick: the same triangle pointing up from the bar's bottom edge.
                bottomTriangle.moveTo(musicWidth * i - DensityUtil.dip2px(getContext(), 2) + mLeftThumbX, mHeight / 2 + barHeight / 2);
                bottomTriangle.lineTo(musicWidth * i + mLeftThumbX, mHeight / 2 + barHeight / 2 - DensityUtil.dip2px(getContext(), 2));
                bottomTriangle.lineTo(musicWidth * i + DensityUtil.dip2px(getContext(), 2) + mLeftThumbX, mHeight / 2 + barHeight / 2);
                bottomTriangle.close();
                canvas.drawPath(bottomTriangle, mTrianglePaint);
            }
        }
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumeEvent = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                eventX = event.getX();
                eventY = event.getY();
                // The bar zone leaves out the handles, so a press on a handle falls through to
                // touchLeft or touchRight; left is tested before right, so it wins when the two
                // hit areas overlap.
                if (touchBar(event)) {
                    mFlag = CLICK_BAR;
                    // A bar press does not consume ACTION_DOWN, so this view gets no more events
                    // from that gesture; only handle presses receive the later move and up events.
                    moveBean = new MusicTimeControllerTabStrip.MoveBean(true,eventX,eventY,position);
                } else if (touchLeft(event)) {
                    isCanDrawLeftAndRight = true;
                    mFlag = CLICK_LEFT;
                    consumeEvent = true;
                } else if (touchRight(event)) {
                    isCanDrawLeftAndRight = true;
                    mFlag = CLICK_RIGHT;
                    consumeEvent = true;
                } else {
                    mFlag = CLICK_INVALID;
                }
                updateView();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mFlag == CLICK_LEFT) {
                    // The left thumb stays between mLeftPadding and two thumb widths before the
                    // right thumb; with 36 px thumbs and a right thumb at 500, it stops at 428.
                    if (event.getX() <= mLeftPadding) {
                        mLeftThumbX = mLeftPadding;
                    } else if (event.getX() >= mRightThumbX - 2 * mThumbWidth) {
                        mLeftThumbX = mRightThumbX - 2 * mThumbWidth;
                    } else {
                        mLeftThumbX = event.getX();
                    }
                } else if (mFlag == CLICK_RIGHT) {
                    // The right thumb stays at least two thumb widths right of the left thumb, and
                    // no further right than the right limit.
                    if (event.getX() <= mLeftThumbX + 2 * mThumbWidth) {
                        mRightThumbX = mLeftThumbX + 2 * mThumbWidth;
                    } else if (event.getX() >= (mRightPadding == 0 ? mWidth : mRightPadding)) {
                        mRightThumbX = mRightPadding == 0 ? mWidth : mRightPadding;
                    } else {
                        mRightThumbX = event.getX();
                    }
                }
                // barWidth follows the thumb span after either drag, so drawTriangle and
                // drawMusicName use the new width.
                barWidth = mRightThumbX - mLeftThumbX;
                updateView();
                consumeEvent = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag and resumes playback but never counts as a tap.
                isCanDrawLeftAndRight = false;
                if (dragTouchListener != null) {
                    dragTouchListener.onPlay();
                }
                updateView();
                moveBean = null;
                break;
            case MotionEvent.ACTION_UP:

                isCanDrawLeftAndRight = false;
                if (dragTouchListener != null) {
                    dragTouchListener.onPlay();
                }
                float moveX = Math.abs(eventX - event.getX());
                float moveY = Math.abs(eventY - event.getY());

                // A release less than touchRedundancy from the press on both axes counts as a tap
                // on this view's position.
                if (moveX < touchRedundancy && moveY < touchRedundancy) {
                    Log.e("TAG"," 点击");
                    if (dragTouchListener != null) {
                        dragTouchListener.onTouch(position);
                    }
                }
                updateView();
                // Clearing moveBean ends the bar press that ACTION_DOWN recorded.
                moveBean = null;
                break;
        }
        return consumeEvent;
    }

    private boolean touchBar(MotionEvent event) {
        // Bar interior between the two handles, at full bar height.
        RectF barRectF = new RectF(mLeftThumbX + mThumbWidth, mHeight / 2 - barHeight / 2, mRightThumbX - mThumbWidth, mHeight / 2 + barHeight / 2);
        return barRectF.contains(event.getX(), event.getY());
    }

    private boolean touchLeft(MotionEvent event) {
        // Hit area reaches touchRedundancy beyond the handle on both sides, but is not widened
        // vertically.
        RectF leftRectF = new RectF(mLeftThumbX - touchRedundancy, mLeftThumbY - barHeight / 2, mLeftThumbX + mThumbWidth + touchRedundancy, mRightThumbY + barHeight / 2);
        return leftRectF.contains(event.getX(), event.getY());
    }

    private boolean touchRight(MotionEvent event) {
        RectF rightRectF = new RectF(mRightThumbX - mThumbWidth - touchRedundancy, mRightThumbY - barHeight / 2, mRightThumbX + touchRedundancy, mRightThumbY + barHeight / 2);
        return rightRectF.contains(event.getX(), event.getY());
    }

    @Override
    public void setSelected(boolean selected) {
        this.isSelected = selected;
        // Deselecting drops any pending bar press.
        if(!isSelected)
            moveBean = null;
        updateView();
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
        updateView();
    }


    public void setMusicWidth(float musicWidth) {
        this.musicWidth = musicWidth;
        updateView();
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
        // Keeps the left thumb fixed and moves the right thumb to match the new width.
        mRightThumbX = barWidth + mLeftThumbX;
        updateView();
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setmLeftThumbX(float mLeftThumbX) {
        // No clamping here; barWidth is recomputed so it stays equal to the thumb span.
        this.mLeftThumbX = mLeftThumbX;
        barWidth = mRightThumbX - mLeftThumbX;
        updateView();
    }

    public void setmRightThumbX(float mRightThumbX) {
        this.mRightThumbX = mRightThumbX;
        barWidth = mRightThumbX - mLeftThumbX;
        updateView();
    }

    public float getmLeftThumbX() {
        return mLeftThumbX;
    }

    public float getmRightThumbX() {
        return mRightThumbX;
    }

    public float getmThumbWidth() {
        return mThumbWidth;
    }

    public float getmLeftPadding() {
        return mLeftPadding;
    }

    public void setmLeftPadding(float mLeftPadding) {
        this.mLeftPadding = mLeftPadding;
        updateView();
    }

    public float getmRightPadding() {
        return mRightPadding;
    }

    /**
     * Pass 0 to let the right thumb drag all the way to mWidth.
     */
    public void setmRightPadding(float mRightPadding) {
        this.mRightPadding = mRightPadding;
        updateView();
    }

    public boolean containsTouch(MotionEvent event) {
        // Whole bar including both handles, unlike touchBar, which leaves the handles out.
        RectF rectF = new RectF(mLeftThumbX, mLeftThumbY - barHeight / 2, mRightThumbX, mRightThumbY + barHeight / 2);
        return rectF.contains(event.getX(), event.getY());
    }

    public float getmWidth() {
        return mWidth;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ClipGroup getAddMusicPart() {
        return addMusicPart;
    }

    public void setAddMusicPart(ClipGroup addMusicPart) {
        this.addMusicPart = addMusicPart;
    }

    public void setOnDragTouchListener(OnDragTouchListener dragTouchListener) {
        this.dragTouchListener = dragTouchListener;
    }


    /**
     * Ratios are thumb x over mWidth; position is the value given to setPosition, -1 if it was
     * never set.
     */
    public interface OnDragTouchListener {
        void dragLeft(float ratio,int position,boolean dragging);

        void dragRight(float ratio,int position,boolean dragging);

        void onTouch(int position);

        void onPlay();
    }


    /**
     * invalidate on the main thread and postInvalidate elsewhere, so the setters can be called
     * from any thread.
     */
    public void updateView() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public void setPosition(int position) {
        this.position = position;
        Log.e("TAG", " tabCount=" + position);
    }

    public int getPosition() {
        return position;
    }

    /**
     * Non-null only from a bar press until release, cancel or deselection.
     */
    public MusicTimeControllerTabStrip.MoveBean getMoveBean() {
        return moveBean;
    }
}
