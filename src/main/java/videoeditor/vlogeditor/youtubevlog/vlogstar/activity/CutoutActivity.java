/*
 * Turns part of an image into a PNG sticker file and hands it back to the calling screen. The
 * image arrives through a share intent (ACTION_SEND with an image type) or through a "uri" string
 * extra, and onResume loads it into the crop view. Two panels swap inside cutoutContent: a
 * CropLayout with aspect-ratio buttons and a CutoutShapeLayout of shapes, and adding either one
 * removes the other. The sticker button asks for an asynchronous crop, which arrives in
 * handleCropResult. That method masks the bitmap, writes it to disk on a worker thread, and builds
 * one ImgStickerRes. Back on the main thread, openActivity publishes it through the static
 * StickerSwap.resList and finishes with DIY_STICKER_RESULT.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.cutoutlayout.view.CropImage;
import mobi.alriro.cutoutlayout.view.CropImageView;
import mobi.alriro.cutoutlayout.widget.CutoutShapeLayout;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.shape.ShapePath;
import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.utils.StickerSwap;
import videoeditor.vlogeditor.youtubevlog.vlogstar.widgets.CropLayout;

public class CutoutActivity extends FragmentActivityTemplate {

    private CropImageView mCropImageView;
    private FrameLayout btnCrop, btnShape, cutoutContent;
    private CropLayout cropLayout;
    private Uri imageUri;
    private CutoutShapeLayout shapeLayout;
    /**
     * Created during construction, so it is bound to the main thread's Looper. The worker thread
     * in handleCropResult posts its toast and openActivity through it.
     */
    private Handler handler = new Handler();
    public static final int DIY_STICKER_RESULT = 4097;
    /**
     * Holds at most one sticker, because handleCropResult clears it before adding each new one.
     */
    private List<ImgStickerRes> list = new ArrayList<>();
    /**
     * Full path of the most recent PNG written. It is assigned on the worker thread.
     */
    private String directory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout);


        // In Arabic mode the back arrow is mirrored to point the other way.
        if (SysConfig.isArabic) {
            setScaleBack();
        }

        Intent imageIntent = getIntent();
        String action = imageIntent.getAction();
        String type = imageIntent.getType();
        // The share path is taken only when the action is SEND and a type is present. A non-image
        // type leaves imageUri null, so no image is loaded.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                imageUri = imageIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                // A share with no EXTRA_STREAM shows a warning and closes the screen.
                if (imageUri == null) {
                    Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } else if (imageIntent != null) {
            // For any other launch, the image comes from a "uri" string extra. If the extra is
            // absent, imageUri stays null.
            String pic = imageIntent.getStringExtra("uri");
            if (pic != null) {
                imageUri = Uri.parse(pic);
            }
        }

        // This has to run after setContentView, because initView looks up views from that layout.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The image reloads every time the activity comes back to the foreground. A null URI skips
        // the load.
        if (imageUri != null) {
            mCropImageView.setImageUriAsync(imageUri);
        }
    }

    private void initView() {
        cutoutContent = findViewById(R.id.cutout_content);
        mCropImageView = findViewById(R.id.crop_image_view);
        FrameLayout btnCutoutBack = findViewById(R.id.btn_cutoutback);
        FrameLayout btnSticker = findViewById(R.id.btn_cutout);
        btnCrop = findViewById(R.id.btn_crop);
        btnShape = findViewById(R.id.btn_shape);
        // The crop button starts selected, which matches the addCrop call below that shows the
        // crop panel first.
        btnCrop.setSelected(true);
        // The two panel buttons keep a mutually exclusive selected state: tapping one selects it
        // and clears the other.
        btnCrop.setOnClickListener((v) -> {
            addCrop();
            btnShape.setSelected(false);
            btnCrop.setSelected(true);
        });
        btnShape.setOnClickListener((v) -> {
            addCutoutShape();
            btnShape.setSelected(true);
            btnCrop.setSelected(false);
        });

        btnCutoutBack.setOnClickListener((v) -> {
            finish();
        });
        btnSticker.setOnClickListener((v) -> {
            // Requests a square crop at 60% of the screen width. For example, a 1080 px screen
            // gives 648 × 648. The result comes back through the listener set in iniCropImage.
            int size = (int) (DensityUtil.getScreenWidth(this) * 0.6f);
            mCropImageView.getCroppedImageAsync(size, size);
        });
        addCrop();
        iniCropImage();
    }

    public void iniCropImage() {
        // The image-load listener is empty, so load errors are not reported. Only crop completion
        // is acted on.
        mCropImageView.setOnSetImageUriCompleteListener((view, uri, error) -> {
        });

        mCropImageView.setOnCropImageCompleteListener((view, result) -> {
            handleCropResult(result);
        });
    }

    /**
     * Only bitmap results become stickers. If the result carries a Uri, or the crop shape matches
     * none of the three cases, sticker stays null and the method returns without any message.
     */
    private void handleCropResult(CropImageView.CropResult result) {
        if (result.getError() == null) {
            Bitmap sticker = null;
            if (result.getUri() == null) {

                // Masks the bitmap by the current crop shape. RECTANGLE is used as is, OVAL is
                // clipped to an ellipse, and SHAPE uses the ShapePath chosen in addCutoutShape.
                switch (mCropImageView.getCropShape()) {
                    case RECTANGLE:
                        sticker = result.getBitmap();
                        break;
                    case OVAL:
                        sticker = CropImage.toOvalBitmap(result.getBitmap());
                        break;
                    case SHAPE:
                        sticker = CropImage.toShapeBitmap(this, result.getBitmap(), mCropImageView.getShapePath());
                        break;
                }

            }

            if (sticker == null) {
                return;
            }

            // An effectively final copy, so the worker lambda can capture it.
            Bitmap finalSticker = sticker;
            // File writing, the media scan broadcast and building the resource all run off the
            // main thread. Only the UI steps are posted back.
            new Thread(() -> {
                String packPngDir = PlayerSettings.appName;
                String diySticker = "diySticker";
                // Path is external storage, then appName, then diySticker (where DiyStickerAssetsManager reads).
                String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + packPngDir + "/" + diySticker;
                File dirFileEdit = new File(dirPath);
                if (!dirFileEdit.exists()) {
                    dirFileEdit.mkdirs();
                }
                // One timestamp is used for both the file name, as in diy_<millis>.png, and the
                // resource's add time.
                long addTime = System.currentTimeMillis();
                String dirName = "diy" + "_" + addTime + ".png";
                directory = dirPath + "/" + dirName;
                boolean saved = putBitmapToPath(directory, finalSticker);
                // The bitmap is recycled whether or not the write succeeded, so it must not be
                // used after this line.
                finalSticker.recycle();
                if (!saved) {
                    // No sticker is handed back for a file that is missing or partial.
                    new File(directory).delete();
                    handler.post(() -> Toast.makeText(this, "Sticker could not be saved", Toast.LENGTH_LONG).show());
                    return;
                }
                //更新媒体库的目录下
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(dirFileEdit);
                intent.setData(uri);
                getApplicationContext().sendBroadcast(intent);
                // Image and icon both point at the same PNG with CACHE location type, under the
                // group name "diySticker".
                ImgStickerRes imgStickerRes = new ImgStickerRes();
                imgStickerRes.setContext(getApplicationContext());
                imgStickerRes.setName(dirName);
                imgStickerRes.setImageType(WBRes.LocationType.CACHE);
                imgStickerRes.setIconType(WBRes.LocationType.CACHE);
                imgStickerRes.setImageFileName(directory);
                imgStickerRes.setIconFileName(directory);
                imgStickerRes.setGroupName(diySticker);
                // Display width is half the screen width. For example, 1080 px gives 540.
                int w = Math.round(DensityUtil.getScreenWidth(getApplicationContext()) * 0.5f);
                imgStickerRes.setShowWidth(w);
                imgStickerRes.setAddTime(addTime);
                // Clearing first ensures exactly one sticker is handed back per crop.
                list.clear();
                list.add(imgStickerRes);
                // setResult and finish are posted to the main thread instead of being called from
                // the worker.
                handler.post(() -> {
                    openActivity();
                });
            }).start();


        } else {
            // Crop failures are reported with the library's error message and the screen stays
            // open.
            Toast.makeText(this, "Image crop failed: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void openActivity() {
        Intent intent = new Intent();
        // The sticker goes out through the static StickerSwap.resList, not through intent extras.
        // The copy keeps the caller's list separate from this field, and the result intent carries
        // no data.
        StickerSwap.resList = new ArrayList<>(list);
        setResult(DIY_STICKER_RESULT, intent);
        finish();
    }

    /**
     * PNG is lossless, so the quality value 90 has no effect. Returns false when the file could not
     * be written in full; it may then be missing or partial.
     */
    private boolean putBitmapToPath(String path, Bitmap bitmapTosaved) {
        try {
            // Locking on the bitmap means that two calls with the same bitmap write one after the
            // other.
            synchronized (bitmapTosaved) {
                // Try-with-resources closes the stream even when compressing fails. Any exception,
                // including one from close, ends in false.
                try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
                    boolean saved = bitmapTosaved.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                    fileOutputStream.flush();
                    return saved;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The panel is built only when none is showing, so repeated taps do nothing. delCrop resets
     * the crop shape to RECTANGLE and nulls cropLayout, so addCrop will later build a fresh one.
     */
    private void addCutoutShape() {
        if (shapeLayout == null) {
            delCrop();
            shapeLayout = new CutoutShapeLayout(this);
            cutoutContent.removeAllViews();
            cutoutContent.addView(shapeLayout);
            // Picking a shape loads a ShapePath from the item's image file and turns off the fixed
            // aspect ratio, so the outline can keep its own proportions.
            shapeLayout.setOnItemClickListener((view, i, wbRes) -> {
                WBImageRes res = (WBImageRes) wbRes;
                String fileName = res.getImageFileName();
                ShapePath shape = new ShapePath(CutoutActivity.this, fileName);
                // The path is loaded before it is set on the crop view.
                shape.load();
                mCropImageView.setFixedAspectRatio(false);
                mCropImageView.setShapePath(shape);
            });
        }
    }

    private void delCutoutShape() {
        if (shapeLayout != null) {
            cutoutContent.removeView(shapeLayout);
            mCropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        }
        // Always cleared, so the next addCutoutShape builds a new panel.
        shapeLayout = null;
    }

    /**
     * Unlike addCutoutShape, this runs on every call. It reuses the existing cropLayout if there
     * is one, detaches it and re-adds it, and re-registers the listener.
     */
    private void addCrop() {
        if (cropLayout == null) {
            cropLayout = new CropLayout(this);
        }
        delCutoutShape();
        cutoutContent.removeAllViews();
        cutoutContent.addView(cropLayout);
        cropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // A single listener handles every ratio button by switching on the clicked view's
                // id. The null checks guard against a crop view that is not yet bound.
                switch (id) {
                    case R.id.btn_video_size_1b1:
                        if (mCropImageView != null) {
                            mCropImageView.setAspectRatio(1, 1);
                        }
                        break;
                    case R.id.btn_video_size_4b5:
                        if (mCropImageView != null) {
                            mCropImageView.setAspectRatio(4, 5);
                        }
                        break;
                    case R.id.btn_video_size_16b9:
                        if (mCropImageView != null) {
                            mCropImageView.setAspectRatio(16, 9);
                        }
                        break;
                    case R.id.btn_video_size_9b16:
                        if (mCropImageView != null) {
                            mCropImageView.setAspectRatio(9, 16);
                        }
                        break;
                    case R.id.btn_video_size_original_size:
                        // Uses the whole image's pixel size as the ratio. For example, a 4000 ×
                        // 3000 image gives 4:3. The null check skips this before any image is
                        // loaded.
                        if (mCropImageView != null && mCropImageView.getWholeImageRect() != null) {
                            int cropWidth = mCropImageView.getWholeImageRect().width();
                            int cropHight = mCropImageView.getWholeImageRect().height();
                            mCropImageView.setAspectRatio(cropWidth, cropHight);
                        }
                        break;
                }
            }
        });
    }

    private void delCrop() {
        if (cropLayout != null) {
            cutoutContent.removeView(cropLayout);
            // Leaving the crop panel resets the shape to RECTANGLE.
            mCropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        }
        cropLayout = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Draws a horizontally mirrored copy of the back icon, at the same size and config, into the
     * cutout_back view.
     */
    private void setScaleBack() {
        ImageView imageView = findViewById(R.id.cutout_back);
        Bitmap icStickerLib = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.img_back);
        Bitmap bitmapOut = Bitmap.createBitmap(icStickerLib.getWidth(),
                icStickerLib.getHeight(), icStickerLib.getConfig());
        Canvas canvas = new Canvas(bitmapOut);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        matrix.setScale(-1f, 1f);
        // Scaling by -1 maps x into negative space, and the translate by the width shifts it back.
        // For example, with width 48, x = 10 becomes -10 and then 38.
        matrix.postTranslate(icStickerLib.getWidth(), 0);
        canvas.drawBitmap(icStickerLib, matrix, paint);
        imageView.setImageBitmap(bitmapOut);
    }
}
