/*
 * Confirmation dialog built from the dialog_video_exit layout with the app's dialog style and
 * font. Callers set its title and reminder text, and one click listener serves both the OK and
 * cancel areas. Views are looked up in onCreate, so the setters need the dialog to have been
 * created, for example by showing it, before they are called.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.alriro.lib.sysutillib.DensityUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.SysConfig;
import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;

public class ExitDialog extends Dialog {
    private TextView txt_exit_title;
    private TextView txt_exit_cancel;
    private TextView txt_exit_ok;

    private FrameLayout btn_exit_ok;
    private FrameLayout btn_exit_cancel;
    private TextView exitReminderText ;//退出提示语

    public ExitDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_video_exit);
        exitReminderText=findViewById(R.id.txt_exit_reminder);
        txt_exit_title = findViewById(R.id.txt_exit_title);

        txt_exit_cancel = findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = findViewById(R.id.txt_exit_ok);
        btn_exit_ok = findViewById(R.id.btn_exit_ok);
        btn_exit_cancel = findViewById(R.id.btn_exit_cancel);


        // All four text views use the application's shared dialog typeface.
        exitReminderText.setTypeface(MyMovieApplication.DialogFont);

        txt_exit_title.setTypeface(MyMovieApplication.DialogFont);
        txt_exit_cancel.setTypeface(MyMovieApplication.DialogFont);
        txt_exit_ok.setTypeface(MyMovieApplication.DialogFont);
        // When SysConfig.isChina is set, the title is fixed at 200 dp wide with wrapped height and
        // centred in its parent.
        if (SysConfig.isChina) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 200.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            txt_exit_title.setLayoutParams(params);
        }
    }

    /**
     * A single listener handles both buttons, so it must tell them apart by the clicked view,
     * btn_exit_ok or btn_exit_cancel.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        btn_exit_ok.setOnClickListener(listener);
        btn_exit_cancel.setOnClickListener(listener);
    }

    // 设置界面title
    public void setTitleContext(String string) {
        txt_exit_title.setText(string);
    }

    //    设置内容
    public void setReminderContext(String string) {
        exitReminderText.setText(string);
    }
}
