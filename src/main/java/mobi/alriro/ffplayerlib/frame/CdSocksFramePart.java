/*
 * Draws a touch-driven frame effect of eight hanging images, each tied to the top edge by a white
 * vertical line, with short-lived flickering images scattered near the top. The first onTouch adds
 * one flicker image and one hanging image per loaded bitmap. Later touches add a flicker image
 * whenever more than duration/15 has passed since the last one. The bitmaps are static and shared
 * by every instance: they are loaded only when addCreateObjectRecord returns true and recycled
 * only when delCreateObjectRecord does. onDraw runs the base onDraw, then draws each line scaled
 * from canvasWidth to the real canvas width.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class CdSocksFramePart extends AbsTouchAnimPart{

	// 图片资源集合
	private static String[] framePaths={"frame/cd_socks/01.webp",
			"frame/cd_socks/02.webp",
			"frame/cd_socks/03.webp",
			"frame/cd_socks/04.webp",
			"frame/cd_socks/05.webp",
			"frame/cd_socks/09.webp",
			"frame/cd_socks/06.webp",
			"frame/cd_socks/07.webp"};
	private static String[] singleFramePaths={"frame/cd_socks/1.webp"};
	/**
	 * Slot i holds framePaths[i], and addSockImage uses i to pick each image's x position and line
	 * offset, so reordering framePaths moves images between slots.
	 */
	private static Bitmap[] frameBitmaps = new Bitmap[framePaths.length];
	
	/**
	 * Shared by all instances and stays null until the constructor loads it, so addFlashImage does
	 * nothing before then or after onRelease.
	 */
	private static Bitmap flashBitmap;
	private static Bitmap spareBitmap;

	private Paint paint;
	/**
	 * Line thickness in canvasWidth pixels, set on each touch; onDraw rescales it to the real
	 * canvas.
	 */
	private int strokeWidth;

	@Override
	protected void onTouch(float fx, float fy, long currentTime) {
		// For example, canvasWidth 540 gives round(540 * 6 / 1080) = 3.
		strokeWidth = scaleByWidth(6);
		// Neither add method reads x or y; each picks its own position.
		int x = 0;
		int y = 0;

		// Times passed on are relative to startTime, so animations line up with the part's own
		// timeline.
		if (isFirst) {
			addFlashImage(x, y, currentTime - startTime);
 
			for (int i = 0; i < frameBitmaps.length; i++) {
				addSockImage(x, y, currentTime - startTime, i);
			}
			
			isFirst = false;
			lastAddTime = currentTime;
		}

		// For example, duration 3000 adds a flicker image at most once per gap longer than 200 ms.
		// On the first touch lastAddTime was just set, so this check does not fire.
		if (Math.abs(currentTime - lastAddTime) > duration / 15) {
			addFlashImage(x, y, currentTime - startTime);
			lastAddTime = currentTime;
		}
	}

	private void addFlashImage(int x, int y, long time){
		if (flashBitmap == null){
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		if (flashBitmap == null || flashBitmap.isRecycled())
			return;
		bitmaps.add(flashBitmap);
		animImage.setImages(bitmaps);
		// Each flicker image lives for exactly one duration from the touch.
		long st=time;
		long et=st+duration;
		animImage.setStartTime(st);
		animImage.setEndTime(et);
	
		animImage.setAlpha(0xFF);
		// Width is 20 relative units plus a random 0–29, each converted through
		// getIValueFromRelative.
		animImage.setShowWidth(getIValueFromRelative(20) + getIValueFromRelative(random.nextInt(30)));
		int myw = (int) canvasWidth;
		if (myw < 20){
			myw = 20;
		}
		int myh = (int) canvasHeight;
		animImage.setX(random.nextInt(myw-30));
		// Y is a random 0–398 relative units from the top.
		animImage.setY(getIValueFromRelative(random.nextInt(399)));
		
		List<ValueAnimator> valueAnimators = new ArrayList<ValueAnimator>();
		// Alpha alternates between 255 and 106 at evenly spaced keyframes, then ends at 0, so the
		// image flickers and disappears within its lifetime.
		ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(animImage, "alpha", new int[]{0xFF,106, 0xFF,106,255,106,255,106,255,106,0});
		alphaAnimator.setInterpolator(new LinearInterpolator());
		alphaAnimator.setDuration(duration);
		valueAnimators.add(alphaAnimator);
		animImage.setAnimators(valueAnimators);
		animImages.add(animImage);

	}
	
	private void addSockImage(int x, int y, long time, int number){
		if (frameBitmaps == null){
			return;
		}
		// SockImage carries the offset and line length that onDraw uses to draw this image's line.
		SockImage animImage = new SockImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		if (frameBitmaps[number] == null || frameBitmaps[number].isRecycled())
			return;
		bitmaps.add(frameBitmaps[number]);
		animImage.setImages(bitmaps);
		// Start is staggered by 0–999 ms so the eight images do not appear together; the
		// Long.MAX_VALUE end keeps them until release.
		long st=time+random.nextInt(1000);

		long et=Long.MAX_VALUE;
		animImage.setStartTime(st);
		animImage.setEndTime(et);
		int bitmapWidth = frameBitmaps[number].getWidth();
		// For example, a 100 px bitmap gives 80 without doubling and 160 with it. scaleByWidth
		// then treats that as 1080-wide units, so 80 at canvasWidth 540 becomes 40.
		int sockWidth = (int) ((PlayerSettings.doubleImageSize ? bitmapWidth * 2 : bitmapWidth) * 0.8f);
		// Images are spaced 135 units apart across a 1080-unit width, so slot 2 starts at 270.
		float sockX = scaleByWidth(135 * number);
		
		animImage.setShowWidth(scaleByWidth(sockWidth));
		if (number == 3)
			animImage.setX(sockX + getIValueFromRelative(20));
		else
			animImage.setX(sockX);
		
		animImage.setAlpha(0xFF);

		List<ValueAnimator> valueAnimators = new ArrayList<ValueAnimator>();
		// Y moves 0 → 100 units → 0 linearly, repeating in reverse without end, so the image bobs
		// for as long as it lives.
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animImage, "y",new float[]{0,getIValueFromRelative(100),0});
		alphaAnimator.setDuration(duration);
		alphaAnimator.setInterpolator(new LinearInterpolator());
 
		alphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);
		alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		valueAnimators.add(alphaAnimator);

		// One-shot fade-in from 0 to 255 over one duration.
		ObjectAnimator alphaAnimator2 = ObjectAnimator.ofInt(animImage, "alpha", new int[]{0x00, 0xFF});
		alphaAnimator2.setDuration(duration);
		valueAnimators.add(alphaAnimator2);
		animImage.setAnimators(valueAnimators);
		animImages.add(animImage);
		
		// onDraw adds this value to the line's x, so it shifts each line sideways by a per-slot
		// amount, positive to the right.
		if (number == 0){
			animImage.setAngle(scaleByWidth(8));
		}else if (number == 1){
			animImage.setAngle(-scaleByWidth(14));
		}else if (number == 2){
			animImage.setAngle(-scaleByWidth(4));
		}else if (number == 3){
			animImage.setAngle(scaleByWidth(12));
		}else if (number == 4){
			animImage.setAngle(scaleByWidth(4));
		}else if (number == 5){
			animImage.setAngle(-scaleByWidth(6));
		}else if (number == 6){
			animImage.setAngle(scaleByWidth(4));
		}else if (number == 7){
			animImage.setAngle(scaleByWidth(4));
		}
		// The line ends 1/1080 of the width below the image's y.
		animImage.setLineLength(scaleByWidth(1));

	}

	public CdSocksFramePart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(CdSocksFramePart.class)) {
			flashBitmap = getImageFromAssets(singleFramePaths[0]);
			for (int i = 0; i < framePaths.length; i++) {
		 			frameBitmaps[i] =  getImageFromAssets(framePaths[i]);
			}
		}
		// Alpha is overwritten per image in onDraw; colour and style stay fixed.
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
	}

	@Override
	public void onDraw(Canvas canvas, long currentTime) {
		super.onDraw(canvas, currentTime);
		// Ratio of real canvas width to canvasWidth. For example, canvas 1080 and canvasWidth 540
		// give 2, which doubles every coordinate and the stroke.
		float scoal = (float)(canvas.getWidth() / canvasWidth);
		float strokeWidth2 = strokeWidth * scoal;
		paint.setStrokeWidth(strokeWidth2);
		for (AnimImage img : animImages) {
			if (img instanceof SockImage){
				SockImage sockImage = (SockImage) img;
				// Starts at the image's horizontal centre and subtracts half the stroke.
				float tempX = sockImage.getX() + sockImage.getShowWidth() / 2.0f;
				tempX = tempX - strokeWidth2 / 2;
				tempX = tempX + sockImage.getAngle();
				float tempY = sockImage.getY();
				float lineLength = sockImage.getLineLength();
				// The line runs from the top edge to lineLength below the image's current y.
				tempY = tempY + lineLength;
				tempX = tempX * scoal;
				tempY = tempY * scoal;
				// The line takes the image's current alpha, so it fades in with the image.
				paint.setAlpha(img.getAlpha());
				canvas.drawLine(tempX, 0, tempX,tempY, paint);
			}
		}
	}


	@Override
	public void onRelease() {
		// Shared bitmaps are freed only when delCreateObjectRecord returns true.
		if (delCreateObjectRecord(CdSocksFramePart.class)) {
			if (flashBitmap != null && !flashBitmap.isRecycled()){
				flashBitmap.recycle();
				flashBitmap=null;
			}
			for (Bitmap bitmap : frameBitmaps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			// Nulling the slots makes addSockImage return early instead of adding recycled
			// bitmaps.
			for (int i=0;i<frameBitmaps.length;i++)
			{
				frameBitmaps[i]=null;
			}
			if (spareBitmap != null && !spareBitmap.isRecycled()){
				spareBitmap.recycle();
				spareBitmap = null;
			}
		}
	}

	@Override
	public int hashCode() {
		// The hash is a fixed string hash, so all instances of this class hash equal.
		return ("CDSocksFramePart") .hashCode();
	}
	
	/**
	 * Converts units on a 1080-wide reference to canvasWidth pixels. For example, canvasWidth 720
	 * and b = 135 give round(720 * 0.125) = 90.
	 */
	public int scaleByWidth(float b) {
		return Math.round(canvasWidth * (b / 1080));
	}

	/**
	 * AnimImage plus a sideways line offset and line length, read only by onDraw.
	 */
	class SockImage extends AnimImage{
		private float angle;// 偏移量
		private float lineLength;// 长度
		public SockImage(Context context) {
			super(context);
		}
		public void setAngle(float angle){
			this.angle = angle;
		}
		public float getAngle(){
			return angle;
		}
		public float getLineLength() {
			return lineLength;
		}
		public void setLineLength(float lineLength) {
			this.lineLength = lineLength;
		}
	}
}
