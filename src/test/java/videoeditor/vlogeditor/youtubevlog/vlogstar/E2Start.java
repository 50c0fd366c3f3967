package videoeditor.vlogeditor.youtubevlog.vlogstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import com.fentalix.onlinemusic.server.MusicServer;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import java.io.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * SCRATCH COPY of Start by editor2 (extra steps drag/hold/touch/pick; find = topmost shown match). To be deleted.
 * Not a test: the start command. Starts the app from its launcher in Robolectric on a phone-sized screen, then replays
 * the steps in -Dsteps (separated by ";"): tap:ID, row:LIST_ID:N[:CHILD_ID], type:ID:TEXT, back, wait:MS,
 * start:ACTIVITY_CLASS[:key=value,...]. After each step it prints the activity and the texts on screen and saves a PNG
 * into -Dshots (default target/screens). -Dinput names a folder whose files are put on the external storage; -Dmusic
 * a folder of audio files that the online-music server stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class E2Start {
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final List<Integer> requestCodes = new ArrayList<>();

    @Test
    public void start() throws Exception {
        File external = new File(System.getProperty("external", "target/external")).getAbsoluteFile(), shots = new File(System.getProperty("shots", "target/screens"));
        external.mkdirs(); shots.mkdirs(); ShadowEnvironmentHolder.external = external;
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        String input = System.getProperty("input", ""), music = System.getProperty("music", "");
        for (File f : input.isEmpty() ? new File[0] : new File(input).listFiles()) Files.copy(f.toPath(), new File(external, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (!music.isEmpty()) MusicSysConfig.musicServer = MusicServer.start(new File(music), 0).getAddress();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // The device's media database (stand-in in stubs/) over the external storage.
        Robolectric.setupContentProvider(com.android.providers.media.MediaProvider.class, "media");
        Context app = RuntimeEnvironment.getApplication();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        String[] steps = ("wait:500;" + System.getProperty("steps", "")).split(";");
        for (int i = 0; i < steps.length; i++) {
            if (steps[i].trim().isEmpty()) continue;
            step(steps[i].trim().split(":", 3));
            settle(300);
            report(i, steps[i], shots);
        }
    }

    void step(String[] s) throws Exception {
        switch (s[0]) {
            case "tap": find(s[1]).performClick(); break;
            case "row":
                String[] row = s[2].split(":");
                View item = ((RecyclerView) find(s[1])).findViewHolderForAdapterPosition(Integer.parseInt(row[0])).itemView;
                (row.length > 1 ? item.findViewById(id(row[1])) : item).performClick();
                break;
            case "type": ((EditText) find(s[1])).setText(s[2]); break;
            case "back": if (dialog() != null) dialog().onBackPressed(); else top().onBackPressed(); break;
            case "wait": settle(Long.parseLong(s[1])); break;
            case "start":
                Intent intent = new Intent().setClassName(top(), s[1].startsWith(".") ? top().getPackageName() + s[1] : s[1]);
                if (s.length > 2) for (String kv : s[2].split(",")) {
                    String k = kv.split("=")[0], v = kv.split("=", 2)[1];
                    if (v.startsWith("int:")) intent.putExtra(k, Integer.parseInt(v.substring(4))); else intent.putExtra(k, v);
                }
                launch(intent, -1);
                break;
            case "drag": { // drag:ID:x1,y1,x2,y2[:MS] fractions of the view
                String[] p = s[2].split(":");
                String[] c = p[0].split(",");
                long ms = p.length > 1 ? Long.parseLong(p[1]) : 300;
                View v = find(s[1]);
                float x1 = Float.parseFloat(c[0]) * v.getWidth(), y1 = Float.parseFloat(c[1]) * v.getHeight();
                float x2 = Float.parseFloat(c[2]) * v.getWidth(), y2 = Float.parseFloat(c[3]) * v.getHeight();
                long down = SystemClock.uptimeMillis();
                touchEvent(v, down, MotionEvent.ACTION_DOWN, x1, y1);
                for (int k = 1; k <= 10; k++) {
                    settle(ms / 10);
                    touchEvent(v, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * k / 10, y1 + (y2 - y1) * k / 10);
                }
                touchEvent(v, down, MotionEvent.ACTION_UP, x2, y2);
                break;
            }
            case "hold": { // hold:ID:x,y:MS
                String[] p = s[2].split(":");
                String[] c = p[0].split(",");
                View v = find(s[1]);
                float x = Float.parseFloat(c[0]) * v.getWidth(), y = Float.parseFloat(c[1]) * v.getHeight();
                long down = SystemClock.uptimeMillis();
                touchEvent(v, down, MotionEvent.ACTION_DOWN, x, y);
                for (long t = 0; t < Long.parseLong(p[1]); t += 50) {
                    settle(50);
                    touchEvent(v, down, MotionEvent.ACTION_MOVE, x, y);
                }
                touchEvent(v, down, MotionEvent.ACTION_UP, x, y);
                break;
            }
            case "touch": { // touch:ID:x,y
                String[] c = s[2].split(",");
                View v = find(s[1]);
                float x = Float.parseFloat(c[0]) * v.getWidth(), y = Float.parseFloat(c[1]) * v.getHeight();
                long down = SystemClock.uptimeMillis();
                touchEvent(v, down, MotionEvent.ACTION_DOWN, x, y);
                touchEvent(v, down, MotionEvent.ACTION_UP, x, y);
                break;
            }
            case "pick": { // pick:FILE answers the last external activity started for result
                File f = new File(ShadowEnvironmentHolder.external, s[1]);
                shadowOf(top()).receiveResult(lastExternal, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
                break;
            }
            default: throw new IllegalArgumentException("unknown step " + s[0]);
        }
    }

    Intent lastExternal;

    static class ShadowEnvironmentHolder { static File external; }

    /** Dispatches an event at (x, y) of v through the window, as a finger would. */
    void touchEvent(View v, long down, int action, float x, float y) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, loc[0] + x, loc[1] + y, 0);
        View root = dialog() != null && dialog().findViewById(v.getId()) == v ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        boolean handled = root.dispatchTouchEvent(e);
        System.out.println("touch " + action + " at " + (loc[0] + x) + "," + (loc[1] + y) + " handled=" + handled);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    Activity top() { return stack.get(stack.size() - 1).get(); }

    static Dialog dialog() { Dialog d = ShadowDialog.getLatestDialog(); return d != null && d.isShowing() ? d : null; }

    int id(String idName) { return top().getResources().getIdentifier(idName, "id", top().getPackageName()); }

    View find(String idName) {
        View v = dialog() != null ? last(dialog().getWindow().getDecorView(), id(idName)) : null;
        if (v == null) v = last(top().getWindow().getDecorView(), id(idName));
        if (v == null) throw new IllegalStateException("no view " + idName + " on " + top().getClass().getSimpleName());
        return v;
    }

    /** The last (topmost) shown view with that id whose rect is on screen; else any with that id. */
    static View last(View root, int id) {
        List<View> all = new ArrayList<>();
        all(root, id, all);
        android.graphics.Rect r = new android.graphics.Rect();
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).isShown() && all.get(i).getGlobalVisibleRect(r)) return all.get(i);
        return all.isEmpty() ? null : all.get(0);
    }

    static void all(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), id, out);
    }

    @SuppressWarnings("unchecked")
    void launch(Intent intent, int requestCode) throws Exception {
        stack.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup());
        requestCodes.add(requestCode);
    }

    /** Lets the app run for ms (real and looper time), following the activities it starts and finishes. */
    void settle(long ms) throws Exception {
        for (long t = 0; t <= ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            IntentForResult next;
            while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && next.intent.getComponent().getPackageName().equals(top().getPackageName())) launch(next.intent, next.requestCode);
                else { lastExternal = next.intent; System.out.println("intent sent: " + next.intent + " " + next.intent.getExtras()); }
            }
            while (stack.size() > 1 && top().isFinishing()) {
                Activity done = top();
                int code = requestCodes.remove(requestCodes.size() - 1);
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (code >= 0) shadowOf(top()).callOnActivityResult(code, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                stack.get(stack.size() - 1).restart().start().resume();
            }
        }
    }

    void report(int i, String step, File shots) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        StringBuilder texts = new StringBuilder();
        root.draw(canvas);
        collect(root, texts);
        if (dialog() != null) {
            View dv = dialog().getWindow().getDecorView();
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            collect(dv, texts.append(" || dialog:"));
        }
        File png = new File(shots, String.format("%02d-%s.png", i, step.replaceAll("[^A-Za-z0-9_]+", "_")));
        try (FileOutputStream out = new FileOutputStream(png)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("step " + i + " [" + step + "] activity=" + top().getClass().getSimpleName() + " texts:" + texts + " -> " + png);
    }

    static void collect(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" [").append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
