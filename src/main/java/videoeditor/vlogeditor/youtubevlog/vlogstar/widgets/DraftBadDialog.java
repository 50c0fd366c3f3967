/*
 * Shows a two-button confirmation dialog from the dialog_draft_bad layout. onCreate binds the
 * title and button views and applies the application's dialog font to the three texts. The caller
 * can set the title and one click listener shared by both buttons. The setters use views found in
 * onCreate, so they work only after the dialog has been created, for example by show().
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;

public class DraftBadDialog extends Dialog {

	private TextView txt_exit_title;
	private TextView txt_exit_cancel;
	private TextView txt_exit_ok;
	private FrameLayout btn_exit_ok;
	private FrameLayout btn_exit_cancel;

	public DraftBadDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_draft_bad);

		txt_exit_title = this.findViewById(R.id.txt_exit_title);
		txt_exit_cancel = this.findViewById(R.id.txt_exit_cancel);
		txt_exit_ok = this.findViewById(R.id.txt_exit_ok);
		btn_exit_ok = this.findViewById(R.id.btn_exit_ok);
		btn_exit_cancel = this.findViewById(R.id.btn_exit_cancel);
		txt_exit_title.setTypeface(MyMovieApplication.DialogFont);
		txt_exit_cancel.setTypeface(MyMovieApplication.DialogFont);
		txt_exit_ok.setTypeface(MyMovieApplication.DialogFont);

	}

	/**
	 * Replaces the layout's title text.
	 */
	public void setTitleContext(String msg) {
		txt_exit_title.setText(msg);
	}

	/**
	 * One listener serves OK and cancel, and it tells them apart by the clicked view's id.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		btn_exit_ok.setOnClickListener(listener);
		btn_exit_cancel.setOnClickListener(listener);
	}
}
