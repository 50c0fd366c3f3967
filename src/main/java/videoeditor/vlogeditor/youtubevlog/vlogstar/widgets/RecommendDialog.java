/*
 * Shows a modal dialog that recommends another app. onCreate inflates the layout and gives the
 * message and both buttons the application-wide dialog font. It then fills in a fixed background
 * color, the logo images, the button styling and the message text. Last it wires the buttons: open
 * launches a fixed package and activity through AppLauncher and closes the dialog, while cancel
 * only closes it.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.alriro.lib.util.AppLauncher;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.application.MyMovieApplication;

public class RecommendDialog extends Dialog {

	public RecommendDialog(Context context) {
		// The theme always comes from R.style.dialog; callers pass only a context.
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_recommend);
		Button btnOpen = findViewById(R.id.btn_open);
		Button btnCancel = findViewById(R.id.btn_cancel);

		// Both branches clear the cancel button's background. setBackground needs API 16, so older
		// devices fall back to setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			btnCancel.setBackground(null);
		} else {
			btnCancel.setBackgroundDrawable(null);
		}

		// tv_content, bt_open, bt_cancel and tv_dialog_content look up views already held in
		// btnOpen, btnCancel or each other, so each pair refers to one view.
		TextView tv_content = findViewById(R.id.text);

		Button bt_open = findViewById(R.id.btn_open);
		bt_open.setTypeface(MyMovieApplication.DialogFont);

		Button bt_cancel = findViewById(R.id.btn_cancel);
		bt_cancel.setTypeface(MyMovieApplication.DialogFont);

		TextView tv_dialog_content = findViewById(R.id.text);
		tv_dialog_content.setTypeface(MyMovieApplication.DialogFont);

		findViewById(R.id.btn_open);
		findViewById(R.id.root_layout).setBackgroundColor(Color.parseColor("#60DEE9"));

		((ImageView)findViewById(R.id.logo_1)).setImageResource(R.mipmap.img_video_effect);
		((ImageView)findViewById(R.id.logo_2)).setImageResource(R.mipmap.img_google_icon);
		btnOpen.setBackgroundResource(R.drawable.btn_mycollage_google_play);
		btnCancel.setTextColor(Color.parseColor("#C4C4C4"));
		tv_content.setText(R.string.recommend_mago);


		btnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog closes as soon as the launch call returns, whatever that call does.
				AppLauncher.launchApp(getContext(),"mobi.alriro.magovideo","mobi.alriro.magovideo.activity.HomeActivity");
				dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

}
