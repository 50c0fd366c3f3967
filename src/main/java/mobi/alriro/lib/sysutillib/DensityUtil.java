/*
 * Converts between dp, sp and pixels using the context's display metrics, and reads screen sizes.
 * dp2px and dpToPx are other names for dip2px, and getScreenWidthPx is another name for
 * getScreenWidth.
 */
package mobi.alriro.lib.sysutillib;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * dp/sp/px conversions and screen size, all in pixels of the given context's display.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest value for non-negative input: at
        // density 2.75, 10 dp gives 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Example: 100 px at density 3 is 33.3, plus 0.5, cast to 33 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity also includes the user's font size setting, so sp values grow with it.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidthPx(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * True when the display's real height is larger than the height apps may use, i.e. a
     * navigation bar takes the difference.
     */
    public static boolean hasNavigationBar(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }
        Display display = wm.getDefaultDisplay();
        Point real = new Point();
        display.getRealSize(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        // Either axis counts, so a navigation bar on the side in landscape, which narrows the
        // usable width, is also found.
        return real.y > usable.heightPixels || real.x > usable.widthPixels;
    }
}
