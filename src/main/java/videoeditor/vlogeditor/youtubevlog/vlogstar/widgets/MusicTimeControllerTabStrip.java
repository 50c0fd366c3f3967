/*
 * Lays out a horizontal strip of music timeline bars, one MusicTimeControllerView per track,
 * inside a RelativeLayout child, and converts between pixel positions and time as x / totalWidth *
 * videoTime. setTotalWidth and setVideoTime feed every conversion, so both should be set before
 * any bar is added. Bars are placed one after another: a new bar is limited to the room left after
 * the previous bar's right thumb. Child bars call back through OnDragTouchListener: touches toggle
 * selection, drags constrain neighbouring bars, and play writes the bar's range into its
 * ClipGroup. Changes go out through AddChangeListener, mostly as the pixel x of the last bar's
 * right edge.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.ClipGroup;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class MusicTimeControllerTabStrip extends FrameLayout implements MusicTimeControllerView.OnDragTouchListener {
    /**
     * Holds dp until the constructor converts it, and pixels after that.
     */
    private int tabPadding = 5;//tab的padding
    private Drawable add; //添加按钮的图片
    /**
     * Mirrors controllerContainer's child count and is re-read after every add and delete.
     */
    private int tabCount = 0; //总的时间轴数量

    private int addSize = 18; //添加按钮的尺寸
    /**
     * Index of the bar last touched or dragged, or -1; onPlay uses it to pick the bar whose range
     * to commit.
     */
    private int currentPosition = -1;//当前的移动位置
    private RelativeLayout controllerContainer; //时间轴容器

    /**
     * Measured height minus top and bottom padding.
     */
    private float mHeight;//tab的高度
    private MusicTimeControllerTabStrip.AddChangeListener changeListener;

    float eventX;
    float eventY;

    private List<ClipGroup> partList;//部分音频list

    /**
     * Duration that totalWidth pixels stand for in every pixel-to-time conversion.
     */
    private long videoTime;//时间轴总时长
    /**
     * Overwritten with end minus start of each newly added resource.
     */
    private long validMusicTime;//当前有效时长
    private int containerWidth;
    /**
     * Index of the selected bar, or -1 when no bar is selected.
     */
    private int currentSelectPosition = -1;
    private float totalWidth;

    public MusicTimeControllerTabStrip(@NonNull Context context) {
        this(context, null);
    }

    public MusicTimeControllerTabStrip(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicTimeControllerTabStrip(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        controllerContainer = new RelativeLayout(context);
        controllerContainer.setGravity(Gravity.CENTER_VERTICAL);
        // Wraps content in width and matches height, so bars are centred vertically in the full
        // strip height.
        addView(controllerContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // Converts the dp defaults (5 and 18) to pixels for this screen density.
        tabPadding = DensityUtil.dp2px(context, tabPadding);
        addSize = DensityUtil.dp2px(context, addSize);
        add = getResources().getDrawable(R.mipmap.img_music_add);

        partList = new ArrayList<>();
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    public float getDrawableWidth() {
        return add.getBounds().width();
    }

    public float getTotalWidth() {
        return totalWidth;
    }

    public void setTotalWidth(float totalWidth) {
        this.totalWidth = totalWidth;
    }

    /**
     * 添加一条音乐
     */
    public void addMusicPart(MusicRes musicRes, ClipGroup musicPart) {
        // Appends at index tabCount; the resource's music width and valid-width scale are
        // fractions of totalWidth.
        addTab(musicPart, tabCount, musicRes.getStartTime(), musicRes.getEndTime(),
                musicRes.getMusicWidth(), musicRes.getmValidWidthScale(), musicRes.getMusicName(), musicRes.getMusicNativePath());
        updateView();
    }

    private void addTab(ClipGroup part, int position, final long startTime, final long endTime, final float total, float currentvalidWidth, String musicName, String path) {
        // Scale is a fraction, e.g. 0.3 with totalWidth 1000 gives 300 px.
        float validWidth = currentvalidWidth * totalWidth;
        validMusicTime = endTime - startTime;
        final MusicTimeControllerView tabView = new MusicTimeControllerView(getContext());
        tabView.setMusicName(musicName);
        tabView.setPosition(position);
        tabView.setPath(path);
        tabView.setAddMusicPart(part);
        tabView.setMusicWidth(total * totalWidth);
        tabView.setOnDragTouchListener(this);

        // Left thumb from the clip's start, e.g. start 3000, videoTime 12000, totalWidth 1000
        // gives 250 px.
        tabView.setmLeftThumbX((float) part.getStartTime() / videoTime * totalWidth);

        // With a previous bar, the width becomes the smaller of the full music width and the room
        // after that bar, and the left thumb moves to its right edge; the valid-width scale is
        // then dropped. Example: previous right 800, total 0.5 of 1000 gives 500 px wanted, 200 px
        // left, so width 200.
        if (tabCount > 0) {
            MusicTimeControllerView preView = (MusicTimeControllerView) controllerContainer.getChildAt(tabCount - 1);

            if (preView != null) {
                if ((totalWidth - preView.getmRightThumbX()) > total * totalWidth) {
                    validWidth = total * totalWidth;
                } else {
                    validWidth = totalWidth - preView.getmRightThumbX();
                }

                tabView.setmLeftThumbX(preView.getmRightThumbX());
            }

        }
        tabView.setBarWidth(validWidth);
        // Writes the clipped bar back into the clip, e.g. left 800 of 1000 with videoTime 12000
        // gives start 9600.
        part.setTimeRange((long) (tabView.getmLeftThumbX() / totalWidth * videoTime), (long) (tabView.getmRightThumbX() / totalWidth * videoTime));
        controllerContainer.addView(tabView, position, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabCount = controllerContainer.getChildCount();

        // Reports the new right edge so the listener can follow the end of the strip.
        if (changeListener != null) {
            changeListener.right(tabView.getmRightThumbX());
        }
    }

    /**
     * 外部控制添加一条音效
     */
    public void addTab(MusicRes musicRes, ClipGroup part) {
        // Unlike the private overload, the left thumb stays at the clip's start even after a
        // previous bar, the clip's time range is not rewritten and the view is not invalidated.
        float currentWidth = musicRes.getmValidWidthScale() * totalWidth;
        validMusicTime = musicRes.getEndTime() - musicRes.getStartTime();

        final MusicTimeControllerView tabView = new MusicTimeControllerView(getContext().getApplicationContext());
        tabView.setMusicName(musicRes.getMusicName());
        tabView.setPath(musicRes.getMusicNativePath());
        tabView.setPosition(tabCount);
        tabView.setAddMusicPart(part);
        tabView.setMusicWidth(musicRes.getMusicWidth() * totalWidth);
        tabView.setOnDragTouchListener(this);
        tabView.setmLeftThumbX((float) part.getStartTime() / videoTime * totalWidth);
        if (tabCount > 0) {
            MusicTimeControllerView preView = (MusicTimeControllerView) controllerContainer.getChildAt(tabCount - 1);
            // Clamps to the room after the previous bar, e.g. 300 px wanted with previous right
            // 900 of 1000 gives 100.
            if (currentWidth > (totalWidth - preView.getmRightThumbX())) {
                currentWidth = totalWidth - preView.getmRightThumbX();
            }
        } else {
            // The first bar is clamped to the full strip width.
            if (currentWidth > totalWidth) {
                currentWidth = totalWidth;
            }
        }
        tabView.setBarWidth(currentWidth);
        controllerContainer.addView(tabView, tabCount, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabCount = controllerContainer.getChildCount();

        if (changeListener != null)
            changeListener.right(tabView.getmRightThumbX());
    }

    /**
     * 设置时间轴总时长
     */
    public void setVideoTime(long videoTime) {
        this.videoTime = videoTime;
    }

    public void delete(int pos) {
        if (controllerContainer == null) {
            return;
        }
        Log.e("TAG", " pos=" + pos);
        controllerContainer.removeViewAt(pos);
        // Indices shift after removal, so both touch and selection state are reset.
        currentSelectPosition = -1;
        currentPosition = -1;
        updateView();
        tabCount = controllerContainer.getChildCount();
        if (changeListener != null) {
            // When the last bar is gone, clear is sent and right still follows with 0, because
            // getChildAt(-1) returns null.
            if (tabCount == 0) {
                changeListener.clear();
            }
            MusicTimeControllerView tabView3 = (MusicTimeControllerView) controllerContainer.getChildAt(controllerContainer.getChildCount() - 1);
            changeListener.right(tabView3 != null ? tabView3.getmRightThumbX() : 0);
        }
        // Renumbers the remaining bars so their callbacks report current indices.
        ref();
    }

    public void ref() {
        for (int i = 0; i < controllerContainer.getChildCount(); i++) {
            ((MusicTimeControllerView) controllerContainer.getChildAt(i)).setPosition(i);
        }
    }

    public List<ClipGroup> getPartList() {
        return partList;
    }

    public void updateView() {
        invalidate();
    }

    @Override
    public void onTouch(int currentPosition) {
        Log.e("TAG", " selectMusic=onTouch");
        this.currentPosition = currentPosition;
        // Touching the selected bar again deselects it; touching another bar selects only that
        // one.
        if (currentSelectPosition == this.currentPosition) {
            MusicTimeControllerView childAt = (MusicTimeControllerView) controllerContainer.getChildAt(this.currentPosition);
            if (childAt != null)
                childAt.setSelected(false);
            currentSelectPosition = -1;
        } else {
            for (int i = 0; i < tabCount; i++) {
                MusicTimeControllerView childAt = (MusicTimeControllerView) controllerContainer.getChildAt(i);
                if (childAt != null) {
                    childAt.setSelected(false);
                    if (i == currentPosition) {
                        childAt.setSelected(true);
                    }
                }
            }
            currentSelectPosition = currentPosition;
        }
        // The listener is called without a null check here, so it must be set before any bar is
        // touched.
        changeListener.selectMusic(currentSelectPosition != -1 ? true : false, currentSelectPosition);
    }

    public MusicTimeControllerTabStrip.MoveBean getMoveBean() {
        // Returns the first bar whose MoveBean is marked for drawing, or null if none is.
        for (int i = 0; i < tabCount; i++) {
            MusicTimeControllerView childAt = (MusicTimeControllerView) controllerContainer.getChildAt(i);
            if (childAt.getMoveBean() != null && childAt.getMoveBean().isDraw) {
                return childAt.getMoveBean();
            }
        }
        return null;
    }

    @Override
    public void dragLeft(float x, int position, boolean dragging) {
        // Drag callbacks are ignored unless dragging is true.
        if (!dragging) {
            return;
        }
        currentPosition = position;

        // The left limit is the previous bar's right thumb, so bars cannot overlap to the left;
        // the first bar may go down to 0.
        MusicTimeControllerView childAt2 = (MusicTimeControllerView) controllerContainer.getChildAt(position);
        if (childAt2 != null) {
            if (currentPosition != 0) {
                childAt2.setmLeftPadding(((MusicTimeControllerView) controllerContainer.getChildAt(currentPosition - 1)).getmRightThumbX());
            } else {
                childAt2.setmLeftPadding(0);
            }
        }
    }

    @Override
    public void dragRight(float x, int position, boolean dragging) {
        if (!dragging) {
            return;
        }
        currentPosition = position;
        MusicTimeControllerView childAt1 = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
        if (childAt1 != null) {
            // Any bar but the last is limited to the next bar's right thumb minus three thumb
            // widths.
            if (currentPosition != tabCount - 1) {
                MusicTimeControllerView childAt2 = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition + 1);

                childAt1.setmRightPadding(childAt2.getmRightThumbX() - childAt2.getmThumbWidth() * 3);

                // An overlap pushes the next bar's left thumb to this right edge and re-times its
                // clip, e.g. right 520 of 1000 with videoTime 10000 gives the next clip a start of
                // 5200.
                if (childAt1.getmRightThumbX() >= childAt2.getmLeftThumbX()) {
                    childAt2.setmLeftThumbX(childAt1.getmRightThumbX());
                }
                childAt2.getAddMusicPart().setTimeRange((long) (childAt2.getmLeftThumbX() / totalWidth * videoTime), (long) (childAt2.getmRightThumbX() / totalWidth * videoTime));

            } else {
                // The last bar has no right limit, and its right edge is reported at once.
                childAt1.setmRightPadding(0);
                if (changeListener != null) {
                    changeListener.right(childAt1.getmRightThumbX());
                }
            }
        }
        // Always reports the last bar's right edge; for the last bar this repeats the call above.
        if (changeListener != null) {
            MusicTimeControllerView tabView3 = (MusicTimeControllerView) controllerContainer.getChildAt(tabCount - 1);
            changeListener.right(tabView3.getmRightThumbX());
        }
    }

    @Override
    public void onPlay() {
        // With currentPosition -1 getChildAt returns null, so nothing is written.
        MusicTimeControllerView childAt = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
        if (childAt != null) {
            // Commits the bar's thumbs as its clip range, e.g. thumbs 200 and 500 of 1000 with
            // videoTime 10000 give 2000 to 5000.
            long startTime = (long) (childAt.getmLeftThumbX() / totalWidth * videoTime);
            long endTime = (long) (childAt.getmRightThumbX() / totalWidth * videoTime);
            childAt.getAddMusicPart().setTimeRange(startTime, endTime);
        }
    }

    public void setAddChangeListener(MusicTimeControllerTabStrip.AddChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setRecyclerViewState(int newState) {
    }

    /**
     * right receives a pixel x of the last bar's right thumb, or 0 when no bar is left;
     * selectMusic's flag is true while a bar is selected; touch is never called in this class.
     */
    public interface AddChangeListener {
        void right(float right);

        void touch(int pos);

        void selectMusic(boolean sign, int currentSelectPosition);

        void clear();
    }

    /**
     * Drawing state for a bar, with a position and the x and y to draw at; getMoveBean returns the
     * first one whose isDraw is true.
     */
    public static class MoveBean {
        private boolean isDraw;
        private float x, y;
        private int pos;

        public MoveBean(boolean isDraw, float x, float y, int pos) {
            this.isDraw = isDraw;
            this.x = x;
            this.y = y;
            this.pos = pos;
        }

        public boolean isDraw() {
            return isDraw;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public void setDraw(boolean draw) {
            isDraw = draw;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }
    }
}
