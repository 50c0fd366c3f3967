package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preference helper: arg 2 names the SharedPreferences file, arg 3 the key.
 * PreferencesUtil, SharedPrefUtil and SysConfigUtil are this class under the names their callers
 * use, so a value put through one is read through any other.
 */
public class PrefUtil {

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Null when the key is absent. */
    public static String getString(Context context, String name, String key) {
        return prefs(context, name).getString(key, null);
    }

    public static void putString(Context context, String name, String key, String value) {
        prefs(context, name).edit().putString(key, value).apply();
    }

    public static String readString(Context context, String name, String key) {
        return getString(context, name, key);
    }

    /** 0 when the key is absent. */
    public static int getInt(Context context, String name, String key) {
        return prefs(context, name).getInt(key, 0);
    }

    public static void putInt(Context context, String name, String key, int value) {
        prefs(context, name).edit().putInt(key, value).apply();
    }

    public static int getIntPref(Context context, String name, String key) {
        return getInt(context, name, key);
    }

    public static void putIntPref(Context context, String name, String key, int value) {
        putInt(context, name, key, value);
    }

    public static void remove(Context context, String name, String key) {
        prefs(context, name).edit().remove(key).apply();
    }
}
