/*
 * Spawns hearts that rise from low on the screen and fade in and out while the user touches.
 * Bitmaps 0–1 make regular hearts via addLoveImage, starting lower; bitmaps 2–3 make larger hearts
 * via addLowerLoveImage, starting higher. Each kind has its own spawn timer. Both methods share
 * columnIndex, so successive hearts of either kind cycle through four quarter-width columns. The
 * static bitmaps are loaded when addCreateObjectRecord returns true and recycled when
 * delCreateObjectRecord does.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

public class ColorfulLoveFramePart extends AbsTouchAnimPart {

	// 图片资源集合
	private static String[] framePaths = { "frame/colorfullove/01.webp",
			"frame/colorfullove/02.webp", "frame/colorfullove/03.webp",
			"frame/colorfullove/04.webp" };
	private static Bitmap[] frameBitmaps = new Bitmap[framePaths.length];

	private boolean firstTouch;
	private long lastSpawnTime;
	private long lastDropTime;
	/**
	 * Shared by both add methods; it cycles 0→1→2→3→0, which places hearts in the first, third,
	 * second, then fourth quarter.
	 */
	private int columnIndex;

	public ColorfulLoveFramePart(Context context, long startTime) {
		super(context, startTime);
		firstTouch = true;
		if (addCreateObjectRecord(ColorfulLoveFramePart.class)) {
			for (int i = 0; i < framePaths.length; i++) {
				frameBitmaps[i] = getImageFromAssets(framePaths[i]);
			}
		}

	}

	/****
	 * 触摸事件，首次触摸时生成一个 LowerLove 爱心和两个普通爱心;
	 * 距上一个 LowerLove 爱心的时间间隔大于600ms时再生成一个 LowerLove 爱心；
	 * 距上一个普通爱心的时间间隔大于400ms时再生成一个普通爱心；
	 *
	 * @param x          触摸事件x
	 * @param y          触摸事件y
	 * @param touchTime  触摸时间戳
	 */
	@Override
	public void onTouch(float x, float y, long touchTime) {

		if (firstTouch) {
			addLowerLoveImage(touchTime - startTime);
			addLoveImage(touchTime - startTime);
			addLoveImage(touchTime - startTime);
			firstTouch = false;
			lastSpawnTime = touchTime;
			// Resetting both timers here keeps the interval checks below from firing on the first
			// touch.
			lastDropTime = touchTime;
		}

		// Math.abs also makes a backward jump in touchTime of more than 600 ms spawn a heart.
		if (Math.abs(touchTime - lastDropTime) > 600) {
			addLowerLoveImage(touchTime - startTime);
			lastDropTime = touchTime;
		}
		if (Math.abs(touchTime - lastSpawnTime) > 400) {
			addLoveImage(touchTime - startTime);
			lastSpawnTime = touchTime;
		}
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(ColorfulLoveFramePart.class)) {
			for (Bitmap bitmap : frameBitmaps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			for (int i=0;i<frameBitmaps.length;i++)
			{
				frameBitmaps[i]=null;
			}
		}
	}

	/**
	 * 普通爱心图片生成规则
	 * 宽度随机 60-190
	 *
	 * @param st 起始时间
	 */
	private void addLoveImage(long st) {

		if (frameBitmaps == null ) {
			return;
		}
		AnimImage img = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		// Picks bitmap 0 or 1.
		int loveImageIndex = random.nextInt(2);
		if (frameBitmaps[loveImageIndex] == null
				|| frameBitmaps[loveImageIndex].isRecycled())
			return;

		bitmaps.add(frameBitmaps[loveImageIndex]);
		img.setImages(bitmaps);
		// Start is delayed by a random 0 to duration/2 − 1 ms, for example 0–1999 for duration
		// 4000. duration/2 must be positive or nextInt throws.
		long showTimeBias = st + random.nextInt((int)duration/2);
		img.setStartTime(showTimeBias);
		img.setEndTime(showTimeBias + duration);

		// myw is the full width in relative units. With myw 1080, column 0 draws x from [0,270),
		// column 1 from [540,810), column 2 from [270,540) and column 3 from [810,1080), each
		// shifted left by half the heart width to centre it.
		int myw = getIValueFromRelative(1080);
		// Width is 60–189 relative units.
		int personalWidth = getIValueFromRelative(60 + random.nextInt(130));
		if (columnIndex == 0) {
			// The labelled block only breaks out of itself, so it behaves like a plain block.
			col1: {
				img.setX(random.nextInt(myw / 4) - personalWidth / 2);
				columnIndex = 1;
				break col1;
			}
		} else if (columnIndex == 1) {
			col2: {
				img.setX(myw / 2 + random.nextInt(myw / 4) - personalWidth / 2);
				columnIndex = 2;
				break col2;
			}
		} else if (columnIndex == 2) {
			col3: {
				img.setX(myw / 4 + random.nextInt(myw / 4) - personalWidth / 2);
				columnIndex = 3;
				break col3;
			}
		} else if (columnIndex == 3) {
			col4: {
				img.setX(myw * 3 / 4 + random.nextInt(myw / 4) - personalWidth
						/ 2);
				columnIndex = 0;
				break col4;
			}
		}
		// Start y is 880–979 relative units.
		img.setY(getIValueFromRelative(880.0f) + getIValueFromRelative(random.nextInt(100)));
		img.setShowWidth(personalWidth);
		List<ValueAnimator> anims = new ArrayList<>();
		// Rises linearly from its start to minus its own width, above the top edge.
		ObjectAnimator curYAnim = ObjectAnimator.ofFloat(img, "y",img.getY(),
				-personalWidth);
		configureAnimator(curYAnim, duration);
		anims.add(curYAnim);
		// Peak alpha is 50–249. With five evenly spaced keyframes, the heart fades in over the
		// first quarter, holds, and fades out over the last quarter.
		int maxAlpha = random.nextInt(200) + 50;
		ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(img, "alpha", 0,
				maxAlpha, maxAlpha, maxAlpha, 0);
		alphaAnimator.setDuration(duration);
		alphaAnimator.setInterpolator(new LinearInterpolator());
		anims.add(alphaAnimator);
		// Starts transparent so nothing shows before the animators run.
		img.setAlpha(0);
		img.setAnimators(anims);
		animImages.add(img);
	}

	private void addLowerLoveImage(long st) {

		if (frameBitmaps == null) {
			return;
		}
		AnimImage img = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		// Picks bitmap 2 or 3.
		int loveIndex = random.nextInt(2) + 2;
		if (frameBitmaps[loveIndex] == null || frameBitmaps[loveIndex].isRecycled()) {
			return;
		}
		bitmaps.add(frameBitmaps[loveIndex]);
		img.setImages(bitmaps);
		long showTimeBias = st + random.nextInt((int)duration/2);
		img.setStartTime(showTimeBias);
		img.setEndTime(showTimeBias + duration);
		int myw = getIValueFromRelative(1080);
		// Width is 1.2 × the bitmap width plus a random 0–259, both converted through
		// getIValueFromRelative.
		int personalWidth = getIValueFromRelative(1.2f * frameBitmaps[loveIndex]
						.getWidth())
				+ getIValueFromRelative(random.nextInt(260));
		if (columnIndex == 0) {
			col1: {
				img.setX((int)(random.nextInt(myw / 4) - personalWidth / 2));
				columnIndex = 1;
				break col1;
			}
		} else if (columnIndex == 1) {
			col2: {
				img.setX((int)(myw / 2 + random.nextInt(myw / 4) - personalWidth / 2));
				columnIndex = 2;
				break col2;
			}
		} else if (columnIndex == 2) {
			col3: {
				img.setX((int)(myw / 4 + random.nextInt(myw / 4) - personalWidth / 2));
				columnIndex = 3;
				break col3;
			}
		} else if (columnIndex == 3) {
			col4: {
				img.setX((int)(myw * 3 / 4 + random.nextInt(myw / 4) - personalWidth / 2));
				columnIndex = 0;
				break col4;
			}
		}
		// Starts at 600–699 relative units, higher than the regular hearts.
		img.setY(getIValueFromRelative(600.0f) + getIValueFromRelative(random.nextInt(100)));
		img.setShowWidth(personalWidth);

		List<ValueAnimator> anims = new ArrayList<ValueAnimator>();

		// Ends 100–199 relative units above the top edge.
		ObjectAnimator curYAnim = ObjectAnimator.ofFloat(img, "y",img.getY(),
				-getIValueFromRelative(100 + (int)random.nextInt(100)));
		configureAnimator(curYAnim, duration);
		anims.add(curYAnim);
		// Peak alpha is 155–254, brighter than the regular hearts.
		int maxAlpha = 155 + random.nextInt(100);
		ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(img, "alpha",0,
				 maxAlpha, maxAlpha, maxAlpha, 0);
		alphaAnimator.setDuration(duration);
		alphaAnimator.setInterpolator(new LinearInterpolator());
		anims.add(alphaAnimator);
		img.setAlpha(0);
		img.setAnimators(anims);
		animImages.add(img);
	}

	/**
	 * Linear, single run with no repeats.
	 */
	private void configureAnimator(ObjectAnimator anim, long t) {
		anim.setDuration(t);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(0);
	}

	@Override
	public int hashCode() {
		return ("ColorfulLoveFramePart").hashCode();
	}
}
