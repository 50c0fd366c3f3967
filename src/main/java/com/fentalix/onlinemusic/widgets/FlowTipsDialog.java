/*
 * Shows a two-button tip dialog whose title and both button labels are set by the caller, with one
 * click listener shared by the ok and cancel buttons. The views are bound in onCreate, which runs
 * when the dialog is first shown, so the setters only work after show.
 */
package com.fentalix.onlinemusic.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentalix.onlinemusic.R;
import com.fentalix.onlinemusic.utils.MusicSysConfig;

public class FlowTipsDialog extends Dialog {

    private TextView txt_exit_title, txt_exit_cancel, txt_exit_ok;
    private FrameLayout btn_exit_ok, btn_exit_cancel;

    public FlowTipsDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_flow_tlip);
        txt_exit_title = findViewById(R.id.txt_exit_title);
        txt_exit_cancel = findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = findViewById(R.id.txt_exit_ok);
        btn_exit_ok = findViewById(R.id.btn_exit_ok);
        btn_exit_cancel = findViewById(R.id.btn_exit_cancel);
        // The custom font is applied to the title and both labels regardless of locale.
        txt_exit_title.setTypeface(MusicSysConfig.TextFont);
        txt_exit_cancel.setTypeface(MusicSysConfig.TextFont);
        txt_exit_ok.setTypeface(MusicSysConfig.TextFont);
    }

    public void setTitleContext(String title) {
        txt_exit_title.setText(title);
    }

    public void setCancel(String cancel) {
        txt_exit_cancel.setText(cancel);
    }

    public void setOk(String canTips) {
        txt_exit_ok.setText(canTips);
    }

    /**
     * Both buttons share the listener, so the handler distinguishes them by view id.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        btn_exit_ok.setOnClickListener(clickListener);
        btn_exit_cancel.setOnClickListener(clickListener);
    }

}
