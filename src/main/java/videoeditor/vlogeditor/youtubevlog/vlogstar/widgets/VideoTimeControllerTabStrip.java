/*
 * Hosts a horizontal row of MusicTimeControllerView tabs inside a RelativeLayout and ties them
 * together as adjacent time ranges. addMusicPart appends a tab whose left thumb starts at the
 * previous tab's right thumb; delete removes one. On each touch-down, dispatchTouchEvent records
 * the hit tab in currentPosition, and the drag callbacks the tabs send back use that index to keep
 * the tab between its neighbours. Each drag stores a scale, and computingTime turns the difference
 * of the two scales, times lengthInTime, into an mm:ss label on the most recently added tab. An
 * AddChangeListener hears the right edge, the touched tab and clearing.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class VideoTimeControllerTabStrip extends FrameLayout implements MusicTimeControllerView.OnDragTouchListener {
    /**
     * Content height from the last measure, padding excluded.
     */
    private float mHeight;
    private RelativeLayout controllerContainer;
    private int tabPadding = 5;
    /**
     * Mirrors controllerContainer's child count; refreshed after each add and delete.
     */
    private int tabCount = 0;
    private float totalWidth;
    private int addSize = 18;
    /**
     * Index of the tab last hit by a touch-down; -1 before any hit and after delete.
     */
    private int currentPosition = -1;
    /**
     * Most recently added tab; computingTime writes its label here.
     */
    MusicTimeControllerView musicTimeControllerView;
    private AddChangeListener changeListener;
    /**
     * Duration that a full scale span of 1 maps to.
     */
    private long lengthInTime;
    /**
     * Last scales reported by any tab's left and right drags; shared by all tabs.
     */
    private double leftScale;
    private double rightScale;
    private String DATE_TO_STRING_DETAIAL_PATTERN = "mm:ss";
    private SimpleDateFormat simpleDateFormat;

    public VideoTimeControllerTabStrip(@NonNull Context context) {
        this(context,null);
    }

    public VideoTimeControllerTabStrip(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VideoTimeControllerTabStrip(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        controllerContainer = new RelativeLayout(context);
        controllerContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(controllerContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Padding and add size start in dp and are converted to pixels here.
        tabPadding =  DensityUtil.dip2px(context, tabPadding);
        addSize =  DensityUtil.dip2px(context, addSize);
        simpleDateFormat = new SimpleDateFormat(DATE_TO_STRING_DETAIAL_PATTERN);
        // UTC keeps the millisecond count from shifting by the device's zone offset, so 90,000
        // formats as 01:30. The pattern has no hour field, so only minutes and seconds appear.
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only touch-downs on a non-empty strip are examined; the event is always passed on
        // afterwards so the tabs still handle it.
        if(ev.getAction() == MotionEvent.ACTION_DOWN && tabCount != 0){
            // Checks every tab: if several contain the point the last one wins, and if none does
            // currentPosition keeps its old value.
            for(int i=0;i<tabCount;i++) {
                MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(i);
                boolean isSelector = musicTimeControllerView.containsTouch(ev);
                //为用户修改歌曲切点，即如果点击点TAB区域内，获取当前Tab所处的位置
                if (isSelector){
                    currentPosition = i;
                }
            }

            // getChildAt returns null for an out-of-range index such as -1, so nothing is reported
            // until a tab has been hit.
            MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
            if(musicTimeControllerView != null){
                if(musicTimeControllerView.isSelected()){
                    for(int i=0;i<tabCount;i++){
                        MusicTimeControllerView cc = (MusicTimeControllerView) controllerContainer.getChildAt(i);
                    }
                }
                // The listener gets the index only for a selected tab, otherwise -1.
                boolean b1 = musicTimeControllerView.isSelected();
                if(changeListener != null)
                    changeListener.touch(b1 ? currentPosition : -1);

            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public float getTotalWidth() {
        return totalWidth;
    }

    public void setTotalWidth(float totalWidth) {
        this.totalWidth = totalWidth;
    }

    public void addMusicPart(int width){
        addTab(width);
        updateView();
    }

    private void addTab(int width) {
        musicTimeControllerView = new MusicTimeControllerView(getContext());
        musicTimeControllerView.setMusicName("adfsdasfd");
        musicTimeControllerView.setMusicWidth(width);
        musicTimeControllerView.setOnDragTouchListener(this);
        // Chains the new tab onto the last one by starting its left thumb at that tab's right
        // thumb.
        if(tabCount > 0){
            MusicTimeControllerView childAt = (MusicTimeControllerView) controllerContainer.getChildAt(tabCount - 1);
            if(childAt != null){
                musicTimeControllerView.setmLeftThumbX(childAt.getmRightThumbX());
            }
        }

        musicTimeControllerView.setBarWidth(  width);
        controllerContainer.addView(musicTimeControllerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabCount = controllerContainer.getChildCount();

        // Reports the new tab's right thumb x, which is now the strip's right edge.
        if(changeListener != null){
            changeListener.right(musicTimeControllerView.getmRightThumbX());
        }


    }

    /**
     * position must be a valid child index; currentPosition goes back to -1 so later drags don't
     * act on a shifted index.
     */
    public void delete(int position){
        if(controllerContainer == null) return;

        controllerContainer.removeViewAt(position);
        currentPosition = -1;
        updateView();
        tabCount =  controllerContainer.getChildCount();
        // The listener hears clear() when the strip is empty, then right() with the last tab's
        // right thumb, or 0 when none is left.
        if(changeListener != null){
            if(tabCount == 0){
                changeListener.clear();
            }
            MusicTimeControllerView childAt = (MusicTimeControllerView) controllerContainer.getChildAt(controllerContainer.getChildCount() - 1);
            changeListener.right(childAt != null ? childAt.getmRightThumbX() : 0);
        }
    }

    public void updateView(){
        invalidate();
    }


    @Override
    public void onTouch(int position) {

    }

    @Override
    public void onPlay() {

    }

    @Override
    public void dragLeft(float scale, int drawTouchIndex, boolean isDraw) {
        // Bounds the current tab's left side by the previous tab's right thumb, or 0 for the first
        // tab, then refreshes the label.
        leftScale = scale;
        MusicTimeControllerView currentTimeTab = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
        if(currentTimeTab != null){
            if(currentPosition != 0){
                MusicTimeControllerView preTimeTab = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition - 1);
                currentTimeTab.setmLeftPadding(preTimeTab.getmRightThumbX());
            }else {
                currentTimeTab.setmLeftPadding(0);
            }
        }
        computingTime();
    }

    @Override
    public void dragRight(float scale, int drawTouchIndex, boolean isDraw) {
        // For a tab with a neighbour after it, the right side is bounded by that tab's right thumb
        // minus three thumb widths. The last tab gets padding 0 and reports its right thumb as the
        // new edge.
        rightScale = scale;
        MusicTimeControllerView currentTimeTab = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);

        if(currentTimeTab != null){
            if(currentPosition != tabCount - 1){
                MusicTimeControllerView nextTimeTab = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition + 1);
                currentTimeTab.setmRightPadding(nextTimeTab.getmRightThumbX() - nextTimeTab.getmThumbWidth() * 3);

                // When the two tabs meet, the next tab's left thumb is pushed to the current right
                // thumb so they never overlap.
                if(currentTimeTab.getmRightThumbX() >= nextTimeTab.getmLeftThumbX()){
                    nextTimeTab.setmLeftThumbX(currentTimeTab.getmRightThumbX());
                }

            }else {
                currentTimeTab.setmRightPadding(0);
                if(changeListener != null) changeListener.right(currentTimeTab.getmRightThumbX());

            }
        }
        computingTime();
    }

    public void computingTime() {

        // Example: leftScale 0.25, rightScale 0.75 and lengthInTime 60,000 give 30,000, shown as
        // 00:30; the label goes on musicTimeControllerView, which may not be the tab being
        // dragged.
        long timeInMillis = (long) (( (rightScale - leftScale) * lengthInTime));
        musicTimeControllerView.setMusicName(simpleDateFormat.format(timeInMillis));
    }

    public interface AddChangeListener{
        void right(float drawWidth);
        void clear();
        /**
         * 点击在Tab内，获取当前Tab的位置
         */
        void touch(int position);
    }

    public void setAddChangeListener(AddChangeListener addChangeListener){
        changeListener = addChangeListener;
    }

    /**
     * computingTime multiplies by this, so with the default 0 every label reads 00:00.
     */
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
