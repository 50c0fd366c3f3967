/*
 * Inflates the editor's bottom toolbar and routes every tool button's click to the one listener
 * given through setOnClickListener. A red dot on the sticker button stays visible until that
 * button is first tapped. That tap stores STICKER_MATERIAL_CODE under STICKER_MATERIAL_KEY in the
 * "Tag" preferences, and later inflations read the value back to hide the dot. setOnClickListener
 * also sizes every button to a sixth of the screen width.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.alriro.lib.sysutillib.DensityUtil;
import mobi.alriro.lib.sysutillib.SharedPrefUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class VideoBottomView extends FrameLayout {
    private static final int TEXT_MATERIAL_CODE = 1;
    private static final int MUSIC_MATERIAL_CODE = 2;
    private static final int EFFECTS_MATERIAL_CODE = 6;
    private static final int Adjust_MATERTERIAL_CODE = 7;
    /**
     * Value stored under STICKER_MATERIAL_KEY once the sticker tool has been opened.
     */
    private static final int STICKER_MATERIAL_CODE = 9;

    private static final String TEXT_MATERIAL_KEY = "text_material_key"; // 文字 Key
    private static final String MUSIC_MATERIAL_KEY = "music_material_key"; // 音乐Key
    private static final String Adjust_MATERIAL_KEY = "adjust_material_key";
    private static final String EFFECTS_MATERIAL_KEY = "new_effects_material"; //特效
    private static final String STICKER_MATERIAL_KEY = "new_sticker_material";

    public VideoBottomView(Context context) {
        super(context);
        iniView();
    }

    public VideoBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_bottom,this,true);
        // Hides the dot at inflation when the sticker tool was already opened by an earlier
        // instance.
        if (SharedPrefUtil.getInt(getContext(),"Tag", STICKER_MATERIAL_KEY) == STICKER_MATERIAL_CODE)
            findViewById(R.id.sticker_red_dot).setVisibility(GONE);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        findViewById(R.id.btn_background).setOnClickListener(l);
        findViewById(R.id.btn_sticker).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first. The seen marker is written after it, and only
                // on the first tap.
                l.onClick(v);
                if (SharedPrefUtil.getInt(getContext(),"Tag", STICKER_MATERIAL_KEY) != STICKER_MATERIAL_CODE) {
                    SharedPrefUtil.putInt(getContext(), "Tag", STICKER_MATERIAL_KEY, STICKER_MATERIAL_CODE);
                    findViewById(R.id.sticker_red_dot).setVisibility(GONE);
                }
            }
        });

        findViewById(R.id.btn_music).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);
            }
        });
        findViewById(R.id.btn_filter).setOnClickListener(l);
        findViewById(R.id.btn_text).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);
            }
        });
        findViewById(R.id.btn_effects).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick(v);
            }
        });

        setTextFace(R.id.txt_bottom_sticker);
        setTextFace(R.id.txt_bottom_text);
        setTextFace(R.id.txt_bottom_music);
        setTextFace(R.id.txt_bottom_filter);
        setTextFace(R.id.txt_bottom_effects);

        // All six buttons are given this one LayoutParams object, so they take the filter button's
        // margins and weight with a width of screen/6, for example 180 px on a 1080 px screen.
        View filterView = findViewById(R.id.btn_filter);
        LinearLayout.LayoutParams filterLayoutParams = (LinearLayout.LayoutParams) filterView.getLayoutParams();
        filterLayoutParams.width = DensityUtil.getScreenWidth(getContext()) / 6;
        filterView.setLayoutParams(filterLayoutParams);
        findViewById(R.id.btn_music).setLayoutParams(filterLayoutParams);
        findViewById(R.id.btn_sticker).setLayoutParams(filterLayoutParams);
        findViewById(R.id.btn_text).setLayoutParams(filterLayoutParams);
        findViewById(R.id.btn_background).setLayoutParams(filterLayoutParams);
        findViewById(R.id.btn_effects).setLayoutParams(filterLayoutParams);
    }

    public void setTextFace(int id){
        TextView textView = findViewById(id);
    }
}
