/*
 * Dialog with two text buttons that share one click listener. It styles its title and both buttons
 * with the application-wide dialog font.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.TextView;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;

public class CancelWatermarkDialog extends Dialog {
    private View.OnClickListener listener;

    public CancelWatermarkDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_watermark);
        // Both buttons get the same listener, so the caller tells them apart by view id.
        findViewById(R.id.txt_cancel_agree).setOnClickListener(listener);
        findViewById(R.id.txt_cancel_break).setOnClickListener(listener);
        ((TextView)findViewById(R.id.top_text)).setTypeface(MyMovieApplication.DialogFont);
        ((TextView)findViewById(R.id.txt_cancel_agree)).setTypeface(MyMovieApplication.DialogFont);
        ((TextView)findViewById(R.id.txt_cancel_break)).setTypeface(MyMovieApplication.DialogFont);
    }

    /**
     * Must be called before the dialog is first created, because onCreate reads the field once
     * when it attaches the buttons. A later call does not reach them.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
