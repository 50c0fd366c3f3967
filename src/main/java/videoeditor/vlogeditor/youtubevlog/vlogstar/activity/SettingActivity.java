/*
 * Builds the settings screen: onCreate inflates the layout, fills the storage path and version
 * labels, and wires each row to an action such as rating, feedback mail, external links or the
 * hashtag preference. Row state lives only in the views and in the "sysconfig" preference store,
 * which is read once on create and rewritten on each hashtag click. After all listeners are
 * attached, onCreate always hides the hashtag, follow-us, both link rows and line2, and also hides
 * the general and others headings when SysConfig.isChina is set. When SysConfig.isArabic is set,
 * the back arrow is replaced by a mirrored copy.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.apps.AppInstallUtil;
import mobi.alriro.lib.rate.RateUtil;
import mobi.alriro.lib.sysutillib.PrefUtil;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;

public class SettingActivity extends FragmentActivityTemplate {

	/**
	 * Hashtag row, kept as a field so its click listener can flip its selected state.
	 */
	private View btnHashtag;
	private void setTextFace(int viewId){
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Right-to-left layouts get a horizontally mirrored back arrow; see setScaleBack.
		if(SysConfig.isArabic){
			setScaleBack();
		}
		findViewById(R.id.btn_set_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTextFace(R.id.setting_text);
		setTextFace(R.id.txt_general);
		setTextFace(R.id.title_txt_hashtag);
		setTextFace(R.id.title_txt_feedback);
		setTextFace(R.id.title_txt_rate);
		setTextFace(R.id.title_txt_path);
		setTextFace(R.id.txt_follow_us);
		setTextFace(R.id.title_txt_youtube);
		setTextFace(R.id.title_txt_instagram);
		setTextFace(R.id.txt_others);
		setTextFace(R.id.title_txt_version);

		TextView setVideoPathText= findViewById(R.id.txt_path);
		// Shows the save folder as the external storage root followed by "/" and the player's app
		// name.
		setVideoPathText.setText(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PlayerSettings.appName);
		TextView versionText= findViewById(R.id.txt_version);
		versionText.setText(getVersion());


		//instagram
		findViewById(R.id.btn_instagram_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When the app for this package is installed, the link opens inside it because the
				// intent's package is pinned; if starting that fails, or the app is missing, a
				// plain view intent goes out with no package so any handler can take it.
				if(AppInstallUtil.isInstagramInstalled(SettingActivity.this)){
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(""));
						intent.setPackage("com.instagram.android");
						startActivity(intent);
					}catch (Exception e){
						Uri uri = Uri.parse("");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}else{
					Uri uri = Uri.parse("");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});

		//you tube
		findViewById(R.id.btn_youtube_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Follows the same pattern as the row above: use the installed app first, then
				// fall back to a generic viewer.
				if(AppInstallUtil.isYoutubeInstalled(SettingActivity.this)){
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(""));
						intent.setPackage("com.google.android.youtube");
						startActivity(intent);
					}catch (Exception e){
						Uri uri = Uri.parse("");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}else{
					Uri uri = Uri.parse("");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}

			}
		});


		findViewById(R.id.btn_rate_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RateUtil.rateApp(SettingActivity.this);
			}
		});

		findViewById(R.id.btn_feedback_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toMailFeedback(SettingActivity.this);
			}
		});

		btnHashtag = findViewById(R.id.btn_hashtag_ll);
		btnHashtag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//y on n off
				// A missing value counts as on, so null or "y" flips to "n" and deselects the row,
				// and any other stored value flips to "y" and selects it.
				String hashtag = PrefUtil.getString(SettingActivity.this, "sysconfig", "hashtag");
				if (hashtag == null || "y".equals(hashtag)) {//off
					PrefUtil.putString(SettingActivity.this, "sysconfig", "hashtag", "n");
					btnHashtag.setSelected(false);

				} else {//on
					PrefUtil.putString(SettingActivity.this, "sysconfig", "hashtag", "y");
					btnHashtag.setSelected(true);
				}
			}
		});
		// On open, a missing value is written back as "y", so the first click sees an explicit on
		// state, and the row's selected state mirrors the preference.
		String hashtag = PrefUtil.getString(this, "sysconfig", "hashtag");
		if (hashtag == null || "y".equals(hashtag)) {//on
			PrefUtil.putString(this, "sysconfig", "hashtag", "y");
			btnHashtag.setSelected(true);
		} else {//off
			btnHashtag.setSelected(false);
		}

		if (SysConfig.isChina) {
			findViewById(R.id.txt_general).setVisibility(View.GONE);
			findViewById(R.id.txt_others).setVisibility(View.GONE);
			findViewById(R.id.line1).setVisibility(View.GONE);
		}


		// These rows are hidden only after they are wired, so their listeners and the preference
		// normalization above still run on every open.
		findViewById(R.id.btn_hashtag_ll).setVisibility(View.GONE);
		findViewById(R.id.txt_follow_us).setVisibility(View.GONE);
		findViewById(R.id.btn_youtube_ll).setVisibility(View.GONE);
		findViewById(R.id.btn_instagram_ll).setVisibility(View.GONE);
		findViewById(R.id.line2).setVisibility(View.GONE);
	}

	/**
	 * Returns appName, a space, then the package's versionName; an unknown package name yields an
	 * empty label instead of an exception.
	 */
	private String getVersion() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = packageInfo.versionName;
			String result = PlayerSettings.appName + " " + version;
			return result;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Static so other activities can open the same feedback mail; the rfc822 type steers the
	 * chooser toward mail clients, and any failure is printed, not thrown.
	 */
	public static void toMailFeedback(Activity activity) {
		try {
			Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);

			email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
			email.putExtra(Intent.EXTRA_CC, new String[]{});

			email.putExtra(Intent.EXTRA_SUBJECT, "Feedback to " + PlayerSettings.appName);
			email.setType("message/rfc822");
			activity.startActivity(Intent.createChooser(email, "Choose Email Client"));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Like toMailFeedback but with a prefilled body and a localization subject; it starts the send
	 * intent itself and prints any exception.
	 */
	private void toMailIocalization() {
		try {
			Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE);

			email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
			email.putExtra(Intent.EXTRA_CC, new String[]{});

			email.putExtra(Intent.EXTRA_TEXT, "I would like to help you translate the My Movie. Please contact me. Language:\n");
			email.putExtra(Intent.EXTRA_SUBJECT, "Localization to " + PlayerSettings.appName);
			email.setType("message/rfc882");
			Intent.createChooser(email, "Choose Email Client");
			startActivity(email);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	/**
	 * Draws img_back into a bitmap of the same size through a matrix that scales x by -1 and then
	 * shifts by the width, so x maps to width - x: with width 48, the pixel at x 10 lands at 38.
	 * The mirrored copy becomes setting_back's image.
	 */
	private void setScaleBack(){
		ImageView imageView=findViewById(R.id.setting_back);
		Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
		Bitmap bitmap2= Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), bitmap.getConfig());
		Canvas canvas=new Canvas(bitmap2);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Matrix matrix=new Matrix();
		matrix.setScale(-1, 1);
		matrix.postTranslate(bitmap.getWidth(), 0);
		canvas.drawBitmap(bitmap, matrix, paint);
		imageView.setImageBitmap(bitmap2);
	}
}
