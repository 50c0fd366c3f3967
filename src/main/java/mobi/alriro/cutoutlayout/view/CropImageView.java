/*
 * Keeps two rectangles in view coordinates: imageRect, where the scaled bitmap is drawn, and
 * cropRect, the window, which moveBy and resizeTo clamp against imageRect. After a size change or
 * a new image, layoutImage fits the image into the view. resetCropRect then sets the window to the
 * largest one of the current ratio. On touch down, onTouchEvent picks a mode through hitTest; each
 * move then changes cropRect through moveBy or resizeTo. getCroppedImageAsync maps cropRect back
 * to bitmap pixels by the ratio of bitmap size to imageRect size, then draws that region into a
 * new bitmap on a worker thread.
 */
package mobi.alriro.cutoutlayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.io.InputStream;

import mobi.alriro.lib.shape.ShapePath;

/**
 * Shows an image with a crop window the user moves (drag inside) and resizes (drag a corner). The
 * window is a rectangle, an oval or a loaded shape outline, free or held to an aspect ratio. The
 * image is loaded and cropped off the UI thread; listeners are called on the UI thread.
 */
public class CropImageView extends FrameLayout {

    /**
     * RECTANGLE and OVAL are built from cropRect. SHAPE uses shapePath scaled into cropRect and
     * falls back to a rectangle when that gives no path.
     */
    public enum CropShape {
        RECTANGLE, OVAL, SHAPE
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The crop: a bitmap, or the error that stopped it. */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Uri uri;
        private final Exception error;

        CropResult(Bitmap bitmap, Uri uri, Exception error) {
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    /** Longest side of the loaded image; larger images are subsampled. */
    private static final int MAX_SIDE = 2048;
    /**
     * Touch modes: NONE ignores the gesture, MOVE drags the whole window, and each corner mode
     * resizes from that corner.
     */
    private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, RIGHT_BOTTOM = 4, LEFT_BOTTOM = 5;

    /**
     * Posts load and crop results back to the main thread, where the fields are changed and the
     * listeners are called.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap bitmap;
    /**
     * The image's size as read from its bounds, before subsampling; getWholeImageRect reports this
     * size, not the loaded bitmap's.
     */
    private int imageWidth, imageHeight;
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private CropShape cropShape = CropShape.RECTANGLE;
    private ShapePath shapePath;
    private boolean fixAspectRatio;
    private int aspectX = 1, aspectY = 1;
    private int touchMode = NONE;
    private float lastX, lastY;
    /**
     * Pixel sizes derived from dp: a 24dp grab distance for corners, a 48dp smallest window side
     * in resizeTo, and a 16dp gap around the image.
     */
    private final float touchSlop, minSize, margin;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint();
    private OnSetImageUriCompleteListener setImageListener;
    private OnCropImageCompleteListener cropListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; this turns drawing on so the image and the window
        // are painted.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minSize = 48 * density;
        margin = 16 * density;
        // Black at about two-thirds alpha, laid over the image outside the window.
        dimPaint.setColor(0xAA000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    /** Loads the image of uri (file or content) on a worker thread and shows it. */
    public void setImageUriAsync(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                Exception error = null;
                // The worker fills size with the full image dimensions; it is read only in the
                // main-thread runnable, after decode has returned.
                int[] size = new int[2];
                try {
                    loaded = decode(uri, size);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = loaded;
                final Exception resultError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the current image and window stay as they were, and only the
                        // listener learns of the error.
                        if (result != null) {
                            bitmap = result;
                            imageWidth = size[0];
                            imageHeight = size[1];
                            // The order matters: resetCropRect copies imageRect, so the image has
                            // to be laid out first.
                            layoutImage();
                            resetCropRect();
                            invalidate();
                        }
                        if (setImageListener != null) {
                            setImageListener.onSetImageUriComplete(CropImageView.this, uri, resultError);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Decodes in two passes, each over a freshly opened stream: the first reads only the bounds,
     * the second reads the pixels at a power-of-two sample size.
     */
    private Bitmap decode(Uri uri, int[] size) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // A stream that is not a decodable image gives no positive bounds; this is reported as an
        // error before any pixels are read.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalArgumentException("not an image: " + uri);
        }
        size[0] = options.outWidth;
        size[1] = options.outHeight;
        int sample = 1;
        // Doubles the sample until the longest side divided by it fits MAX_SIDE. A 5000 by 3000
        // image tries 2 (2500, still too large), then 4 (1250), so it loads at 1250 by 750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            if (decoded == null) {
                throw new IllegalArgumentException("not an image: " + uri);
            }
            return decoded;
        }
    }

    /**
     * Crops the window out of the image on a worker thread; the bitmap fits inside reqWidth x
     * reqHeight (only made smaller, never larger). The result goes to the crop listener.
     */
    public void getCroppedImageAsync(final int reqWidth, final int reqHeight) {
        // The bitmap and window are read on the calling thread, so later drags or a new image do
        // not change this crop.
        final Bitmap source = bitmap;
        if (source == null) {
            deliver(new CropResult(null, null, new IllegalStateException("no image loaded")));
            return;
        }
        // These are bitmap pixels per view pixel along each axis, undoing layoutImage's scale. A
        // bitmap 1000px wide drawn 500px wide gives 2, so a window edge 100px right of
        // imageRect.left maps to column 200.
        final float sx = source.getWidth() / imageRect.width();
        final float sy = source.getHeight() / imageRect.height();
        final Rect src = new Rect(Math.round((cropRect.left - imageRect.left) * sx), Math.round((cropRect.top - imageRect.top) * sy),
                Math.round((cropRect.right - imageRect.left) * sx), Math.round((cropRect.bottom - imageRect.top) * sy));
        // Clips the region to the bitmap's bounds.
        src.intersect(0, 0, source.getWidth(), source.getHeight());
        new Thread(new Runnable() {
            @Override
            public void run() {
                CropResult result;
                try {
                    // The scale is capped at 1, so the crop can only shrink. An 800x600 region
                    // with a 400x400 request gives min(0.5, 0.667) = 0.5, so the result is
                    // 400x300.
                    float scale = Math.min(1f, Math.min(reqWidth / (float) src.width(), reqHeight / (float) src.height()));
                    // Each side is at least 1px so createBitmap gets a valid size.
                    int w = Math.max(1, Math.round(src.width() * scale));
                    int h = Math.max(1, Math.round(src.height() * scale));
                    Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    new Canvas(out).drawBitmap(source, src, new Rect(0, 0, w, h), bitmapPaint);
                    result = new CropResult(out, null, null);
                } catch (Exception e) {
                    result = new CropResult(null, null, e);
                }
                deliver(result);
            }
        }).start();
    }

    /**
     * Results always go through the main-thread handler, including the immediate no-image error,
     * so the listener runs after getCroppedImageAsync has returned.
     */
    private void deliver(final CropResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cropListener != null) {
                    cropListener.onCropImageComplete(CropImageView.this, result);
                }
            }
        });
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    /**
     * Changing the shape keeps cropRect; only the outline drawn inside it changes.
     */
    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public ShapePath getShapePath() {
        return shapePath;
    }

    /** Uses the shape's outline as the crop window (the crop shape becomes SHAPE). */
    public void setShapePath(ShapePath shapePath) {
        this.shapePath = shapePath;
        this.cropShape = CropShape.SHAPE;
        invalidate();
    }

    /**
     * Turning the ratio on resets the window to the largest one of aspectX:aspectY; turning it off
     * keeps the current window.
     */
    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        if (fixAspectRatio) {
            resetCropRect();
        }
        invalidate();
    }

    /** Holds the window to x:y and makes it the largest such window on the image. */
    public void setAspectRatio(int x, int y) {
        // Non-positive sides are ignored, leaving the ratio, the flag and the window as they were.
        if (x <= 0 || y <= 0) {
            return;
        }
        aspectX = x;
        aspectY = y;
        fixAspectRatio = true;
        resetCropRect();
        invalidate();
    }

    /** The whole image in its own pixels, null before an image is loaded. */
    public Rect getWholeImageRect() {
        return bitmap == null ? null : new Rect(0, 0, imageWidth, imageHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
        resetCropRect();
    }

    /** Fits the image into the view (centred, inside a margin). */
    private void layoutImage() {
        // Without a bitmap or a measured size, imageRect becomes empty; onDraw then draws nothing
        // and resetCropRect leaves the window empty.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            imageRect.setEmpty();
            return;
        }
        float aw = getWidth() - 2 * margin, ah = getHeight() - 2 * margin;
        // The smaller fit ratio keeps the whole image visible. A 2000x1000 bitmap in an area of
        // 1000x1000 inside the margin scales by 0.5 to 1000x500, centred with 250 spare above and
        // below.
        float scale = Math.min(aw / bitmap.getWidth(), ah / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    private void resetCropRect() {
        cropRect.set(imageRect);
        // With a fixed ratio the window shrinks along the side that is too long. An image rect of
        // 1000x500 at 1:1 has w/h = 2 > 1, so w becomes 500 and the window is a 500x500 square
        // centred on the image.
        if (fixAspectRatio && !imageRect.isEmpty()) {
            float ratio = aspectX / (float) aspectY;
            float w = imageRect.width(), h = imageRect.height();
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
            cropRect.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2, imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        // The dim path is imageRect plus the window with an even-odd fill, so only the area
        // outside the window is darkened.
        Path window = windowPath();
        Path dim = new Path();
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(imageRect, Path.Direction.CW);
        dim.addPath(window);
        canvas.drawPath(dim, dimPaint);
        canvas.drawPath(window, borderPaint);
        // For an oval or a shape, the bounding rectangle of cropRect is stroked as well; the
        // corner handles sit on that rectangle.
        if (cropShape != CropShape.RECTANGLE) {
            canvas.drawRect(cropRect, borderPaint);
        }
        // Each handle is a square of side 1.5 times s (a third of touchSlop): it reaches s/2
        // outside its corner and s inside.
        float s = touchSlop / 3;
        canvas.drawRect(cropRect.left - s / 2, cropRect.top - s / 2, cropRect.left + s, cropRect.top + s, handlePaint);
        canvas.drawRect(cropRect.right - s, cropRect.top - s / 2, cropRect.right + s / 2, cropRect.top + s, handlePaint);
        canvas.drawRect(cropRect.right - s, cropRect.bottom - s, cropRect.right + s / 2, cropRect.bottom + s / 2, handlePaint);
        canvas.drawRect(cropRect.left - s / 2, cropRect.bottom - s, cropRect.left + s, cropRect.bottom + s / 2, handlePaint);
    }

    /** Outline of the crop window in view coordinates. */
    private Path windowPath() {
        Path path = null;
        // A shape that gives no outline for cropRect drops to the rectangle branch below.
        if (cropShape == CropShape.SHAPE && shapePath != null) {
            path = shapePath.getPath(cropRect);
        }
        if (path == null) {
            path = new Path();
            if (cropShape == CropShape.OVAL) {
                path.addOval(cropRect, Path.Direction.CW);
            } else {
                path.addRect(cropRect, Path.Direction.CW);
            }
        }
        return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The gesture is claimed only when it starts on a corner or inside the window;
                // when it is not claimed, its later events do not reach this view.
                touchMode = hitTest(x, y);
                lastX = x;
                lastY = y;
                return touchMode != NONE;
            case MotionEvent.ACTION_MOVE:
                // MOVE applies the change since the last event, while the corner modes use the
                // finger's absolute position.
                if (touchMode == MOVE) {
                    moveBy(x - lastX, y - lastY);
                } else if (touchMode != NONE) {
                    resizeTo(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = NONE;
                return true;
        }
        return false;
    }

    private int hitTest(float x, float y) {
        if (bitmap == null) {
            return NONE;
        }
        // Corners are tested before the inside, in this order, so a touch near two corners of a
        // small window takes the first corner that matches.
        if (near(x, y, cropRect.left, cropRect.top)) return LEFT_TOP;
        if (near(x, y, cropRect.right, cropRect.top)) return RIGHT_TOP;
        if (near(x, y, cropRect.right, cropRect.bottom)) return RIGHT_BOTTOM;
        if (near(x, y, cropRect.left, cropRect.bottom)) return LEFT_BOTTOM;
        return cropRect.contains(x, y) ? MOVE : NONE;
    }

    /**
     * A square test: the touch has to be within touchSlop on both axes.
     */
    private boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= touchSlop && Math.abs(y - py) <= touchSlop;
    }

    private void moveBy(float dx, float dy) {
        // Clamps each step so the window stops at the image edges; near the left edge, dx cannot
        // go below imageRect.left - cropRect.left.
        dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    /** Moves the dragged corner to (x, y); the opposite corner stays. */
    private void resizeTo(float x, float y) {
        // The mode decides which corner moves; the opposite corner's coordinates stay fixed.
        boolean left = touchMode == LEFT_TOP || touchMode == LEFT_BOTTOM;
        boolean top = touchMode == LEFT_TOP || touchMode == RIGHT_TOP;
        float fixedX = left ? cropRect.right : cropRect.left;
        float fixedY = top ? cropRect.bottom : cropRect.top;
        // The room from the fixed corner to the image edge in the drag direction.
        float maxW = left ? fixedX - imageRect.left : imageRect.right - fixedX;
        float maxH = top ? fixedY - imageRect.top : imageRect.bottom - fixedY;
        // The size is the finger's distance from the fixed corner, capped by the room and raised
        // to at least minSize. The floor is applied last, so it wins when the room is smaller than
        // minSize.
        float w = Math.max(minSize, Math.min(maxW, Math.abs(x - fixedX)));
        float h = Math.max(minSize, Math.min(maxH, Math.abs(y - fixedY)));
        if (fixAspectRatio) {
            // With a ratio, the height follows the width; if that exceeds the room, the height is
            // capped and the width recomputed. At ratio 2, w 400 and maxH 150, h starts at 200 and
            // becomes 150, so w becomes 300.
            float ratio = aspectX / (float) aspectY;
            h = w / ratio;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        // Rebuilds the window from the fixed corner, growing left or up for left or top corners;
        // since w and h come from absolute distances, dragging past the fixed corner does not flip
        // the window.
        cropRect.set(left ? fixedX - w : fixedX, top ? fixedY - h : fixedY, left ? fixedX : fixedX + w, top ? fixedY : fixedY + h);
    }
}
