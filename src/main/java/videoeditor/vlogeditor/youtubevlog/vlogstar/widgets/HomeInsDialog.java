/*
 * Dialog in the dialog style with the dialog_instagram layout: a title plus OK and Cancel text
 * buttons whose text, typeface and click handler the caller sets. The views are looked up in
 * onCreate, which Dialog runs on create() or the first show(), so the setters work only after
 * that.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class HomeInsDialog extends Dialog {

    private TextView txt_exit_title;
    private TextView txt_exit_cancel;
    private TextView txt_exit_ok;

    public HomeInsDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_instagram);

        txt_exit_title = findViewById(R.id.txt_exit_title);
        txt_exit_cancel = findViewById(R.id.txt_exit_cancel);
        txt_exit_ok = findViewById(R.id.txt_exit_ok);
    }

    /**
     * The title text comes from a string resource id.
     */
    public void setExitTitle(int resId, Typeface typeface){
        txt_exit_title.setText(resId);
        txt_exit_title.setTypeface(typeface);
    }

    public void setBtnOkListener(int resId, Typeface typeface, View.OnClickListener onClickListener){
        txt_exit_ok.setText(resId);
        txt_exit_ok.setTypeface(typeface);
        txt_exit_ok.setOnClickListener(onClickListener);
    }

    public void setBtnCancelListener(int resId, Typeface typeface, View.OnClickListener onClickListener){
        txt_exit_cancel.setText(resId);
        txt_exit_cancel.setTypeface(typeface);
        txt_exit_cancel.setOnClickListener(onClickListener);
    }
}
