// Stand-in for the crash-report SDK bootstrap ("init with kits"): no reports are sent.
package a.a.a.a;

import android.content.Context;

public class c_2 {
    public static void a(Context context, Object... kits) {
    }
}
