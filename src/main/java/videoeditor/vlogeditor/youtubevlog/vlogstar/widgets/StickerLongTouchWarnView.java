/*
 * A warning overlay that shows a long-press hint for stickers: a hint string and an illustration
 * from the assets folder. The constructor builds the sticker version. setTextHint swaps both the
 * text and the picture to the text-item version. release recycles whatever bitmap the image view
 * holds, so the overlay should not be shown again after it.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.alriro.lib.bitmap.BitmapUtils;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;

public class StickerLongTouchWarnView extends FrameLayout {
    private ImageView image;
    private TextView tvHint1;
    private TextView tvHint2;

    public StickerLongTouchWarnView(@NonNull Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_sticker_long_touch_warn, this, true);
        image = findViewById(R.id.image);
        tvHint1 = findViewById(R.id.text_view_1);
        tvHint2 = findViewById(R.id.text_view_2);

        Bitmap bitmap;
        // Lower-tier devices load the same asset with an extra argument: 4 on low-end phones and 2
        // on medium ones. All other phones use the overload without it. The low check comes first,
        // so it wins if both flags are set.
        if (MyMovieApplication.isLowPhone) {
            bitmap = BitmapUtils.loadAssetBitmap(getResources(), "home/long_touch.webp", 4);
        } else if (MyMovieApplication.isMediumPhone) {
            bitmap = BitmapUtils.loadAssetBitmap(getResources(), "home/long_touch.webp", 2);
        } else {
            bitmap = BitmapUtils.loadAssetBitmap(getResources(), "home/long_touch.webp");
        }

        // The visible hint is built from two string resources joined with no separator. tvHint2 is
        // looked up but never given text here.
        tvHint1.setText(getResources().getString(R.string.sticker_first_hint_1) + getResources().getString(R.string.sticker_first_hint_2));
        image.setImageBitmap(bitmap);
    }

    public void release() {
        BitmapUtils.recycleImageView(image);
    }

    /**
     * Must run after construction, because it uses image and tvHint1 set in iniView. It uses the
     * same device-tier branching as the constructor.
     */
    public void setTextHint() {
        tvHint1.setText(getResources().getString(R.string.text_first_hint_1) + getResources().getString(R.string.text_first_hint_2));
        Bitmap bitmap;
        if (MyMovieApplication.isLowPhone) {
            bitmap = BitmapUtils.loadAssetBitmap(getResources(), "home/long_touch_text.webp", 4);
        } else if (MyMovieApplication.isMediumPhone) {
            bitmap = BitmapUtils.loadAssetBitmap(getResources(), "home/long_touch_text.webp", 2);
        } else {
            bitmap = BitmapUtils.loadAssetBitmap(getResources(), "home/long_touch_text.webp");
        }

        image.setImageBitmap(bitmap);
    }
}
