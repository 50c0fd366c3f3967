/*
 * Draws a bitmap sticker over the video, and saves and restores it. setStickerRes or
 * restoreFromMemento records the image source and show width, then loadBitmap decodes the picture.
 * The width is the show width, and the height follows the bitmap's aspect ratio. draw renders the
 * preview, optionally with a dashed border and two corner buttons, while drawInBitmapCanvas
 * rescales the same matrix to the export canvas. After release nothing is drawn until a picture is
 * loaded again.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Map;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

/**
 * An image sticker (asset, DIY or GIPHY picture) placed on the video: the picture at its show width,
 * moved, scaled and rotated by TouchStickerView like the text stickers.
 */
public class ImageTouchSticker extends TouchVideoSticker {

    /** Saved form: the touch sticker state plus the show width. */
    public static class ImageTouchStickerMemento extends TouchVideoStickerMemento {
        private static final long serialVersionUID = 1L;
        /**
         * Kept beside the superclass fields. createMemento and restoreFromMemento copy it
         * directly.
         */
        int showWidth;
    }

    /**
     * Null until loadBitmap returns a picture, and again after release. getHeight and drawPicture
     * both check for this.
     */
    private Bitmap bitmap;
    private int showWidth;
    /**
     * Gap of 4dp between the picture and its dashed border. It is also used as the dash and gap
     * length.
     */
    private final int offset;
    /**
     * FILTER_BITMAP_FLAG smooths the picture when the matrix scales or rotates it.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ImageTouchSticker(Context context) {
        super(context);
        offset = DensityUtil.dip2px(context, 4);
    }

    /** Takes the picture of res at its show width. */
    public void setStickerRes(ImgStickerRes res) {
        imageType = res.getImageType();
        srcFilePath = res.getImageFileName();
        showWidth = res.getShowWidth();
        // Loads at once, so the bitmap matches the new source before the next draw.
        loadBitmap();
    }

    private void loadBitmap() {
        // A throwaway ImgStickerRes used only to decode the file from imageType and srcFilePath.
        // This lets restoreFromMemento load a picture without the original resource.
        ImgStickerRes loader = new ImgStickerRes();
        loader.setContext(context);
        loader.setImageType(imageType);
        loader.setImageFileName(srcFilePath);
        bitmap = loader.getLocalImageBitmap();
    }

    @Override
    public int getWidth() {
        return showWidth;
    }

    @Override
    public int getHeight() {
        // Before a picture is loaded, or for a zero-width bitmap, the sticker is treated as
        // square, which also avoids dividing by zero.
        if (bitmap == null || bitmap.getWidth() == 0) {
            return showWidth;
        }
        // Keeps the aspect ratio. For example, show width 360 and a 200x100 bitmap give
        // 360*100/200 = 180.
        return Math.round(showWidth * bitmap.getHeight() / (float) bitmap.getWidth());
    }

    @Override
    public void draw(Canvas canvas, long ms) {
        Matrix showMatrix = isChangeLocation ? getPreviousStickerLocation(ms).matrix : getShowMatrix(ms);
        drawPicture(canvas, showMatrix);
        if (isShowBorder) {
            // The border uses the same matrix as the picture, so it follows the picture's move,
            // scale and rotation.
            drawBorder(canvas, showMatrix, getWidth(), getHeight());
        }
    }

    /** The export form: scaled from the preview canvas to the frame width, no border. */
    @Override
    public void drawInBitmapCanvas(Canvas canvas, long ms) {
        // Copied so the postScale below does not change the matrix held by the sticker.
        Matrix showMatrix = new Matrix(getShowMatrix(ms));
        // Maps preview coordinates to the output canvas. For example, a 540-wide preview and a
        // 1080-wide canvas give s = 2.
        float s = canvas.getWidth() / canvasWidth;
        showMatrix.postScale(s, s);
        drawPicture(canvas, showMatrix);
    }

    private void drawPicture(Canvas canvas, Matrix showMatrix) {
        // A released or never-loaded picture draws nothing. In draw, the border is still drawn
        // when shown.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // save and restoreToCount keep the sticker's matrix from affecting later drawing on the
        // same canvas.
        int save = canvas.save();
        canvas.concat(showMatrix);
        // Stretches the bitmap into the width-by-height box. getHeight follows the aspect ratio,
        // so the picture is not distorted.
        canvas.drawBitmap(bitmap, null, new RectF(0, 0, getWidth(), getHeight()), bitmapPaint);
        canvas.restoreToCount(save);
    }

    @Override
    protected void drawBorder(Canvas canvas, Matrix matrix, int width, int height) {
        // The corners run top-left, top-right, bottom-right, bottom-left, each pushed out by
        // offset, and are then mapped into canvas coordinates.
        points[0] = -offset;
        points[1] = -offset;
        points[2] = width + offset;
        points[3] = -offset;
        points[4] = width + offset;
        points[5] = height + offset;
        points[6] = -offset;
        points[7] = height + offset;
        matrix.mapPoints(points);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(DensityUtil.dip2px(context, 1));
        border.setColor(Color.WHITE);
        border.setPathEffect(new DashPathEffect(new float[]{offset, offset}, 0));
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        path.lineTo(points[2], points[3]);
        path.lineTo(points[4], points[5]);
        path.lineTo(points[6], points[7]);
        path.close();
        canvas.drawPath(path, border);

        // Each button is a 24dp square centred on a mapped corner: delete on the top-right, move
        // on the bottom-right.
        int size = DensityUtil.dip2px(context, 24);
        btnCancelRect.set((int) points[2] - size / 2, (int) points[3] - size / 2, (int) points[2] + size / 2, (int) points[3] + size / 2);
        btnCtrlRect.set((int) points[4] - size / 2, (int) points[5] - size / 2, (int) points[4] + size / 2, (int) points[5] + size / 2);
        Drawable move = context.getResources().getDrawable(R.mipmap.img_sticker_move);
        Drawable del = context.getResources().getDrawable(R.mipmap.img_sticker_pin_del);
        move.setBounds(btnCtrlRect);
        move.draw(canvas);
        del.setBounds(btnCancelRect);
        del.draw(canvas);
    }

    @Override
    public ObjectMemento createMemento() {
        // Copies the state into a new memento. Each location state is converted with its own
        // createMemento.
        ImageTouchStickerMemento memento = new ImageTouchStickerMemento();
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setCanvasWidth(canvasWidth);
        memento.setCanvasHeight(canvasHeight);
        memento.setTouchType(touchType);
        memento.setImageType(imageType);
        memento.setSrcFilePath(srcFilePath);
        memento.showWidth = showWidth;
        for (StickerShowState state : locationList) {
            memento.addLocationMemento(state.createMemento());
        }
        // Touch path points are stored as a time plus x and y, not as PointF objects.
        for (Map.Entry<Long, PointF> entry : touchPathMap.entrySet()) {
            memento.addTouchPath(entry.getKey(), entry.getValue().x, entry.getValue().y);
        }
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        // A memento of any other type is ignored and leaves the sticker unchanged.
        if (!(objectMemento instanceof ImageTouchStickerMemento)) {
            return;
        }
        ImageTouchStickerMemento memento = (ImageTouchStickerMemento) objectMemento;
        startTime = memento.getStartTime();
        endTime = memento.getEndTime();
        canvasWidth = memento.getCanvasWidth();
        canvasHeight = memento.getCanvasHeight();
        touchType = memento.getTouchType();
        imageType = memento.getImageType();
        srcFilePath = memento.getSrcFilePath();
        showWidth = memento.showWidth;
        // Both collections are cleared first, so restoring replaces the current locations and path
        // instead of adding to them.
        locationList.clear();
        for (StickerShowStateMemento stateMemento : memento.getLocationMementos()) {
            StickerShowState state = new StickerShowState();
            state.restoreFromMemento(stateMemento);
            locationList.add(state);
        }
        touchPathMap.clear();
        for (TouchVideoStickerMemento.StickerPoint point : memento.getStickerPoints()) {
            touchPathMap.put(point.time, new PointF(point.x, point.y));
        }
        // Runs last because loadBitmap reads the imageType and srcFilePath restored above.
        loadBitmap();
    }

    @Override
    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Null makes getHeight fall back to the square size and drawPicture skip, until
        // setStickerRes or restoreFromMemento loads a picture again.
        bitmap = null;
    }
}
