/*
 * Checks that PrefUtil, SysConfigUtil, PreferencesUtil and SharedPrefUtil work on one store for
 * each name and key. A value written through one class must read back through the others under the
 * same name and key. Removing a key through one must make it read as the default everywhere.
 */
package mobi.alriro.lib.sysutillib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** SettingActivity writes the hashtag switch with PrefUtil, ShareActivity reads it with SysConfigUtil. */
    @Test
    public void stringPutUnderOneNameIsReadUnderAnother() {
        // The key starts unset; the "n" written by PrefUtil must then appear through both other
        // readers.
        assertNull(SysConfigUtil.readString(ctx, "sysconfig", "hashtag"));
        PrefUtil.putString(ctx, "sysconfig", "hashtag", "n");
        assertEquals("n", SysConfigUtil.readString(ctx, "sysconfig", "hashtag"));
        assertEquals("n", PreferencesUtil.getString(ctx, "sysconfig", "hashtag"));
        // The same key under another name, "Tag", is a separate entry and reads null.
        assertNull(PrefUtil.getString(ctx, "Tag", "hashtag"));
    }

    /** Ints go through one store too, and a key removed under one name is gone under the others. */
    @Test
    public void intPutAndRemoveShareOneStore() {
        PrefUtil.putIntPref(ctx, "Tag", "gallery_video_info_number_key", 3);
        assertEquals(3, SharedPrefUtil.getInt(ctx, "Tag", "gallery_video_info_number_key"));
        SharedPrefUtil.putInt(ctx, "Tag", "gallery_video_info_number_key", 5);
        assertEquals(5, PreferencesUtil.getInt(ctx, "Tag", "gallery_video_info_number_key"));
        PreferencesUtil.remove(ctx, "Tag", "gallery_video_info_number_key");
        // After removal the int reads 0, the default.
        assertEquals(0, PrefUtil.getIntPref(ctx, "Tag", "gallery_video_info_number_key"));
    }
}
