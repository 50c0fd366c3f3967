/*
 * Shows a two-button confirmation dialog from the dialog_draft_del layout, with a title and an
 * extra reminder text, both set by the caller. Unlike DraftBadDialog, it keeps the layout's own
 * fonts. All setters use views found in onCreate, so they work only once the dialog has been
 * created, as Dialog does on show().
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class DraftDelDialog extends Dialog {

	private TextView txt_exit_title;
	private TextView exitReminderText;
	private TextView txt_exit_cancel;
	private TextView txt_exit_ok;
	private FrameLayout btn_exit_ok;
	private FrameLayout btn_exit_cancel;

	public DraftDelDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_draft_del);

		exitReminderText = this.findViewById(R.id.txt_exit_reminder);
		txt_exit_title = this.findViewById(R.id.txt_exit_title);
		txt_exit_cancel = this.findViewById(R.id.txt_exit_cancel);
		txt_exit_ok = this.findViewById(R.id.txt_exit_ok);
		btn_exit_ok = this.findViewById(R.id.btn_exit_ok);
		btn_exit_cancel = this.findViewById(R.id.btn_exit_cancel);

	}

	/**
	 * OK and cancel share this listener and are told apart by the clicked view's id.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		btn_exit_ok.setOnClickListener(listener);
		btn_exit_cancel.setOnClickListener(listener);
	}

	public void setTitleContext(String msg) {
		txt_exit_title.setText(msg);
	}

	/**
	 * Sets the secondary message shown below the title.
	 */
	public void setReminderContext(String msg) {
		exitReminderText.setText(msg);
	}
}
