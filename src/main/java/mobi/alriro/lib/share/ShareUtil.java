/*
 * Shares one video file with a chosen app, or through the system chooser, as an ACTION_SEND intent
 * that carries the file uri and an optional subject and text. Every failure ends quietly with no
 * feedback.
 */
package mobi.alriro.lib.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

import mobi.alriro.lib.app.AppUtil;
import mobi.alriro.lib.platform.SharePlatform;

public class ShareUtil {

    /**
     * Sends the video file to the platform's app when it is installed, otherwise through the
     * system chooser. The file goes out as a content uri of the app's FileProvider
     * ("&lt;package&gt;.fileprovider") with read permission.
     */
    public static void shareFile(Activity activity, SharePlatform platform, String title, String text, String filePath) {
        if (filePath == null) {
            return;
        }
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(filePath));
        } catch (IllegalArgumentException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return;
            }
            uri = Uri.fromFile(new File(filePath));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // The direct send is tried only when AppUtil reports the platform's package as installed.
        if (platform != null && AppUtil.isAppInstalled(activity, platform.getPackageName())) {
            intent.setPackage(platform.getPackageName());
            try {
                activity.startActivity(intent);
                return;
            } catch (ActivityNotFoundException ignored) {
            }
            // Clears the target package so the chooser lists every app that accepts the intent.
            intent.setPackage(null);
        }
        try {
            activity.startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
