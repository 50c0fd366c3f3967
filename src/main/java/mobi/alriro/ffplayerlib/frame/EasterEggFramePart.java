/*
 * Runs a touch-triggered effect of falling decorations. The constructor loads three groups of
 * asset images into static arrays that every instance shares. onTouch adds bursts of AnimImage
 * objects built from those arrays to animImages, and onRelease recycles the arrays. Each burst
 * adds four small shrinking images, six images on a random curved path and two larger drifting
 * images. Each image takes its x from a per-kind slot counter and a random y in the upper half of
 * the canvas. It then moves downward, fades in and out, and rotates.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.LinearPlayAnimator;

/**
 * 特效：彩蛋
 * 
 */
public class EasterEggFramePart extends AbsTouchAnimPart {
	private static String[] pathsSet08to15 = { "frame/easter_egg/08.webp", "frame/easter_egg/09.webp", "frame/easter_egg/10.webp", "frame/easter_egg/11.webp", "frame/easter_egg/12.webp",
			"frame/easter_egg/13.webp", "frame/easter_egg/14.webp", "frame/easter_egg/15.webp" };

	/**
	 * Holds four paths, 01, 02, 03 and 07, despite the range in its name.
	 */
	private static String[] pathsSet01to07 = { "frame/easter_egg/01.webp", "frame/easter_egg/02.webp", "frame/easter_egg/03.webp", "frame/easter_egg/07.webp" };

	private static String[] pathsSet04to06 = { "frame/easter_egg/04.webp", "frame/easter_egg/05.webp", "frame/easter_egg/06.webp" };

	/**
	 * Index i holds the bitmap decoded from path i of the matching path array; being static, the
	 * arrays are shared by every instance.
	 */
	private static Bitmap[] bitmapsSet08to15 = new Bitmap[pathsSet08to15.length];

	private static Bitmap[] bitmapsSet01to07 = new Bitmap[pathsSet01to07.length];

	private static Bitmap[] bitmapsSet04to06 = new Bitmap[pathsSet04to06.length];
	private long lastTouchTime;
	/**
	 * Slot counters cycle 0→1→2→3→0: xSlotIndex for floating images, xSlotIndexSmall for growing
	 * images and xSlotIndexPath for path images, so each kind spreads across the width on its own.
	 */
	private int xSlotIndex = 0;
	private int xSlotIndexSmall = 0;
	private int xSlotIndexPath = 0;
	private boolean firstTouch = true;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param start
	 *            特效出现时间
	 */
	public EasterEggFramePart(Context context, long start) {
		super(context, start);
		// Decodes only when addCreateObjectRecord returns true; otherwise the static arrays keep
		// what an earlier call loaded.
		if (addCreateObjectRecord(EasterEggFramePart.class)) {
			int index = 0;
			while (index < pathsSet08to15.length) {
				bitmapsSet08to15[index] = getImageFromAssets(pathsSet08to15[index]);
				index++;
			}

			index = 0;
			while (index < pathsSet01to07.length) {
				bitmapsSet01to07[index] = getImageFromAssets(pathsSet01to07[index]);
				index++;
			}

			index = 0;
			while (index < pathsSet04to06.length) {
				bitmapsSet04to06[index] = getImageFromAssets(pathsSet04to06[index]);
				index++;
			}
		}
	}

	@Override
	public void onTouch(float x, float y, long time) {
		// The first touch spawns a burst at once and sets lastTouchTime to time, so the gap check
		// below sees zero and adds no second burst in the same call.
		if (firstTouch) {
			int index = 0;
			while (index < 4) {
				// Spawn times are offsets from startTime, not absolute touch times; the touch
				// coordinates are not used because positions come from the slot counters.
				addGrowingImage(0, 0, time - startTime);
				index++;
			}
			index = 0;
			while (index < 6) {
				addPathImage(0, 0, time - startTime);
				index++;
			}
			index = 0;
			while (index < 2) {
				addFloatingImage(0, 0, time - startTime);
				index++;
			}
			firstTouch = false;
			lastTouchTime = time;
		}

		// Throttles later bursts: with duration 4000, a new burst needs a gap of more than 1000
		// ms; Math.abs also lets a touch earlier than the last burst, such as after seeking back,
		// pass.
		if (Math.abs(time - lastTouchTime) > (duration / 4)) {
			int index = 0;
			while (index < 4) {
				addGrowingImage(0, 0, time - startTime);
				index++;
			}

			index = 0;
			while (index < 6) {
				addPathImage(0, 0, time - startTime);
				index++;
			}

			index = 0;
			while (index < 2) {
				addFloatingImage(0, 0, time - startTime);
				index++;
			}
			lastTouchTime = time;
		}

	}

	@Override
	public void onRelease() {
		// Recycles the shared bitmaps, then nulls the slots, only when delCreateObjectRecord
		// returns true.
		if (delCreateObjectRecord(EasterEggFramePart.class)) {
			for (Bitmap bitmap : bitmapsSet08to15) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}

			int index = 0;
			while (index < bitmapsSet08to15.length) {
				bitmapsSet08to15[index] = null;
				index++;
			}

			for (Bitmap bitmap : bitmapsSet01to07) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}

			index = 0;
			while (index < bitmapsSet01to07.length) {
				bitmapsSet01to07[index] = null;
				index++;
			}

			for (Bitmap bitmap : bitmapsSet04to06) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}

			index = 0;
			while (index < bitmapsSet04to06.length) {
				bitmapsSet04to06[index] = null;
				index++;
			}
		}

	}

	private void addFloatingImage(float x, float y, long time) {
		if (bitmapsSet08to15 == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		int index = random.nextInt(bitmapsSet08to15.length);
		bitmaps.add(bitmapsSet08to15[index]);
		animImage.setImages(bitmaps);
		// The cast applies before the division, and nextInt needs a positive bound, so duration
		// must be at least 4; the start is jittered within the first quarter of duration.
		long st = time + random.nextInt((int) duration / 4);
		long et = st + duration;
		int timeValue = (int) (et - st);
		animImage.setStartTime(st);
		animImage.setEndTime(et);

		// The floor of 20 keeps slot / 4 at 5 or more, so nextInt gets a positive bound even on a
		// tiny canvas.
		int slot = (int) canvasWidth;
		if (slot < 20) {
			slot = 20;
		}

		int animImageWidth = getIValueFromRelative(50 + random.nextInt(100));
		animImage.setShowWidth(animImageWidth);
		// 按四个横向区域轮流分布
		if (xSlotIndex == 0) {
			// With canvasWidth 1080 the four branches, in order, place x in 0–270, 540–810,
			// 270–540 and 810–1080, each shifted left by half the image width so the centre falls
			// in that quarter.
			animImage.setX(random.nextInt(slot / 4) - animImageWidth / 2);
			xSlotIndex = 1;
		} else if (xSlotIndex == 1) {
			animImage.setX(slot / 2 + random.nextInt(slot / 4) - animImageWidth / 2);
			xSlotIndex = 2;
		} else if (xSlotIndex == 2) {
			animImage.setX(slot / 4 + random.nextInt(slot / 4) - animImageWidth / 2);
			xSlotIndex = 3;
		} else if (xSlotIndex == 3) {
			animImage.setX(slot * 3 / 4 + random.nextInt(slot / 4) - animImageWidth / 2);
			xSlotIndex = 0;
		}

		// Starts in the upper half of the canvas, moved up by the image width so it can begin
		// partly above the top; canvasHeight must be at least 2 for nextInt.
		int initialY = (random.nextInt((int) (canvasHeight / 2)) - animImageWidth);
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();

		ObjectAnimator animator0 = ObjectAnimator.ofFloat(animImage, "y", initialY, initialY + getIValueFromRelative(660 + random.nextInt(200)));
		setTiming(animator0, timeValue);
		animators.add(animator0);

		// The three alpha phases play in sequence and add up to timeValue: with duration 3000 that
		// is 300 + 2400 + 300 ms; a duration under 600 gives a negative hold, which setDuration
		// rejects.
		ObjectAnimator animatorIn = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
		setTiming(animatorIn, 300);
		ObjectAnimator animatorNormal = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
		setTiming(animatorNormal, timeValue - 600);
		ObjectAnimator animatorOut = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
		setTiming(animatorOut, 300);
		LinearPlayAnimator linearPlayAnimator = new LinearPlayAnimator(animatorIn, animatorNormal, animatorOut);
		animators.add(linearPlayAnimator);

		// The sweep starts at 0–179 degrees and grows by 0–139: for example, start 100, extra 40
		// and a flipped sign rotate from -100 to -140.
		int rotateStart = random.nextInt(180);
		int rotateEnd = random.nextInt(140) + rotateStart;

		int flage = 1;
		if (random.nextInt(2) == 0) {
			flage = -1;
		}

		ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(animImage, "rotate", rotateStart * flage, rotateEnd * flage);
		setTiming(rotateAnimator, timeValue);
		animators.add(rotateAnimator);

		// Starts transparent so the image stays hidden until the fade-in runs.
		animImage.setAlpha(0);
		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	private void addPathImage(float x, float y, long time) {
		if (bitmapsSet01to07 == null) {
			return;
		}
		final AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		int index = random.nextInt(bitmapsSet01to07.length);
		bitmaps.add(bitmapsSet01to07[index]);
		animImage.setImages(bitmaps);

		// The path image lasts the full duration; its start has the same quarter-duration jitter
		// as the other kinds.
		int timeValue = (int) duration;
		long st = time + random.nextInt((int) duration / 4);
		long et = st + timeValue;
		animImage.setStartTime(st);
		animImage.setEndTime(et);

		int slot = (int) canvasWidth;
		if (slot < 20) {
			slot = 20;
		}

		int animImageWidth = getIValueFromRelative(30 + random.nextInt(30));
		animImage.setShowWidth(animImageWidth);
		float initialX = 0, endX = 0;
		if (xSlotIndexPath == 0) {
			initialX = random.nextInt(slot / 4) - animImageWidth / 2;
			xSlotIndexPath = 1;
		} else if (xSlotIndexPath == 1) {
			initialX = slot / 2 + random.nextInt(slot / 4) - animImageWidth / 2;
			xSlotIndexPath = 2;
		} else if (xSlotIndexPath == 2) {
			initialX = slot / 4 + random.nextInt(slot / 4) - animImageWidth / 2;
			xSlotIndexPath = 3;
		} else if (xSlotIndexPath == 3) {
			initialX = slot * 3 / 4 + random.nextInt(slot / 4) - animImageWidth / 2;
			xSlotIndexPath = 0;
		}
		float initialY = random.nextInt((int) (canvasHeight / 2)) - animImageWidth;

		Path path = new Path();
		int flage = 1;
		if (random.nextInt(2) == 0) {
			flage = -1;
		}
		// flage picks a left or right drift, and the end point always lies below the start.
		endX = getIValueFromRelative(200 + random.nextInt(200)) * flage + initialX;
		float endY = getIValueFromRelative(460.0F) + initialY + getIValueFromRelative(random.nextInt(300));

		float controlOffset = getIValueFromRelative(60 + random.nextInt(60)) * flage;
		path.moveTo(initialX, initialY);

		// The control point is the chord midpoint shifted by controlOffset: start (100, 50), end
		// (400, 600) and offset 80 give midpoint (250, 325) and control (170, 405), bowing the
		// curve to one side.
		path.quadTo((initialX - endX) / 2 + endX - controlOffset, (initialY - endY) / 2 + endY + controlOffset, endX, endY);
		
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();  
	       final PathMeasure measure = new PathMeasure();  
	        // Measures the open curve so that animating distance from 0 to its length moves the
	        // image along the arc at constant speed.
	        measure.setPath(path, false);  
	        ValueAnimator animator0 = ValueAnimator.ofFloat(0, measure.getLength());
			setTiming(animator0, timeValue);
			// 沿曲线路径移动
			animator0.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {  
	            @Override  
	            public void onAnimationUpdate(ValueAnimator animation) {  
	                float animatorValue = (Float) animation.getAnimatedValue();  
	                float[] tan = new float[2];  
	                // The array fills getPosTan's position argument, so tan[0] and tan[1] are the
	                // point's x and y, not a tangent.
	                measure.getPosTan(animatorValue, tan, null);  
	                animImage.setX(tan[0]);  
	                animImage.setY(tan[1]);  
	            }  
	        });  
		animators.add(animator0);
		
		// Sets the start position so the image sits at the path start before the first animator
		// update.
		animImage.setX(initialX);
		animImage.setY(initialY);

		ObjectAnimator animatorIn = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
		setTiming(animatorIn, 300);
		ObjectAnimator animatorNormal = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
		setTiming(animatorNormal, timeValue - 600);
		ObjectAnimator animatorOut = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
		setTiming(animatorOut, 300);
		LinearPlayAnimator linearPlayAnimator = new LinearPlayAnimator(animatorIn, animatorNormal, animatorOut);
		animators.add(linearPlayAnimator);

		int rotateStart = random.nextInt(180);
		int rotateEnd = random.nextInt(140) + rotateStart;

		// Rerolls the sign so the rotation direction is independent of the drift direction.
		flage = 1;
		if (random.nextInt(2) == 0) {
			flage = -1;
		}

		ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(animImage, "rotate", rotateStart * flage, rotateEnd * flage);
		setTiming(rotateAnimator, timeValue);
		animators.add(rotateAnimator);

		animImage.setAlpha(0);
		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	private void addGrowingImage(float x, float y, long time) {
		if (bitmapsSet04to06 == null) {
			return;
		}
		AnimImage animImage = new AnimImage(context);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		int index = random.nextInt(bitmapsSet04to06.length);
		bitmaps.add(bitmapsSet04to06[index]);
		animImage.setImages(bitmaps);
		int timeValue = (int) duration;
		long st = time + random.nextInt((int) duration / 4);
		long et = st + timeValue;
		animImage.setStartTime(st);
		animImage.setEndTime(et);

		int slot = (int) canvasWidth;
		if (slot < 20) {
			slot = 20;
		}

		// The smallest kind: its base width is getIValueFromRelative of 20–29.
		int animImageWidth = getIValueFromRelative(20 + random.nextInt(10));
		float showWidth = animImageWidth;
		animImage.setShowWidth(showWidth);
		if (xSlotIndexSmall == 0) {
			animImage.setX(random.nextInt(slot / 4) - animImageWidth / 2);
			xSlotIndexSmall = 1;
		} else if (xSlotIndexSmall == 1) {
			animImage.setX(slot / 2 + random.nextInt(slot / 4) - animImageWidth / 2);
			xSlotIndexSmall = 2;
		} else if (xSlotIndexSmall == 2) {
			animImage.setX(slot / 4 + random.nextInt(slot / 4) - animImageWidth / 2);
			xSlotIndexSmall = 3;
		} else if (xSlotIndexSmall == 3) {
			animImage.setX(slot * 3 / 4 + random.nextInt(slot / 4) - animImageWidth / 2);
			xSlotIndexSmall = 0;
		}

		int initialY = (random.nextInt((int) (canvasHeight / 2)) - animImageWidth);
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		// Width animates from its start value down by getIValueFromRelative(20) over the whole
		// lifetime.
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(animImage, "showWidth", showWidth, animImageWidth - getIValueFromRelative(20.0F));
		setTiming(animator1, timeValue);
		animators.add(animator1);

		// Falls by getIValueFromRelative(460) plus a random extra of getIValueFromRelative(0–299),
		// so the drop lengths vary.
		ObjectAnimator animator0 = ObjectAnimator.ofFloat(animImage, "y", initialY, initialY + getIValueFromRelative(460.0F) + getIValueFromRelative(random.nextInt(300)));
		setTiming(animator0, timeValue);
		animators.add(animator0);

		ObjectAnimator animatorIn = ObjectAnimator.ofInt(animImage, "alpha", 0, 255);
		setTiming(animatorIn, 300);
		ObjectAnimator animatorNormal = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
		setTiming(animatorNormal, timeValue - 600);
		ObjectAnimator animatorOut = ObjectAnimator.ofInt(animImage, "alpha", 255, 0);
		setTiming(animatorOut, 300);
		LinearPlayAnimator linearPlayAnimator = new LinearPlayAnimator(animatorIn, animatorNormal, animatorOut);
		animators.add(linearPlayAnimator);

		int rotateStart = random.nextInt(180);
		int rotateEnd = random.nextInt(140) + rotateStart;

		int flage = 1;
		if (random.nextInt(2) == 0) {
			flage = -1;
		}

		ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(animImage, "rotate", rotateStart * flage, rotateEnd * flage);
		setTiming(rotateAnimator, timeValue);
		animators.add(rotateAnimator);

		animImage.setAlpha(0);
		animImage.setAnimators(animators);
		animImages.add(animImage);
	}

	/**
	 * Each animator runs once at constant speed; LinearPlayAnimator chains the alpha phases, so
	 * every phase needs its own duration.
	 */
	private void setTiming(ValueAnimator va, long Duration) {
		va.setDuration(Duration);
		va.setInterpolator(new LinearInterpolator());
		va.setRepeatCount(0);
	}

	/**
	 * Every instance returns the same hash code, taken from this constant string.
	 */
	@Override
	public int hashCode() {
		return "EasterEggFramePart".hashCode();
	}
}
