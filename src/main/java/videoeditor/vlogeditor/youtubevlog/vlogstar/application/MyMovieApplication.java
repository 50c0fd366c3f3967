/*
 * Sets up process-wide state when the app starts, storing it in static fields that other classes
 * read. onCreate initialises crash reporting and the player and HTTP libraries, sets China and
 * Arabic flags from the device locale, and loads shared typefaces. It also puts the device in one
 * of three screen-width tiers, records whether data goes over a mobile network, and configures the
 * music and GIF modules. An ad module is loaded by reflection only for the China locale. The
 * static network helpers and removeDuplicate are usable without an instance.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar.application;

import io.fabric.sdk.android.Fabric;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.fentalix.giphy.utils.GiphySysConfig;
import com.fentalix.giphy.utils.GiphyUrlKey;
import com.fentalix.giphy.utils.UITextFont;
import com.fentalix.onlinemusic.utils.AppMusicContext;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.fentalix.onlinemusic.utils.Network;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.ad.AdInitializer;
import mobi.alriro.lib.instatextview.resource.manager.FontManager;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sysutillib.DensityUtil;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.xutils.x;

import videoeditor.vlogeditor.youtubevlog.vlogstar.R;
import videoeditor.vlogeditor.youtubevlog.vlogstar.activity.SysConfig;

public class MyMovieApplication extends MultiDexApplication {
	public static Context context;
	public static Typeface TextFont ;
	public static Typeface HomeFont ;
	public static Typeface ThemeFont ;
	public static Typeface DialogFont ;
	/**
	 * Exactly one of the three tier flags is set to true in onCreate; the activities read
	 * isLowPhone to choose cheaper rendering.
	 */
	public static boolean isLowPhone =false;
	public static boolean isHighPhone =false;
	public static boolean isMediumPhone =false;
	public static boolean isMobileEnableFlow =false;
	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this,new Crashlytics());
		context=getApplicationContext();
		PlayerSettings.context=context;
		PlayerSettings.appName=context.getString(R.string.app_name);
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		x.Ext.init(this);
		// isChina is set for Chinese-language locales except those with the TW or HK country code,
		// for example zh-CN sets it and zh-TW does not.
		if ("zh".equals(language) && !"TW".equals(country) && !"HK".equals(country)) {
			SysConfig.isChina = true;
			com.fentalix.onlinemusic.utils.MusicSysConfig.isChina = true;
		}
		if (language.equals("ar") || language.equals("fa")) {
			SysConfig.isArabic = true;
			com.fentalix.onlinemusic.utils.MusicSysConfig.isArabic = true;
			GiphySysConfig.isArabic = true;
		}
		TextFont = Typeface.createFromAsset(getAssets(),"home/Gotham_Medium.otf");
		HomeFont = Typeface.createFromAsset(getAssets(),"home/Futura.ttc");
		ThemeFont = Typeface.createFromAsset(getAssets(),"home/HelveticaNeue.otf");
		DialogFont = Typeface.createFromAsset(getAssets(),"home/HelveticaNeueLTPro_Md.otf");
		try {
			// Replaces the platform's static Typeface.SERIF by reflection, so code that asks for
			// the serif typeface gets ThemeFont; if the field is missing or inaccessible, only the
			// stack trace is printed and the default stays.
			Field field = Typeface.class.getDeclaredField("SERIF");
			field.setAccessible(true);
			field.set(null, ThemeFont);
		} catch (NoSuchFieldException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IllegalAccessException e) {
			ThrowableExtension.printStackTrace(e);
		}

		int videoWidth = DensityUtil.getScreenWidth(context);
		// Tiers are based on screen width in pixels: 640 or less is low, 641 to 720 is medium, and
		// anything wider is high, for example 720 gives medium and 1080 gives high.
		if (videoWidth <= 640) {
			isLowPhone = true;
		} else if (videoWidth <= 720) {
			isMediumPhone = true;
		} else {
			isHighPhone = true;
		}

		List<Typeface> tfList = new LinkedList<Typeface>();
		FontManager fm = FontManager.getInstance();
		int fmCount = fm.getCount();

		// Collects one typeface per font resource in FontManager's order, so the list
		// InstaTextView gets lines up with those resource indices.
		for (int i = 0; i < fmCount; i++) {
			tfList.add(fm.getRes(i).getFontTypeface(getApplicationContext()));
		}

		InstaTextView.setTfList(tfList);

		// Both helpers check the type of the same active network, so this flag ends up true only
		// when that network is cellular.
		if (isMobileEnable(context)){
			isMobileEnableFlow=true;
			if (isWiFiEnable(context)){
				isMobileEnableFlow=false;
			}
		}
		// Sets the shared socket factory of the Apache HTTP library to use browser-compatible
		// hostname checks.
		SSLSocketFactory.getSocketFactory().setHostnameVerifier(new BrowserCompatHostnameVerifier());
		GiphyUrlKey.key = "YOUR_GIPHY_API_KEY";
		UITextFont.UIFont = TextFont;
		AppMusicContext.context = context;
		MusicSysConfig.TextFont = TextFont;
		MusicSysConfig.isMymovie = true;
		// Music files go to a hidden ".music" folder under MyMovie on external storage.
		MusicSysConfig.dir = Environment.getExternalStorageDirectory().getPath() + "/MyMovie/.music/";
		Network.isMobileEnableFlow(context);

		if(SysConfig.isChina) {
			try {
				// The ad manager is looked up by name so the app runs without it; if the class is
				// absent or cannot be created, the exception is caught and only printed.
				Class clazz = Class.forName("mobi.alriro.toutiaoad.config.TTAdManagerHolder");

				if(clazz != null){
					Object t = clazz.getConstructor().newInstance();
					if(t instanceof AdInitializer){
						AdInitializer adInitializer = (AdInitializer) t;
						adInitializer.init("YOUR_TOUTIAO_APP_ID", context);
						adInitializer.start(context);
					}

				}

			}catch (Exception e){
				ThrowableExtension.printStackTrace(e);
			}
		}

	}

	/**
	 * Returns false when there is no connectivity service, no active network, or the active
	 * network is unavailable; otherwise it returns true only when that network is Wi-Fi.
	 */
	public static boolean isWiFiEnable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
			return false;
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}

	public static boolean isMobileEnable(Context context){
		ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
			return false;
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Removes duplicates by equals and hashCode in place and returns the same list; the remaining
	 * order follows the HashSet's iteration, not the original order.
	 */
	public static List removeDuplicate(List list) {
		HashSet h = new HashSet(list);
		list.clear();
		list.addAll(h);
		return list;
	}
}
