/*
 * Draws a horizontal bar with lineSum evenly spaced tick marks and a rounded handle, and snaps the
 * handle to the nearest tick while the user drags. Each move picks the tick within half a gap of
 * the finger, stores it in nowPosition and starts an eased animation (scrollBy) that steps
 * handleMove through the main-thread Handler until the handle lands on that tick. isScrollBy
 * blocks new animations until the current one ends. Lifting the finger posts nowPosition to the
 * listener, while setNowPosition jumps the handle without animation.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.easing.Cubic;
import it.sephiroth.android.library.easing.Easing;

import mobi.alriro.lib.sysutillib.DensityUtil;
import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class DialSeekBar extends View {
	private Easing mEasing = new Cubic();
	private Handler mHandler = new Handler();
	/**
	 * 11 ticks give 10 gaps, so tick i sits at barWidth / 10 * i.
	 */
	private int lineSum = 11;
	private int handleWidth = 3;
	private int handleHeight = 30;
	private int tickMarkHeight = 15;// 刻度高度
	private int tickMarkWidth = 1;// 刻度线条粗细
	private int barWidth = 2;// 进度条粗细
	private int barMaxHeight = 40;// 进度条最顶部和最低部的距离

	private PointF pointStart;
	private PointF pointEnd;
	private RectF handleRect;
	private Paint paint=new Paint();
	private Paint handlePaint=new Paint();
	/**
	 * Receives a tick index; this view reports it only after ACTION_UP.
	 */
	public interface onSeekBarListener {
		public void onChanged(final int number);
	}

	public DialSeekBar(Context context, AttributeSet paramAttributeSet,
			int paramInt) {
		super(context, paramAttributeSet, paramInt);
		iniView();
	}

	public DialSeekBar(Context context) {
		this(context, null);
	}

	public DialSeekBar(Context context, AttributeSet paramAttributeSet) {
		this(context, paramAttributeSet, 0);
	}

	private onSeekBarListener listener;
	private boolean isTouch;
	private boolean isScrollBy;
	/**
	 * Converts the dp fields to px in place, so it must run exactly once; the shorter constructors
	 * chain into the three-argument one, which calls it. padding is already 2 here because field
	 * initializers run before the constructor body.
	 */
	private void iniView() {
		handleWidth = DensityUtil.dp2px(getContext(), handleWidth);
		handleHeight = DensityUtil.dp2px(getContext(), handleHeight);
		tickMarkHeight = DensityUtil.dp2px(getContext(), tickMarkHeight);
		tickMarkWidth = DensityUtil.dp2px(getContext(), tickMarkWidth);
		barWidth = DensityUtil.dp2px(getContext(), barWidth);
		barMaxHeight = DensityUtil.dp2px(getContext(), barMaxHeight);
		padding =  DensityUtil.dp2px(getContext(), padding);
		
		

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_color));

		
		handlePaint.setStyle(Paint.Style.FILL);
		handlePaint.setColor(getContext().getResources().getColor(R.color.edit_shadow_seekbar_thumb_color));

		pointStart = new PointF();
		pointEnd = new PointF();

		handleRect = new RectF();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Shifts the origin to the inner left edge so tick x values and handleMove share one
		// coordinate system.
		canvas.translate(padding, 0f);
		// 绘制进度条
		pointStart.x = 0;
		pointStart.y = barMaxHeight / 2f;
		pointEnd.x = getBarWidth();
		pointEnd.y = barMaxHeight / 2f;
		paint.setStrokeWidth(barWidth);
		canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x,
				pointEnd.y, paint);

		paint.setStrokeWidth(tickMarkWidth);
		// 绘制刻度线
		for (int i = 0; i < lineSum; i++) {
			// Example: width 300 px and padding 6 px give a bar of 288 px and a gap of 28.8 px, so
			// tick 3 is drawn at 86.4.
			float x = getBarWidth() / (float) (lineSum - 1) * i;
			// Ticks are centred on the bar line at barMaxHeight / 2.
			pointStart.y = (barMaxHeight - tickMarkHeight) / 2f;
			pointEnd.y = pointStart.y + tickMarkHeight;
			pointStart.x = x;
			pointEnd.x = x;
			canvas.drawLine(pointStart.x, pointStart.y, pointEnd.x,
					pointEnd.y, paint);
		}
		
		// 绘制滑块
		handleRect.set(handleMove - handleWidth / 2f, (barMaxHeight - handleHeight) / 2f, handleMove + handleWidth/2f,
				(barMaxHeight - handleHeight) / 2f + handleHeight);
		// A corner radius of half the handle width gives the handle rounded ends.
		canvas.drawRoundRect(handleRect,handleWidth / 2f, handleWidth / 2f, handlePaint);
		
	}
	
	/**
	 * Finger x in the same padded coordinates as the ticks.
	 */
	private int slideOffset;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true on ACTION_DOWN keeps the later move and up events coming to this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isTouch = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			isTouch = false;
			// Posted, so nowPosition is read when the runnable runs, not when the finger lifts.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (listener != null) {
						listener.onChanged(nowPosition);
					}
				}
			});
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// 进行滑动更新位置
			slideOffset = Math.round(event.getX() - padding);
			position = 0;
			float x = -1;
			// Stops at the first tick within half a gap. With a gap of 28.8 px, a finger at 100 is
			// 13.6 from tick 3 at 86.4, which is under 14.4, so position is 3. Beyond either end
			// by more than half a gap, the loop finishes with x = -1 and nothing moves.
			for (position = 0; position < lineSum; position++) {
				x = getBarWidth() / (float) (lineSum - 1) * position;
				float dis = (getBarWidth() / (float) (lineSum - 1)) / 2f;
				if (Math.abs(slideOffset - x) < dis) {
					break;
				} else {
					x = -1;
				}
			}
			
			// Moves that arrive while an 80 ms animation is running are dropped, so a quick drag
			// across a tick only moves the handle on a later event.
			if (!isScrollBy && x != -1 && position != nowPosition) {
				nowPosition = position;
				// dx is relative to the current handle, and target is the exact final x used to
				// correct drift.
				scrollBy(x - handleMove,
						0, 80, Math.round(x));
			}
		}
		return isTouch;
	}

	private int position = 0;
	private int nowPosition = 0;
	private int handleMove = 0;
	/**
	 * number is not clamped, and the handle x is computed from the current width, so the view
	 * needs to be laid out for the handle to land on the tick.
	 */
	public void setNowPosition(int number) {
		nowPosition = number;
		handleMove = Math.round((getBarWidth() / (float) (lineSum - 1))
				* number);
		invalidate();
	}
	
	/**
	 * Given in dp and converted to px in iniView.
	 */
	private int padding = 2;
	 
	/**
	 * duration is in milliseconds, and target is the x that handleMove is set to when the
	 * animation ends.
	 */
	protected void scrollBy(final float dx, final float dy,
			final double duration, final int target) {
	
		final long startTime = System.currentTimeMillis();
		isScrollBy = true;
		mHandler.post(new Runnable() {
			double old_x = 0;
			double old_y = 0;

			@Override
			public void run() {

				long currentTime = System.currentTimeMillis();
				// Clamping makes the last frame evaluate the easing at exactly duration, giving
				// the full dx.
				double currentMS = Math.min(duration, currentTime - startTime);
				// The easing returns the cumulative offset, and subtracting the previous one gives
				// this frame's step.
				double x = mEasing.easeOut(currentMS, 0, dx, duration);
				double y = mEasing.easeOut(currentMS, 0, dy, duration);
				// panBy uses only the x step.
				panBy(x - old_x, y - old_y);
				old_x = x;
				old_y = y;
				if (currentMS < duration) {
					mHandler.post(this);
				} else {
					isScrollBy = false;
					// Each step is truncated when added to the int handleMove, so snapping to
					// target removes the accumulated error.
					handleMove = target;
					invalidate();
				}
			}

		});
	}
	
	private void panBy(double x, double y) {
		// The compound assignment casts the double back to int, dropping the fraction.
		handleMove += x;
		invalidate();
	
	}
	
	private int getBarWidth(){
		return getWidth()-padding*2;
	}
	
	public void setListener(onSeekBarListener listener) {
		this.listener = listener;
	}
}
