package mobi.alriro.lib.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import mobi.alriro.lib.app.AppUtil;
import mobi.alriro.lib.rate.RateUtil;

public class AppLauncher {

    /** Starts the given activity of an installed app; when the app is absent, opens its store page. */
    public static void launchApp(Context context, String packageName, String activityClassName) {
        if (AppUtil.isAppInstalled(context, packageName)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(packageName, activityClassName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return;
            } catch (Exception ignored) {
            }
        }
        RateUtil.openStorePage(context, packageName);
    }
}
