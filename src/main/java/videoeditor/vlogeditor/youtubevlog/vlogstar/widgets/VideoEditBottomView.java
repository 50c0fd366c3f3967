/*
 * Bottom toolbar for clip editing: it inflates the edit layout, sizes its button bar from the
 * screen width, and routes every button tap to one shared click listener.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class VideoEditBottomView extends FrameLayout {
    private ImageView imgRotate;
    private ImageView imgMirror;
    private ImageView imgFlip;
    private TextView txtRotate;
    private TextView txtMirror;
    private TextView txtFlip;


    public VideoEditBottomView(Context context, boolean isAddGif) {
        super(context);
        iniView();
    }

    public VideoEditBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_edit, this, true);
        imgRotate = findViewById(R.id.img_rotate);
        imgMirror = findViewById(R.id.img_mirror);
        imgFlip = findViewById(R.id.img_flip);
        txtRotate = findViewById(R.id.txt_edit_rotate);
        txtMirror = findViewById(R.id.txt_edit_mirror);
        txtFlip = findViewById(R.id.txt_edit_flip);

        // min = (screen width − 50dp) / 5.5 × 7. At 1080px with 50dp = 150px this is 930 / 5.5 × 7
        // ≈ 1183px, more than the screen, so the else branch gives the bar 1183px. The first
        // branch only runs on screens narrower than about 233dp.
        int min = (int) ((DensityUtil.getScreenWidth(getContext()) - DensityUtil.dip2px(getContext(), 50f)) / 5.5f * 7f);
        int screen = DensityUtil.getScreenWidth(getContext());
        View layoutBar = findViewById(R.id.edit_bar_layout);
        if (screen > min) {
            int screenWidth = DensityUtil.getScreenWidth(getContext()) - DensityUtil.dip2px(getContext(), 50f);
            // The chosen width is applied both as the layout width and as the minimum width.
            layoutBar.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, LayoutParams.MATCH_PARENT));
            layoutBar.setMinimumWidth(screenWidth);
        } else {
            layoutBar.setLayoutParams(new FrameLayout.LayoutParams(min, LayoutParams.MATCH_PARENT));
            layoutBar.setMinimumWidth(min);
        }

    }

    /**
     * The view itself and all eight buttons share this listener, so it has to tell them apart by
     * view id.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        findViewById(R.id.btn_hide).setOnClickListener(l);
        findViewById(R.id.btn_copy).setOnClickListener(l);
        findViewById(R.id.btn_trim).setOnClickListener(l);
        findViewById(R.id.btn_speed).setOnClickListener(l);
        findViewById(R.id.btn_rotate).setOnClickListener(l);
        findViewById(R.id.btn_flip).setOnClickListener(l);
        findViewById(R.id.btn_mirror).setOnClickListener(l);
        findViewById(R.id.btn_reversed).setOnClickListener(l);
    }

    public void setImgFlip(boolean isFlip) {
    }

    public void setImgMirror(boolean isMirror) {
    }

    public void setImgRotate(boolean isRotate) {
    }
}
