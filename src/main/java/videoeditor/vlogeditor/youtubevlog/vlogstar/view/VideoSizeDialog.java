/*
 * Shows a dialog of five video size options and records the chosen one as a string in select. Each
 * option's button, label, icon and two icon resources share one index across five parallel lists.
 * onClick restyles every option so that only the clicked index looks selected. The layout is built
 * in onCreate, which picks a default option and can disable the first one; callers read getSelect
 * from their confirm listener.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;

//选择视频尺寸
public class VideoSizeDialog extends Dialog  implements View.OnClickListener {

    private Context context;
    private Button btnCancel;
    private Button btnConfrim;

    /**
     * Parallel lists indexed 0 to 4 in the same option order, together with selectRes and
     * uncheckedRes; adding or reordering an option means changing all five lists together.
     */
    private List<LinearLayout> btnList;
    private List<ImageView> imgList;
    private List<TextView> tvList;
    private List<Integer> selectRes;
    private List<Integer> uncheckedRes;


    /**
     * Chosen option as a string: "0" for index 0, otherwise the ratio set in onClick, for example
     * "0.8" for index 2; it stays null until initLayout runs.
     */
    private String select ;



    /**
     * When true, the first option starts unselected and its button is disabled.
     */
    private boolean isOneUnavailable = false;
    public VideoSizeDialog(Context context,int themeResId,boolean isOneUnavailable) {
        super(context, themeResId);
        this.context = context;
        this.isOneUnavailable= isOneUnavailable;
        tvList = new ArrayList();
        imgList = new ArrayList();
        btnList = new ArrayList();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    private void initLayout() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_video_size,null);
        view.setPadding(DensityUtil.dp2px(context, 20), 0, DensityUtil.dp2px(context, 20), 0);
        // The content view gets a fixed size of 350 by 215 dp, with 20 dp of padding on each side.
        addContentView(view, new ViewGroup.LayoutParams(DensityUtil.dp2px(context, 350), DensityUtil.dp2px(context, 215)));
        ((TextView) findViewById(R.id.tv_dialog_video_size)).setTypeface(MyMovieApplication.DialogFont);

        ((Button) findViewById(R.id.btn_video_size_confirm)).setTypeface(MyMovieApplication.DialogFont);
        ((Button) findViewById(R.id.btn_video_size_cancel)).setTypeface(MyMovieApplication.DialogFont);

        // findViewById finds these views only because addContentView has already attached the
        // inflated layout.
        tvList.add(findViewById(R.id.tv_video_size_original_size));
        tvList.add(findViewById(R.id.tv_video_size_1b1));
        tvList.add(findViewById(R.id.tv_video_size_4b5));
        tvList.add(findViewById(R.id.tv_video_size_16b9));
        tvList.add(findViewById(R.id.tv_video_size_9b16));
        for(int i = 0;i<tvList.size();i++){
            tvList.get(i).setTypeface(MyMovieApplication.DialogFont);
        }

        imgList.add(findViewById(R.id.img_video_size_original_size));
        imgList.add(findViewById(R.id.img_video_size_1b1));
        imgList.add(findViewById(R.id.img_video_size_4b5));
        imgList.add(findViewById(R.id.img_video_size_16b9));
        imgList.add(findViewById(R.id.img_video_size_9b16));

        btnList.add(findViewById(R.id.btn_video_size_original_size));
        btnList.add(findViewById(R.id.btn_video_size_1b1));
        btnList.add(findViewById(R.id.btn_video_size_4b5));
        btnList.add(findViewById(R.id.btn_video_size_16b9));
        btnList.add(findViewById(R.id.btn_video_size_9b16));



        selectRes = new ArrayList<>();
        selectRes.add(R.mipmap.img_size_original);
        selectRes.add(R.mipmap.img_size_ins_select);
        selectRes.add(R.mipmap.img_size_insl);
        selectRes.add(R.mipmap.img_size_youtobe);
        selectRes.add(R.mipmap.img_size_douyin);

        uncheckedRes = new ArrayList<>();
        uncheckedRes.add(R.mipmap.img_size_original_not);
        uncheckedRes.add(R.mipmap.img_size_ins);
        uncheckedRes.add(R.mipmap.img_size_insl_not);
        uncheckedRes.add(R.mipmap.img_size_youtobe_not);
        uncheckedRes.add(R.mipmap.img_size_douyin_not);

        btnCancel = findViewById(R.id.btn_video_size_cancel);
        btnConfrim = findViewById(R.id.btn_video_size_confirm);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        for(int i = 0;i<btnList.size();i++){
            btnList.get(i).setOnClickListener(this);
        }

        if(!isOneUnavailable)
            select = "0";
        // Highlights the first available option as selected and greys the rest. This leaves select at
        // "0" unless the original size is unavailable.
        onClick(btnList.get(isOneUnavailable ? 1 : 0));
        // A disabled button receives no clicks, so the user cannot pick the first option
        // afterwards.
        btnList.get(0).setEnabled(!isOneUnavailable);
    }



    @Override
    public void setOnDismissListener(@Nullable final OnDismissListener listener) {
        // Wraps the caller's listener so that passing null installs a handler that does nothing on
        // dismiss.
        super.setOnDismissListener(dialog -> {
                if(listener!= null ){
                    listener.onDismiss(dialog);
                }
        });


    }

    @Override
    public void onClick(View v) {

        // Restyles all five options on each call: the matching index gets the select colour and
        // icon, the rest get grey text and unchecked icons. A view outside btnList matches
        // nothing, so select stays as it was while every option shows unchecked.
        for(int i = 0;i<btnList.size();i++){
            if(v== btnList.get(i)){
                // Values go through String.valueOf on floats, so index 1 gives "1.0" and index 4
                // gives "0.5625".
                if(i ==0)
                    select = "0";
                else if(i ==1)
                    select =String.valueOf(1f);
                else if(i ==2)
                    select =String.valueOf(0.8f);
                else if(i ==3)
                    select =String.valueOf(16f/9f);
                else if(i ==4)
                    select =String.valueOf(9f/16f);

                tvList.get(i).setTextColor(context.getResources().getColor(R.color.video_size_tv_select));
                imgList.get(i).setImageResource(selectRes.get(i));

            }
            else{
                tvList.get(i).setTextColor(0xff999999);
                imgList.get(i).setImageResource(uncheckedRes.get(i));
            }
        }
    }


    /**
     * btnConfrim is only assigned in initLayout, so this must be called after the dialog has been
     * created, for example after show(); nothing here dismisses the dialog on confirm.
     */
    public void setOnConfirmClikListener(View.OnClickListener clickListener) {
        btnConfrim.setOnClickListener(clickListener);
    }

    public String getSelect() {
        return select;
    }
}
