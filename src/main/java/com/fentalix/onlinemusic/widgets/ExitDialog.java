/*
 * Shows an exit confirmation dialog whose title and reminder text are set by the caller, with a
 * single click listener shared by the ok and cancel buttons. The views are looked up in onCreate,
 * which runs when the dialog is first shown. Until then the fields are null, so
 * setOnClickListener, setTitleContext and setReminderContext only work after show.
 */
package com.fentalix.onlinemusic.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalix.onlinemusic.R;
import com.fentalix.onlinemusic.utils.MusicSysConfig;

import mobi.alriro.lib.sysutillib.DensityUtil;

public class ExitDialog extends Dialog {

    private TextView txt_exit_title, txt_exit_cancel, txt_exit_ok;
    private TextView exitReminderText;
    private FrameLayout btn_exit_ok, btn_exit_cancel;

    public ExitDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_exit);
        exitReminderText = findViewById(R.id.txt_exit_reminder);
        txt_exit_title = findViewById(R.id.txt_exit_title);
        txt_exit_cancel = findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = findViewById(R.id.txt_exit_ok);
        btn_exit_ok = findViewById(R.id.btn_exit_ok);
        btn_exit_cancel = findViewById(R.id.btn_exit_cancel);
        // The custom font is applied to all four labels in every locale.
        exitReminderText.setTypeface(MusicSysConfig.TextFont);
        txt_exit_title.setTypeface(MusicSysConfig.TextFont);
        txt_exit_cancel.setTypeface(MusicSysConfig.TextFont);
        txt_exit_ok.setTypeface(MusicSysConfig.TextFont);
        // In the isChina case the title is fixed at 200dp wide and centered, so a long title wraps
        // onto more lines instead of widening the dialog.
        if (MusicSysConfig.isChina){
            LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                    DensityUtil.dip2px(getContext(),200.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
            textLp.gravity = Gravity.CENTER;
            txt_exit_title.setLayoutParams(textLp);
        }
    }

    /**
     * One listener serves both buttons, so it must tell them apart by view id, btn_exit_ok or
     * btn_exit_cancel.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        btn_exit_ok.setOnClickListener(clickListener);
        btn_exit_cancel.setOnClickListener(clickListener);
    }

    public void setTitleContext(String title) {
        txt_exit_title.setText(title);
    }

    public void setReminderContext(String ExitApp) {
        exitReminderText.setText(ExitApp);
    }

}
