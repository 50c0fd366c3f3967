/*
 * Drives the whole app through a scripted session in Robolectric. start sets up a fake external
 * storage from -Dinput, starts a music server when -Dmusic is given, registers the media provider
 * and launches the launcher activity. It then runs each ";"-separated step of -Dsteps, after a
 * leading wait:500, settles 300 ms and writes a report. Activities live on a stack of controllers,
 * each paired with the request code that started it. settle launches requests aimed at the app's
 * own package, logs other requests for a later pick, and pops finished activities, handing their
 * results back. find searches the showing dialog before the top activity.
 */
package videoeditor.vlogeditor.youtubevlog.vlogstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;
import com.fentalix.onlinemusic.server.MusicServer;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import mobi.alriro.ffplayerlib.thumbnail.ShadowFFmpegRetriever;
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
 * Not a test: the start command (README, "Start the app"). Starts the app from its launcher in Robolectric on a phone-sized
 * screen, replays the steps of -Dsteps, and after each prints the activity and the texts on screen and saves a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowFFmpegRetriever.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Controllers in launch order, the last being the top activity; requestCodes holds the code
     * for the same index, with -1 when no result is wanted.
     */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final List<Integer> requestCodes = new ArrayList<>();
    /**
     * Root of the fake external storage; pick resolves file names against it.
     */
    File external;
    /**
     * Last request aimed at another package, answered by pick; it stays null until such a request
     * is seen, so an earlier pick throws NullPointerException.
     */
    IntentForResult asked;

    @Test
    public void start() throws Exception {
        ShadowFFmpegRetriever.initNativeBuffers();
        external = new File(System.getProperty("external", "target/external")).getAbsoluteFile();
        File shots = new File(System.getProperty("shots", "target/screens"));
        external.mkdirs(); shots.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        String input = System.getProperty("input", ""), music = System.getProperty("music", "");
        // Copies the top-level entries of the input directory, replacing same-named files; a path
        // that is not a readable directory makes listFiles return null, and the loop throws.
        for (File f : input.isEmpty() ? new File[0] : new File(input).listFiles()) Files.copy(f.toPath(), new File(external, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (!music.isEmpty()) MusicSysConfig.musicServer = MusicServer.start(new File(music), 0).getAddress();
        // Every source the shadow media player opens reports a 30000 ms duration with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // The device's media database (stand-in in stubs/) over the external storage.
        Robolectric.setupContentProvider(com.android.providers.media.MediaProvider.class, "media");
        Context app = RuntimeEnvironment.getApplication();
        // The launcher gets -1, so it expects no result, and settle never pops the bottom entry of
        // the stack.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        // The split with limit 3 keeps later colons in the last part: "row:list:2:play" gives s[2]
        // = "2:play". Empty steps from doubled or trailing ";" are skipped, but the index still
        // counts them.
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
                // row:LIST:POS[:ID] clicks the item at adapter position POS, or the view ID inside
                // it; a position with no bound holder throws NullPointerException.
                View item = ((RecyclerView) find(s[1])).findViewHolderForAdapterPosition(Integer.parseInt(s[2].split(":")[0])).itemView;
                (s[2].contains(":") ? item.findViewById(id(s[2].split(":")[1])) : item).performClick();
                break;
            case "type": ((EditText) find(s[1])).setText(s[2]); break;
            // A showing dialog gets the back press before the activity does.
            case "back": if (dialog() != null) dialog().onBackPressed(); else top().onBackPressed(); break;
            case "wait": settle(Long.parseLong(s[1])); break;
            case "drag": // drag:ID:x1,y1,x2,y2[,MS], fractions of the view, sent through its window as a finger does
                View view = find(s[1]);
                int[] at = new int[2];
                view.getLocationInWindow(at);
                // The appended ",300" sets the duration when only four numbers are given; with
                // five, the extra sixth entry is ignored.
                String[] a = (s[2] + ",300").split(",");
                float[] p = new float[4];
                // Even k are x values (window offset at[0], view width), odd k are y: a view at y
                // 100 and 200 px tall with fraction 0.5 gives 100 + 0.5 × 200 = 200.
                for (int k = 0; k < 4; k++) p[k] = at[k % 2] + Float.parseFloat(a[k]) * (k % 2 == 0 ? view.getWidth() : view.getHeight());
                long ms = Long.parseLong(a[4]), down = SystemClock.uptimeMillis();
                // Twelve events: DOWN at k = 0, MOVEs at 1 to 10, and UP at 11, which repeats the
                // end point because f stops at 1. Each pause calls settle(ms / 10), which lasts at
                // least 50 ms, so the default 300 ms becomes 11 × 50 = 550 ms.
                for (int k = 0; k <= 11; k++) {
                    if (k > 0 && ms > 0) settle(ms / 10);
                    float f = Math.min(k, 10) / 10f;
                    view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), k == 0 ? MotionEvent.ACTION_DOWN
                            : k == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, p[0] + (p[2] - p[0]) * f, p[1] + (p[3] - p[1]) * f, 0));
                }
                break;
            case "pick": // answers the last request made to another app (a picker) with that file of the external storage
                // pick:FILE answers that request with RESULT_OK and a file URI for FILE under the
                // external root.
                shadowOf(top()).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(external, s[1])))); break;
            case "start":
                // start:CLASS[:k=v,...] launches CLASS, and a leading "." prefixes the app's
                // package; values written "int:N" go in as ints, the rest as strings, and a pair
                // without "=" throws.
                Intent intent = new Intent().setClassName(top(), s[1].startsWith(".") ? top().getPackageName() + s[1] : s[1]);
                for (String kv : s.length > 2 ? s[2].split(",") : new String[0]) {
                    String k = kv.split("=")[0], v = kv.split("=", 2)[1];
                    if (v.startsWith("int:")) intent.putExtra(k, Integer.parseInt(v.substring(4))); else intent.putExtra(k, v);
                }
                launch(intent, -1);
                break;
            default: throw new IllegalArgumentException("unknown step " + s[0]);
        }
    }

    Activity top() { return stack.get(stack.size() - 1).get(); }
    static Dialog dialog() { Dialog d = ShadowDialog.getLatestDialog(); return d != null && d.isShowing() ? d : null; }
    /**
     * Resolves an id name in the top activity's package; an unknown name gives 0, which then
     * matches no view.
     */
    int id(String idName) { return top().getResources().getIdentifier(idName, "id", top().getPackageName()); }

    View find(String idName) {
        // The dialog is searched first because it is drawn over the activity.
        View v = dialog() != null ? shown(dialog().getWindow().getDecorView(), id(idName)) : null;
        v = v != null ? v : shown(top().getWindow().getDecorView(), id(idName));
        return Objects.requireNonNull(v, "no view " + idName + " on " + top().getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    void launch(Intent intent, int requestCode) throws Exception {
        // Only create() runs here; whether the activity goes on to start and resume is decided on
        // the next line.
        ActivityController<? extends Activity> created = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).create();
        // as on a phone, one that finishes in onCreate is not started; settle() closes it
        stack.add(created.get().isFinishing() ? created : created.start().postCreate(null).resume().visible());
        // Kept in step with stack so that both lists always have the same size.
        requestCodes.add(requestCode);
    }

    /** Lets the app run for ms (real and looper time), following the activities it starts and finishes. */
    void settle(long ms) throws Exception {
        // Rounds of 50 ms from t = 0 to ms inclusive: settle(300) runs 7 rounds, 350 ms, and
        // settle(0) still runs one. The real sleep lets background threads progress; idleFor
        // advances the main looper by the same amount.
        for (long t = 0; t <= ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Requests for the app's own package are launched onto the stack with their request
            // code; the rest are printed and kept in asked.
            for (IntentForResult next; (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent() != null && next.intent.getComponent().getPackageName().equals(top().getPackageName())) launch(next.intent, next.requestCode);
                else System.out.println("intent sent: " + (asked = next).intent + " " + next.intent.getExtras());
            }
            // Pops finished activities but never the bottom one. A resumed activity is paused and
            // stopped before it is destroyed. A code of 0 or more delivers its result to the
            // activity below, which is then restarted and resumed; the loop repeats if that one is
            // finishing too.
            while (stack.size() > 1 && top().isFinishing()) {
                Activity done = top();
                int code = requestCodes.remove(requestCodes.size() - 1);
                ActivityController<? extends Activity> closed = stack.remove(stack.size() - 1);
                (done.isResumed() ? closed.pause().stop() : closed).destroy();
                if (code >= 0) shadowOf(top()).callOnActivityResult(code, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                stack.get(stack.size() - 1).restart().start().resume();
            }
        }
    }

    /**
     * Draws the top activity into a bitmap of its size, centres any showing dialog over it and
     * gathers the visible texts. It saves a PNG named by the index and the step, with each run of
     * other characters turned into "_": step 3 "tap:ok" becomes 03-tap_ok.png.
     */
    void report(int i, String step, File shots) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        StringBuilder texts = new StringBuilder();
        root.draw(canvas);
        collect(root, texts);
        if (dialog() != null) {
            View dv = dialog().getWindow().getDecorView();
            // The dialog's decor view has its own origin, so it is shifted to the centre of the
            // activity's bitmap before drawing.
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            collect(dv, texts.append(" || dialog:"));
        }
        File png = new File(shots, String.format("%02d-%s.png", i, step.replaceAll("[^A-Za-z0-9_]+", "_")));
        try (FileOutputStream out = new FileOutputStream(png)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("step " + i + " [" + step + "] activity=" + top().getClass().getSimpleName() + " texts:" + texts + " -> " + png);
    }

    /** The topmost view with that id that is on screen (children and later siblings are drawn over the others). */
    static View shown(View v, int id) {
        View found = null;
        // Children are searched from last to first and depth first, so the first match found is
        // the one drawn on top.
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; found == null && i >= 0; i--) found = shown(((ViewGroup) v).getChildAt(i), id);
        // v is returned only when no descendant matched, its id matches, it is shown and part of
        // it is visible on screen.
        return found != null || v.getId() != id || !v.isShown() || !v.getGlobalVisibleRect(new Rect()) ? found : v;
    }

    static void collect(View v, StringBuilder out) {
        // Hidden subtrees are skipped; the texts of shown views are appended in drawing order.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" [").append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
