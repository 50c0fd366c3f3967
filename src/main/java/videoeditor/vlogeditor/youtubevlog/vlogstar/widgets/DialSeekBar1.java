/*
 * Draws a 21-step ruler across the full view width: a thick baseline at mid height, 21 short
 * ticks, five taller white key ticks at every fifth step, and a blue indicator at the selected
 * step. onSizeChanged caches the midline and step widths that onDraw and onTouchEvent rely on, so
 * both need a layout pass first. Every down, move and up event maps the finger x to a step from 0
 * to 20 and redraws. Only ACTION_UP reports the step through the DialSeekBar listener, which has
 * to be set before the first release.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class DialSeekBar1 extends View {

	private DialSeekBar.onSeekBarListener listener;
	private Paint paint;
	private Paint paintVLinear;
	
	public DialSeekBar1(Context context, AttributeSet paramAttributeSet,
			int paramInt) {
		super(context, paramAttributeSet, paramInt);
		iniView();
	}

	public DialSeekBar1(Context context) {
		this(context, null);
	}

	public DialSeekBar1(Context context, AttributeSet paramAttributeSet) {
		this(context, paramAttributeSet, 0);
	}

	private void iniView() {
		// These px values replace the field initializers.
		w1dp = DensityUtil.dp2px(getContext(), 1f);
		w2dp = DensityUtil.dp2px(getContext(), 2f);
		w3dp = DensityUtil.dp2px(getContext(), 3f);
		
		paint=new Paint();
		paint.setStrokeWidth(w1dp);
		paint.setTextSize(DensityUtil.sp2px(getContext(), 9f));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#979797"));

		paintVLinear=new Paint();
		paintVLinear.setStrokeWidth(w2dp);
		paintVLinear.setStyle(Paint.Style.FILL);
		paintVLinear.setColor(0xff666666);

		linearHeight = DensityUtil.dp2px(getContext(), 4f);
		linearKeyHeight = DensityUtil.dp2px(getContext(), 7f);
		linearIndexHeight = DensityUtil.dp2px(getContext(), 15f);
		
		indicatorRectf = new RectF();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawLine(0, viewHeight, viewWidth, viewHeight, paintVLinear);
		paint.setStrokeWidth(w1dp);
		//画线
		for (int i = 0; i <= 20; i++) {
			paint.setColor(0xff666666);
			canvas.drawLine(viewWidth20F1 * i, viewHeight - linearHeight,
					viewWidth20F1 * i, viewHeight + linearHeight, paint);
		}
		
		for (int i = 0; i <= 4; i++) {
			paint.setColor(0xffffffff);
			// The first and last key ticks are drawn again, shifted half a stroke inward, so the
			// lines at the view edges are not half cut off.
			if(i == 0){
				canvas.drawLine(viewWidth4F1 * i + w1dp / 2f, viewHeight - linearKeyHeight,
						viewWidth4F1 * i + w1dp / 2f, viewHeight + linearKeyHeight, paint);
			}else if(i == 4){
				canvas.drawLine(viewWidth4F1 * i - w1dp / 2f, viewHeight - linearKeyHeight,
						viewWidth4F1 * i - w1dp / 2f, viewHeight + linearKeyHeight, paint);
			}
			canvas.drawLine(viewWidth4F1 * i, viewHeight - linearKeyHeight,
					viewWidth4F1 * i, viewHeight + linearKeyHeight, paint);
		} 
		
		paint.setColor(0xff4a90e2);
		paint.setStrokeWidth(w3dp);
		// Indicator x is the step times width / 20. With a width of 400, step 7 is drawn at 140.
		canvas.drawLine(viewWidth20F1 * position, viewHeight - linearIndexHeight,
				viewWidth20F1 * position, viewHeight + linearIndexHeight, paint);

		// Same half-stroke inward copy at the two ends, using the thicker indicator stroke.
		if(position == 0){
			canvas.drawLine(viewWidth20F1 * position + w3dp/2f, viewHeight - linearIndexHeight,
					viewWidth20F1 * position + w3dp/2f, viewHeight + linearIndexHeight, paint);
		}else if(position == 20){
		
			canvas.drawLine(viewWidth20F1 * position - w3dp/2f, viewHeight - linearIndexHeight,
					viewWidth20F1 * position - w3dp/2f, viewHeight + linearIndexHeight, paint);
		}
	}

	private int viewHeight;
	private int viewWidth;
	private float viewWidth20F1;
	private float viewWidth4F1;
	private int w1dp = 2;
	private int w2dp = 4;
	private int w3dp = 4;
	private int linearHeight;
	private int linearKeyHeight;
	private RectF indicatorRectf;
	private int linearIndexHeight;
	
	private int position = 0;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		viewWidth = w;
		// Holds the vertical centre, not the full height; every line is drawn around it.
		viewHeight = (int) (h / 2f);
		viewWidth20F1 = viewWidth/20f;
		viewWidth4F1 = viewWidth/4f;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Truncation picks the step at or left of the finger: with a 20 px step, x = 39.9
			// gives 1. The clamp handles x past the right end (x = 425 gives 21, which becomes 20)
			// and negative x.
			position = (int) (event.getX() /  viewWidth20F1);
			if(position > 20){
				position = 20;
			}else if(position < 0){
				position = 0;
			}
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			position = (int) (event.getX() /  viewWidth20F1);
			if(position > 20){
				position = 20;
			}else if(position < 0){
				position = 0;
			}
			invalidate();
			listener.onChanged(position);
		}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			position = (int) (event.getX() /  viewWidth20F1);
			if(position > 20){
				position = 20;
			}else if(position < 0){
				position = 0;
			}
			invalidate();
		}
		// Always consumes the event, so this view keeps getting the moves and the release after a
		// down.
		return true;
	}
	
	public void setListener(DialSeekBar.onSeekBarListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Not clamped; onDraw places the indicator at number times the step width as given.
	 */
	public void setNowPosition(int number) {
		position = number;
		invalidate();
	}
}
