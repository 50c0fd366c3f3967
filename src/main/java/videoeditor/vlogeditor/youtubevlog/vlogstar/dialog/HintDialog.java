/*
 * Shows a hint layout in a dialog that closes itself after showtime milliseconds. The timer starts
 * when the dialog is constructed, not when it is shown. dismiss clears every pending handler
 * message, so an early close leaves no queued callback.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

/**
 * user's tips dialog
 */

public class HintDialog extends Dialog{

    private Context context;
    /**
     * A no-argument Handler posts to the looper of the thread that constructs the dialog.
     */
    private Handler handler=new Handler();
    public HintDialog(Context context,int showtime) {
        super(context, R.style.dialog1);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_hint, null);
        setContentView(view);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        },showtime);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (handler!=null)
            handler.removeCallbacksAndMessages(null);
    }
}
