/*
 * A bottom bar of photo edit buttons inside a horizontal scroll view. Its width is sized so about
 * five and a half buttons fit across the screen. Single-photo mode hides the move and delete
 * buttons and gives the bar fewer slots. A single click listener set through setOnClickListener
 * reaches every button.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class PhotoEditBottomView extends FrameLayout {

    private HorizontalScrollView bottomScroll;
    /**
     * Read by iniView, so the boolean constructor sets it before calling iniView; the XML
     * constructor leaves it false.
     */
    private boolean isSingle=false;
    private static boolean isScroll = true;
    private int buttonWidth;
    private Handler handler=new Handler();

    public PhotoEditBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public PhotoEditBottomView(Context context,boolean isSingle) {
        super(context);
        this.isSingle=isSingle;
        iniView();
    }

    private void iniView(){
        LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_photo_edit,this,true);
        // Slot width for 5.5 visible buttons. Example: a 1080 px screen at density 3 gives (1080 -
        // 180) / 5.5 ≈ 163.6. Times 9 that is 1472, and times 7 it is 1145.
        float tmpWidth = (DensityUtil.getScreenWidth(getContext()) - DensityUtil.dpToPx(getContext(), 60)) / 5.5f;

        if (isSingle) {
            buttonWidth = (int) (tmpWidth * 7);
        } else {
            buttonWidth = (int) (tmpWidth * 9);
        }


        int screenWidth = DensityUtil.getScreenWidth(getContext());
        View editBarLayout = findViewById(R.id.edit_bar_layout);
        // If every button fits, the bar is the screen width minus 50 dp. Otherwise it takes the
        // full button width and scrolls, as with 1472 px on a 1080 px screen.
        if (screenWidth > buttonWidth) {
            int realWidth = DensityUtil.getScreenWidth(getContext()) - DensityUtil.dpToPx(getContext(), 50);

            FrameLayout.LayoutParams layoutParams = new LayoutParams(realWidth, LayoutParams.MATCH_PARENT);
            editBarLayout.setLayoutParams(layoutParams);

            editBarLayout.setMinimumWidth(realWidth);
        } else {

            FrameLayout.LayoutParams layoutParams = new LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT);
            editBarLayout.setLayoutParams(layoutParams);

            editBarLayout.setMinimumWidth(buttonWidth);
        }
        bottomScroll = findViewById(R.id.edit_bar_scroll);

        // Hidden buttons still get the shared listener below, since findViewById finds GONE views.
        if (isSingle) {
            findViewById(R.id.btn_move).setVisibility(View.GONE);
            findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }

        setTextFace(R.id.txt_edit_copy);
        setTextFace(R.id.txt_edit_anim);
        setTextFace(R.id.txt_edit_time);
        setTextFace(R.id.txt_edit_del);
        setTextFace(R.id.txt_edit_filter);
        setTextFace(R.id.txt_edit_move);
        setTextFace(R.id.txt_edit_rotate);
        setTextFace(R.id.txt_edit_adjust);

        // An empty listener makes the bar clickable, so taps on its background are consumed
        // instead of reaching views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setTextFace(int id) {
        TextView tv_insert = findViewById(id);
    }


    /**
     * Installs the same listener on the bar and on each button, so the handler tells buttons apart
     * by view id.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        findViewById(R.id.btn_hide).setOnClickListener(l);
        findViewById(R.id.btn_anim).setOnClickListener(l);
        findViewById(R.id.btn_time).setOnClickListener(l);
        findViewById(R.id.btn_move).setOnClickListener(l);
        findViewById(R.id.btn_copy).setOnClickListener(l);
        findViewById(R.id.btn_delete).setOnClickListener(l);
        findViewById(R.id.btn_filter).setOnClickListener(l);
        findViewById(R.id.btn_rotate).setOnClickListener(l);
        findViewById(R.id.btn_adjust).setOnClickListener(l);
    }
}
