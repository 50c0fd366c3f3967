/*
 * Lays out music segments side by side, each a MusicTimeControllerView inside one RelativeLayout
 * child. addMusicPart appends a segment whose left thumb starts where the previous segment's right
 * thumb ends, then reports the new right edge through AddChangeListener. On ACTION_DOWN,
 * dispatchTouchEvent stores the index of the segment under the finger in currentPosition. The drag
 * callbacks then use that index to keep the dragged segment clear of its neighbours. They also
 * save the drag ratios, which computingTime turns into an mm:ss length label. setLengthInTime must
 * be called before segments are added, because the start position and the label both scale by
 * lengthInTime.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class VideoTimeControllerTabStrip2 extends FrameLayout implements MusicTimeControllerView.OnDragTouchListener {
    private RelativeLayout controllerContainer;
    private int tabPadding = 5;
    private int tabCount = 0;
    private int addSize = 18;
    private float totalWidth;
    /**
     * Index of the segment hit by the last ACTION_DOWN, and the segment the drag callbacks act on.
     * It stays -1 until a segment is hit and is reset to -1 by delete. A down that misses every
     * segment leaves the old value.
     */
    private int currentPosition = -1;
    /**
     * The segment created most recently by addTab; computingTime writes its label.
     */
    MusicTimeControllerView musicTimeControllerView;
    private SimpleDateFormat simpleDateFormat;
    private String DATE_TO_STRING_DETAIAL_PATTERN = "mm:ss";
    /**
     * Height available inside the vertical padding, recomputed on each onMeasure.
     */
    private float mHeight;
    private AddChangeListener changeListener;
    /**
     * Total length that maps a start value to pixels and drag ratios to a duration.
     */
    private long lengthInTime;
    /**
     * Last ratio reported by dragLeft; computingTime subtracts it from rightScale.
     */
    private double leftScale;
    private double rightScale;

    public VideoTimeControllerTabStrip2(@NonNull Context context) {
        this(context, null);
    }

    public VideoTimeControllerTabStrip2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The container wraps its width and fills the height, so the segments stretch vertically. The
     * dp sizes are converted to pixels once here.
     */
    public VideoTimeControllerTabStrip2(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        controllerContainer = new RelativeLayout(context);
        controllerContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(controllerContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        tabPadding = DensityUtil.dip2px(context, tabPadding);
        addSize = DensityUtil.dip2px(context, addSize);
        simpleDateFormat = new SimpleDateFormat(DATE_TO_STRING_DETAIAL_PATTERN);
        // Formatting in UTC makes a millisecond length print as elapsed time with no local offset,
        // e.g. 75000 becomes "01:15".
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Only ACTION_DOWN is inspected, and only when segments exist. The loop keeps the last
     * matching index, so where segments overlap, the later-added one wins.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && tabCount != 0) {
            for (int i = 0; i < tabCount; i++) {
                MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(i);
                //找到按下时，手指落在哪一个音频控制器的范围内
                boolean isPath = musicTimeControllerView.containsTouch(ev);
                if (isPath) {
                    currentPosition = i;
                }
            }
            // ViewGroup.getChildAt returns null for an out-of-range index, so a currentPosition of
            // -1 skips the listener call.
            final MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
            if (musicTimeControllerView != null ) {
                if (musicTimeControllerView.isSelected()) {
                    for (int i = 0; i < tabCount; i++) {
                        MusicTimeControllerView musicTimeController = (MusicTimeControllerView) controllerContainer.getChildAt(i);
                        if (currentPosition != i) {
                        }
                    }

                }

                if (changeListener != null) {
                    // The listener receives the index when the touched segment is selected, and -1
                    // otherwise.
                    changeListener.touch(musicTimeControllerView.isSelected() ? currentPosition : -1);
                }
            }

        }
        // The event is always passed on, so the segments still receive it and handle their own
        // thumb drags.
        return super.dispatchTouchEvent(ev);
    }


    public void addMusicPart(long start, long end, int width) {
        addTab(start, end, width);
        updateView();
    }

    private void addTab(long start, long end, int width) {

        // The start is scaled to pixels: start 2000, lengthInTime 10000 and width 1000 give 200.
        float at = (float) ((double) start / lengthInTime * width);
        musicTimeControllerView = new MusicTimeControllerView(getContext());
        musicTimeControllerView.setMusicWidth(width);
        musicTimeControllerView.setmLeftThumbX(at);
        musicTimeControllerView.setBarWidth(150F);
        musicTimeControllerView.setOnDragTouchListener(this);
        // For every segment after the first, the computed start is replaced by the previous
        // segment's right thumb, so the segments sit end to end.
        if (tabCount > 0) {
            MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(tabCount - 1);
            if (musicTimeControllerView != null) {
                this.musicTimeControllerView.setmLeftThumbX(musicTimeControllerView.getmRightThumbX());
            }
        }
        controllerContainer.addView(musicTimeControllerView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // tabCount is re-read from the container, so it matches the number of children.
        tabCount = controllerContainer.getChildCount();
        if (changeListener != null) {

            changeListener.right(musicTimeControllerView.getmRightThumbX());
        }

    }

    //根据索引删除子view
    public void delete(int position) {
        if (controllerContainer == null) {
            return;
        }

        // Removing a view shifts the later indexes down, so the stored currentPosition is cleared.
        controllerContainer.removeViewAt(position);
        currentPosition = -1;
        updateView();
        tabCount = controllerContainer.getChildCount();
        if (changeListener != null) {
            if (tabCount == 0) {
                changeListener.clear();
            }
            // Once the container is empty this looks up index -1, gets null, and reports a right
            // edge of 0 after clear().
            MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(controllerContainer.getChildCount() - 1);
            changeListener.right(musicTimeControllerView == null ? 0 : musicTimeControllerView.getmRightThumbX());
        }
    }


    @Override
    public void onPlay() {

    }

    @Override
    public void onTouch(int index) {

    }

    public void updateView() {
        invalidate();
    }

    @Override
    public void dragLeft(float ratio, int position, boolean dragging) {
        this.leftScale = ratio;
        MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
        if (musicTimeControllerView != null) {
            if (currentPosition != 0) {
                MusicTimeControllerView musicTimeControllerView1 = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition - 1);
                musicTimeControllerView.setmLeftPadding(musicTimeControllerView1.getmRightThumbX());

            } else {
                musicTimeControllerView.setmLeftPadding(0);
            }
        }
        computingTime();
    }

    @Override
    public void dragRight(float ratio, int position, boolean dragging) {
        this.rightScale = ratio;
        MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
        if (musicTimeControllerView != null) {
            if (currentPosition != (tabCount - 1)) {
                MusicTimeControllerView musicTimeControllerView1 = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition + 1);

                musicTimeControllerView.setmRightPadding(musicTimeControllerView1.getmRightThumbX() - musicTimeControllerView1.getmThumbWidth() * 3);
                if (musicTimeControllerView.getmRightThumbX() >= musicTimeControllerView1.getmLeftThumbX()) {
                    musicTimeControllerView1.setmLeftThumbX(musicTimeControllerView.getmRightThumbX());
                }
            } else {
                musicTimeControllerView.setmRightPadding(0);
                if (changeListener != null) {
                    changeListener.right(musicTimeControllerView.getmRightThumbX());
                }
            }
        }
        computingTime();
    }

    public void computingTime() {

        // Duration equals the ratio span times the length: (0.75 - 0.25) × 60000 gives 30000,
        // shown as "00:30".
        long lt = (long) ((rightScale - leftScale) * lengthInTime);
        musicTimeControllerView.setMusicName(simpleDateFormat.format(lt));
    }


    /**
     * right gets the x of the last segment's right thumb, clear fires when the last segment is
     * removed, and touch gets the pressed index or -1.
     */
    public interface AddChangeListener {
        void right(float right);

        void clear();

        void touch(int position);
    }

    public void setAddChangeListener(AddChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setLengthInTime(long lengthInTime) {
        this.lengthInTime = lengthInTime;
    }

    public double getLeftScale() {
        return leftScale;
    }

    public double getRightScale() {
        return rightScale;
    }
}
