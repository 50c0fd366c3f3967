/*
 * Frame that inflates a fixed layout of five video-size buttons and sends all their clicks to one
 * listener. Only the buttons are clickable through this class; the layout itself never receives
 * the listener.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

/*****************************************************************
 * 裁剪布局
 ****************************************************************/

public class CropLayout extends FrameLayout {

    public CropLayout(@NonNull Context context) {
        super(context);
        initView();
    }

    public CropLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CropLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CropLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {

        // With a null parent, the inflated root's XML layout params are dropped. addView then
        // gives it FrameLayout's default params, which fill the frame in both directions.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_crops_size, null));
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        findViewById(R.id.btn_video_size_original_size).setOnClickListener(l);
        findViewById(R.id.btn_video_size_1b1).setOnClickListener(l);
        findViewById(R.id.btn_video_size_4b5).setOnClickListener(l);
        findViewById(R.id.btn_video_size_16b9).setOnClickListener(l);
        findViewById(R.id.btn_video_size_9b16).setOnClickListener(l);
    }
}
