/*
 * Overlays the video preview with stickers and lets the user move, scale and rotate the sticker
 * under the finger, recording its motion against playback time. A ClipSequence set through
 * setVideoProject supplies the duration and the sticker list; until one is set, every touch-down
 * is refused. A touch-down selects the topmost active TouchVideoSticker. A short hold then
 * switches to recording: the listener is asked to play, and playTime appends the sticker's
 * position at each new time. A move past a small threshold instead edits location, scale and
 * rotation on a copied matrix. On release the rotation snaps near right angles, and stopRecord
 * asks the listener to pause and clears the gesture state.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.animtext.AnimTextEnhanceSticker;
import mobi.alriro.ffplayerlib.core.ClipSequence;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.lib.sticker.util.Vec2;
import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.view.RotateDetector;

public class TouchStickerView extends View {
    /**
     * Receives every touch event; RotateListener copies its rotation into mRotationDegrees, which
     * two-finger moves apply.
     */
    private RotateDetector mRotateDetector;
    private float mRotationDegrees;
    private float mScaleFactor = 1.f;
    /**
     * Set once a move carries two pointers; until release, single-pointer moves in location mode
     * stop appending touch points.
     */
    boolean isTwoTouch;
    /**
     * When true, holding never starts recording, and every move larger than the border re-runs the
     * location snapshot logic, not just the first one.
     */
    boolean isLockLocationState;
    /**
     * Position of the last handled event; each move measures its delta against it and then
     * overwrites it, so deltas are incremental.
     */
    private PointF touchPoint;
    /**
     * NONE, then LONG_TOUCH on down, then RECORD_ING or CHANGE_STICKER_LOCATION on the first
     * qualifying move, then NONE again in stopRecord.
     */
    private ActionType actionType;
    /**
     * Milliseconds of wall-clock time a finger must rest after down before a move switches to
     * recording.
     */
    private long longTouchTime = 200;
    /**
     * Wall-clock time of the down event; set to -1 once a mode has been chosen.
     */
    private long firstTimestamp;
    /**
     * Drawing order: later entries are drawn on top, so hit tests walk a reversed copy.
     */
    private List<VideoSticker> videoStickerList;
    private TouchVideoSticker seletVideoSticker,lastSeletVideoSticker;
    /**
     * Matrix edited by the current drag; stopRecord sets it to null between gestures.
     */
    private Matrix scaleAndRotateMat;
    /**
     * Current playback time from playTime or playAnimText, compared with sticker start and end
     * times and with the project duration.
     */
    private long nowTime;
    /**
     * Touch-downs are refused, and recording is stopped, once nowTime is within this amount of the
     * project's end.
     */
    private long timeBorderOffset = 100;
    /**
     * Movement threshold, converted from dip to pixels in iniView, that turns a touch into a
     * location change.
     */
    private float longTouchLocationBorder = 1f;
    /**
     * Finger distance from the previous two-finger move; 0 means there is none yet.
     */
    private float twoTouchLength;
    private PointF mCenter;
    private TouchStickerListener listener;
    /**
     * Running sticker position that accumulates every move delta; null means the current gesture
     * moves nothing.
     */
    private PointF stickerCenter;
    private PointF sCenter;

    public interface TouchStickerListener {
        void onPlay();
        void onPause();
        void selectSticker(VideoSticker sticker);
        void onClickEidt(AnimTextEnhanceSticker sticker);
        void updateStickerTime();
        void onCloseEidt(VideoSticker sticker);
    }

    protected enum ActionType {
        NONE,
        LONG_TOUCH,
        RECORD_ING,
        CHANGE_STICKER_LOCATION,
    }

    private ClipSequence videoProject;

    public TouchStickerView(Context context) {
        super(context);
        iniView();
    }


    public TouchStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private AnimTextEnhanceSticker previewAnimText;

    private void iniView() {
        actionType = ActionType.NONE;
        videoStickerList = new ArrayList<>();

        touchPoint = new PointF();
        sCenter = new PointF();

        longTouchLocationBorder = DensityUtil.dip2px(getContext(),longTouchLocationBorder);

        mRotateDetector = new RotateDetector(getContext(), new RotateListener());
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        mGesture = new GestureDetector(getContext(), new android.view.GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                // Reversed copy so the last-drawn sticker is tested first without reordering the
                // real list.
                List<VideoSticker> list = new ArrayList<>(videoStickerList);
                Collections.reverse(list);

                VideoSticker stickerDel = null;
                for(VideoSticker sticker : list) {
                    if (sticker.getStartTime()<=nowTime && nowTime<=sticker.getEndTime() && sticker.contains(e.getX(), e.getY(), nowTime) ) {
                        stickerDel = sticker;
                        break;
                    }
                }

                // Moving the hit sticker to the end of the list draws it on top and makes later
                // taps find it first.
                if(stickerDel!=null) {
                    videoStickerList.remove(stickerDel);
                    videoStickerList.add(stickerDel);

                    invalidate();
                }
                return true;
            }


            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
    }
    private GestureDetector mGesture;
    boolean isLockTouch = false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, events get only the default View handling and the detectors are not fed.
        if(isLockTouch) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event before the state machine below, so double taps and
        // rotation angles stay current.
        mGesture.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Log.e("TAG", "MotionEvent.ACTION_DOWN");

            // Returning false on down means, by View dispatch rules, the rest of this gesture is
            // not delivered to the view.
            if (videoProject == null) {
                return false;
            }
            // With duration 10000 and the offset of 100, a down at nowTime 9950 is refused.
            if (nowTime > videoProject.getDuration() - timeBorderOffset) {
                return false;
            }

            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
            firstTimestamp = System.currentTimeMillis();
            actionType = ActionType.LONG_TOUCH;

            List<VideoSticker> list = new ArrayList<>(videoStickerList);
            Collections.reverse(list);

            VideoSticker stickerDel = null;
            for(VideoSticker sticker : list) {
                if (sticker.getStartTime()<=nowTime && nowTime<=sticker.getEndTime() && sticker.contains(event.getX(), event.getY(), nowTime) ) {
                    stickerDel = sticker;
                    break;
                }
            }

            // Only a TouchVideoSticker becomes the selection; a miss, or a hit on another sticker
            // type, falls through to the final return false.
            if (stickerDel instanceof TouchVideoSticker) {
                seletVideoSticker = (TouchVideoSticker) stickerDel;
                stickerCenter = null;
                // With its border shown, a hit on the edit or close control is reported to the
                // listener. scaleAndRotateMat is not set and stickerCenter stays null in that case.
                if(seletVideoSticker.getTouchType() == VideoSticker.TouchType.EDIT && seletVideoSticker.isShowBorder()) {
                    if(seletVideoSticker instanceof AnimTextEnhanceSticker && listener!=null) {
                        listener.onClickEidt((AnimTextEnhanceSticker)seletVideoSticker);
                        invalidate();
                    }
                } else if(seletVideoSticker.getTouchType() == VideoSticker.TouchType.CLOSE && seletVideoSticker.isShowBorder()) {
                    if(seletVideoSticker instanceof VideoSticker && listener!=null) {
                        listener.onCloseEidt(seletVideoSticker);
                        invalidate();
                    }
                }
                else {
                    // The drag starts from the sticker's matrix at nowTime, and from its stored
                    // location, or from the finger when it has none.
                    scaleAndRotateMat = seletVideoSticker.getScaleAndRotateMat(nowTime);
                    PointF pointLocation = seletVideoSticker.getPointLocation(nowTime);
                    if (pointLocation != null) {
                        stickerCenter = new PointF(pointLocation.x, pointLocation.y);

                    } else {
                        stickerCenter = new PointF(touchPoint.x, touchPoint.y);
                    }

                }

                // The listener hears about every hit sticker, including edit and close taps.
                if(listener!=null && seletVideoSticker!=null) {
                    listener.selectSticker(seletVideoSticker);
                    invalidate();
                }

                return true;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (stickerCenter == null)
                return false;

            float xChange = event.getX() - touchPoint.x;
            float yChange = event.getY() - touchPoint.y;
            float xChangeMills = Math.abs(xChange);
            float yChangeMills = Math.abs(yChange);
            // Applied before the mode is known, so the first qualifying move is already part of
            // the dragged position.
            stickerCenter.x += xChange;
            stickerCenter.y += yChange;
            if (actionType == ActionType.LONG_TOUCH || isLockLocationState) {
                // Only the first move at least 200 ms after down can start recording; for example,
                // down at t and first move at t + 250 switches to RECORD_ING and asks the listener
                // to play.
                if (System.currentTimeMillis() - firstTimestamp >= longTouchTime && !isLockLocationState) {
                    actionType = ActionType.RECORD_ING;
                    firstTimestamp = -1;
                    if(seletVideoSticker!=null) seletVideoSticker.setChangeEndTime(true);
                    if (listener != null) listener.onPlay();
                } else if (xChangeMills > longTouchLocationBorder || yChangeMills > longTouchLocationBorder) {
                    actionType = ActionType.CHANGE_STICKER_LOCATION;   //滑动事件触发，切换到滑动状态
                    firstTimestamp = -1;
                    Matrix changeScaleMat = new Matrix(scaleAndRotateMat);//设置保存文字缩放大小和旋转角度
                    if (seletVideoSticker != null) {
                        // With endTime 5000, nowTime 4900 differs by 100, under 120, so the new
                        // state starts at nowTime; at nowTime 3000 the later branch clears
                        // locations from the start time and the path restarts there.
                        if(Math.abs(seletVideoSticker.getEndTime() - nowTime) < 120) {
                            if(seletVideoSticker.isChangeEndTime() && seletVideoSticker.reTouchDataEnd(nowTime)) {//如果此时停留了一段时间再开始滑动，则需要把滑动的点集拿出来
                                if(listener != null)
                                    listener.updateStickerTime();
                            }

                            // The stored state and scaleAndRotateMat are the same copied matrix,
                            // so scale and rotate edits during this drag are applied to the matrix
                            // the new state holds.
                            StickerShowState locate = new StickerShowState();
                            locate.matrix = changeScaleMat;
                            locate.startTime = nowTime;
                            seletVideoSticker.addStickerLocat(locate);//设置开始滑动点当前的缩放、旋转还有时间点

                            scaleAndRotateMat = changeScaleMat;
                        } else {
                            long startTime = seletVideoSticker.getStartTime();
                            seletVideoSticker.delLaterLocation(startTime);

                            seletVideoSticker.delLaterTouchLocation(startTime);

                            StickerShowState locate = new StickerShowState();
                            locate.matrix = changeScaleMat;
                            locate.startTime = startTime;
                            seletVideoSticker.addStickerLocat(locate);//设置开始滑动点当前的缩放、旋转还有时间点

                            scaleAndRotateMat = changeScaleMat;
                            if(seletVideoSticker!=null) seletVideoSticker.setChangeEndTime(false);
                        }

                    }
                }
            }

            if (seletVideoSticker != null) {
                if (actionType == ActionType.CHANGE_STICKER_LOCATION) {   //当处于移动状态

                    if (scaleAndRotateMat != null) {
                        // Scale is the ratio of finger distances between consecutive moves: 200 px
                        // then 240 px gives 1.2, and the first two-finger move uses 1.
                        if (event.getPointerCount() >= 2) { //双指触摸
                            isTwoTouch = true;
                            PointF p0 = new PointF(event.getX(0), event.getY(0));
                            PointF p1 = new PointF(event.getX(1), event.getY(1));
                            mCenter = getSpriteCenter();

                            float length = distance(p0, p1);    //双指移动距离

                            if (twoTouchLength != 0f) {         //有一个双指触碰点，缩放比例大小为移动距离除以上一次移动的距离
                                mScaleFactor = length / twoTouchLength;
                            } else {                            //无双指触碰点，变焦大小为1
                                mScaleFactor = 1f;
                            }

                            scaleAndRotateMat.postScale(mScaleFactor, mScaleFactor, mCenter.x, mCenter.y);//缩放指定比例

                            // The detector's angle is negated before being applied about the
                            // sticker's mapped centre.
                            scaleAndRotateMat.postRotate(-mRotationDegrees, mCenter.x, mCenter.y);   //双指旋转指定角度

                            //设置保存触点距离
                            twoTouchLength = length;

                        } else {

                            // A single finger on the rotate control scales by the change in
                            // distance from the centre (100 px to 120 px gives 1.2) and rotates by
                            // the angle between the old and new vectors; a previous touch exactly
                            // at the centre makes originLength 0, and the float division gives
                            // infinity or NaN.
                            if (seletVideoSticker.getTouchType() == VideoSticker.TouchType.ROTATE) {


                                mCenter = getSpriteCenter();

                                float originLength = distance(mCenter, touchPoint);
                                float newLength = distance(mCenter, new PointF(event.getX(), event.getY()));

                                mScaleFactor = newLength / originLength;


                                Vec2 vCenter = new Vec2(mCenter.x, mCenter.y);
                                Vec2 vTouch = new Vec2(touchPoint.x, touchPoint.y);
                                vTouch.subtract(vCenter);
                                Vec2 vRotation = new Vec2(event.getX(), event.getY());
                                vRotation.subtract(vCenter);
                                float angle = (float) Math.toDegrees(vRotation.angleTo(vTouch));
                                scaleAndRotateMat.postScale(mScaleFactor,mScaleFactor,mCenter.x,mCenter.y);
                                scaleAndRotateMat.postRotate(angle,mCenter.x,mCenter.y);

                            } else if (!isTwoTouch)
                                seletVideoSticker.addTouchPoint(stickerCenter.x, stickerCenter.y, nowTime);     //保存滑动轨迹和时间点
                        }

                    }
                } else if (actionType == ActionType.RECORD_ING) {
                    // Recording appends the accumulated position at the current time; playTime
                    // keeps appending while the finger rests.
                    seletVideoSticker.addTouchPoint(stickerCenter.x, stickerCenter.y, nowTime);      //保存滑动轨迹和时间点
                }

                // Only updated while a sticker is selected, which keeps the next delta relative to
                // this event.
                touchPoint.x = event.getX();
                touchPoint.y = event.getY();
            }

            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            Log.e("TAG", "MotionEvent.ACTION_UP");
            // Two-finger state is reset for every release, whether or not a sticker was dragged.
            isTwoTouch = false;
            twoTouchLength = 0f;

            if(seletVideoSticker != null && actionType == ActionType.CHANGE_STICKER_LOCATION && scaleAndRotateMat!=null) {
                mCenter = getSpriteCenter();

                // The result is a whole-degree angle taken from the matrix's skew and scale terms.
                float angle = getMatAngle(scaleAndRotateMat);

                // snap to the nearest multiple of 90 degrees when close to it
                for(int i = -360; i <= 360; i += 90) {
                    // For example, an angle of 84 is within 10 of 90, so the matrix is rotated by
                    // 84 - 90 = -6 about the centre.
                    if(Math.abs(i - angle) < 10) {
                        scaleAndRotateMat.postRotate(angle - i,mCenter.x,mCenter.y);
                    }
                }
            }

            lastSeletVideoSticker = seletVideoSticker;

            // The listener is asked to pause even when no recording took place, and false is
            // returned for the release.
            stopRecord();
            return false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // Picks the pointer that stays down: if the first pointer lifts, index 1 becomes the
            // reference, so the next move delta does not jump.
            int index = (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) ? 1 : 0;
            touchPoint.x = event.getX(index);
            touchPoint.y = event.getY(index);
            // Forces the next two-finger move to start at scale 1.
            twoTouchLength = 0f;
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if(videoStickerList!=null) {
            // Each sticker gets the view's new pixel size.
            for(VideoSticker sticker : videoStickerList) {
                sticker.setCanvasWidth(w);
                sticker.setCanvasHeight(h);
            }
        }
    }

    private float getMatAngle(Matrix matrix){

        float[] values = new float[9];

        matrix.getValues(values);

        // For a matrix with uniform positive scale s and rotation θ the two values are -s·sin θ
        // and s·cos θ, so the result is -θ rounded to whole degrees.
        return Math.round(Math.atan2(values[Matrix.MSKEW_X],values[Matrix.MSCALE_X])*(180/Math.PI));
    }

    private void stopRecord() {//停止滑动之后
        if (listener != null) listener.onPause();

        firstTimestamp = -1;
        scaleAndRotateMat = null;
        actionType = ActionType.NONE;
    }

    private PointF getSpriteCenter() {
        // Returns null outside a drag, which the callers avoid by checking scaleAndRotateMat
        // first.
        if (scaleAndRotateMat == null || seletVideoSticker == null) {
            return null;
        }
        RectF rect = new RectF(0f, 0f, seletVideoSticker.getWidth(), seletVideoSticker.getHeight());

        // The centre of the sticker's unscaled bounds, mapped through its display matrix at
        // nowTime.
        Matrix matrix = seletVideoSticker.getShowMatrix(nowTime);
        float[] center = new float[]{rect.centerX(), rect.centerY()};
        matrix.mapPoints(center);

        return new PointF(center[0], center[1]);

    }

    private float distance(PointF a, PointF b) {
        return (float) Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y));
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Stores the detector's per-event factor, the same field the move handling writes.
            mScaleFactor = detector.getScaleFactor();
            return true;
        }
    }

    private class RotateListener extends RotateDetector.RotateCallback {
        @Override
        public boolean onRotate(RotateDetector detector) {
            mRotationDegrees = detector.getRotationDegrees();
            return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A preview text, when set, is drawn alone in place of all project stickers.
        if (previewAnimText == null) {
            for (VideoSticker sticker : videoStickerList) {
                if(sticker.getStartTime()<=nowTime && nowTime<=sticker.getEndTime()) {
                    sticker.draw(canvas, nowTime);
                }
            }

        } else {
            previewAnimText.draw(canvas, nowTime);
        }

    }

    public void playTime(long timeUS) {
        nowTime = timeUS;
        if (videoProject != null) {
            // Every playTime call inside the end border runs stopRecord, and so calls the
            // listener's onPause again.
            if (timeUS > videoProject.getDuration() - timeBorderOffset) {
                stopRecord();
            } else {
                // While the finger rests during recording, the held position is appended at each
                // new time, so the sticker stays put over that interval.
                if (actionType == ActionType.RECORD_ING) { //保存停留时间点文字的缩放、旋转动画
                    if (seletVideoSticker != null && stickerCenter != null) {
                        seletVideoSticker.addTouchPoint(stickerCenter.x, stickerCenter.y, nowTime);
                    }
                }
            }
        }
        invalidate();
    }

    public void playAnimText(long timeUS) {
        // Time updates are ignored unless a preview text is set.
        if (previewAnimText != null) {
            nowTime = timeUS;
            invalidate();
        }

    }

    public void setPreviewAnimText(AnimTextEnhanceSticker previewAnimText) {
        this.previewAnimText = previewAnimText;
    }

    public void setLockTouch(boolean lockTouch) {
        isLockTouch = lockTouch;
    }

    public void addVideoSticker(VideoSticker sticker) {
        // A new sticker is drawn on top of existing ones, and the previous selection is dropped.
        videoStickerList.add(sticker);
        seletVideoSticker = null;
        invalidate();
    }

    public void delVideoSticker(VideoSticker sticker) {
        videoStickerList.remove(sticker);
        // The sticker is released after removal, and any touch listener on this view is removed.
        sticker.release();
        this.setOnTouchListener(null);
        seletVideoSticker = null;
        invalidate();
    }

    public void setVideoProject(ClipSequence videoProject) {
        this.videoProject = videoProject;

        // The project must be non-null here; touch handling also depends on it being set.
        videoStickerList = videoProject.getStickers();
    }

    public void setListener(TouchStickerListener listener) {
        this.listener = listener;
    }

    public boolean isLockLocationState() {
        return isLockLocationState;
    }

    public void setLockLocationState(boolean lockLocationState) {
        isLockLocationState = lockLocationState;
    }
}
