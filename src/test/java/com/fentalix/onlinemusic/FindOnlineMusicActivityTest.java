/*
 * Drives the online music screen under Robolectric against a music server started for each test
 * over a temporary folder holding three copies of one bundled MP3. Setup points
 * MusicSysConfig.musicServer at that server, makes every shadow media player report 20000 ms, and
 * records each player created, so tests can check which URL a preview played and where a used
 * track's length came from. The tests move through the genre pages, preview, download, use and
 * delete tracks, and switch the shadow network to check the offline cases. Loading runs off the
 * main thread, so the helpers poll the view tree while advancing the main looper.
 */
package com.fentalix.onlinemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentalix.onlinemusic.resources.OnlineMusicManager;
import com.fentalix.onlinemusic.server.MusicServer;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.fentalix.onlinemusic.utils.Network;
import com.fentalix.onlinemusic.widgets.ConnectWifiDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/** The online music screen against the music server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FindOnlineMusicActivityTest {
    /**
     * Created fresh for each test; serve() puts the served tracks folder here, so no served files
     * carry over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MusicServer server;
    /**
     * Filled by the create listener set in serve(), with one entry per MediaPlayer the screen
     * makes; the preview check searches it for a started player with the expected source.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Bytes of the bundled asset; they are written under three names for the server and compared
     * by length with the downloaded file.
     */
    private byte[] mp3;

    @Before
    public void serve() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("music/casey_dont_you_fret.mp3")) {
            mp3 = new byte[in.available()];
            in.read(mp3);
        }
        File folder = tmp.newFolder("tracks");
        // Recommend lists these two in this order; Dance holds the third.
        Files.write(new File(folder, "5a95c3260b7a6a5814e62e55_Night Drive.mp3").toPath(), mp3);
        Files.write(new File(folder, "5a478b750b7a6a3f8bd51f35_Sunny Walk.mp3").toPath(), mp3);
        Files.write(new File(folder, "5a6334cd0b7a6a0f0d82e301_Disco.mp3").toPath(), mp3);
        server = MusicServer.start(folder, 0);
        // The screen fetches from this address; the offline test later changes it to one with
        // nothing cached.
        MusicSysConfig.musicServer = server.getAddress();
        // The player reports 20 s, the server 37 s: a track's length must come from the server.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        // Each MediaPlayer created after this is recorded in players, so the test finds the
        // preview player without any handle from the activity.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Runs after each test, including the offline one that has already stopped the server partway
     * through.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void genreListPreviewDownloadUseAndDelete() throws Exception {
        // setup() takes the activity through its lifecycle to resumed; loaded() then blocks until
        // the Recommend page shows its two rows.
        FindOnlineMusicActivity a = Robolectric.buildActivity(FindOnlineMusicActivity.class).setup().get();
        ViewPager genres = loaded(a);
        // Six genre tabs are expected from the server's list, and the count is read from the
        // TabLayout rather than the pager.
        assertEquals(6, ((TabLayout) a.findViewById(R.id.online_viewpager_tab)).getTabCount());
        RecyclerView recommend = genrePage(a, genres, 0);
        assertEquals("Sunny Walk", text(recommend, 0, R.id.tv_music_name));
        assertEquals("Night Drive", text(recommend, 1, R.id.tv_music_name));
        // Selecting page 2 makes the pager create that page, whose list then loads asynchronously;
        // the wait covers both a null page and a missing adapter, for which rows gives -1.
        genres.setCurrentItem(2);
        waitFor(() -> genrePage(a, genres, 2) != null && rows(genrePage(a, genres, 2)) == 1);
        assertEquals("Disco", text(genrePage(a, genres, 2), 0, R.id.tv_music_name));
        // Returning to page 0 and idling 300 ms lets the pager settle before its rows are tapped.
        genres.setCurrentItem(0);
        idle(300);

        // on mobile data the first tap warns; OK lets the preview stream from the server
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Set together with the mobile network info before the first tap, which the test expects
        // to open a dialog with an OK button.
        Network.isMobileEnableFlow = true;
        // First tap: the next line clicks btn_exit_ok on the latest dialog, so this tap has to
        // open one.
        row(genrePage(a, genres, 0), 0).findViewById(R.id.btn_item_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
        // The same button is tapped again after OK; only after this tap and the idle does the test
        // expect a started player on the preview URL.
        row(genrePage(a, genres, 0), 0).findViewById(R.id.btn_item_download).performClick();
        idle(300);
        // Sunny Walk is row 0, so the expected source is built from the name prefix of its served
        // file under /files/.
        DataSource preview = DataSource.toDataSource(server.getAddress() + "/files/5a478b750b7a6a3f8bd51f35.mp3");
        // Players are matched on both data source and STARTED state, so other players in the list
        // don't affect the result.
        assertTrue(players.stream().anyMatch(p -> preview.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED));

        // A different control from the preview button: this one starts the download to external
        // storage.
        row(genrePage(a, genres, 0), 0).findViewById(R.id.fl_music_download).performClick();
        // The download is expected under the app directory in onlineMusic, named by the track
        // title and not by the served file name.
        File downloaded = new File(Environment.getExternalStorageDirectory(), PlayerSettings.appDirName + "/onlineMusic/Sunny Walk.mp3");
        // Waits for both the full byte count and the done icon, so the file is complete and the
        // row has updated.
        waitFor(() -> downloaded.length() == mp3.length && row(genrePage(a, genres, 0), 0).findViewById(R.id.img_download_done).isShown());

        // Downloads tab lists it; use hands it back with the server's length
        a.findViewById(R.id.fl_download).performClick();
        idle(300);
        RecyclerView downloads = downloadList(a);
        assertEquals("Sunny Walk", text(downloads, 0, R.id.txt_music_name));
        // The row is tapped and the looper idled before music_use is clicked; the delete steps
        // below follow the same order.
        row(downloads, 0).findViewById(R.id.item_layout).performClick();
        idle(100);
        row(downloads, 0).findViewById(R.id.music_use).performClick();
        // Result code 1 is checked first; musicRes is a static field, read directly once the
        // activity has set its result.
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals(downloaded.getPath(), FindOnlineMusicActivity.musicRes.getMusicNativePath());
        // Compared with MusicServer.durationMillis of the downloaded file, so the 20000 ms the
        // shadow player reports would fail here.
        assertEquals(MusicServer.durationMillis(downloaded), FindOnlineMusicActivity.musicRes.getEndTime());

        // a new screen still lists it; delete removes the file after the confirmation
        FindOnlineMusicActivity b = Robolectric.buildActivity(FindOnlineMusicActivity.class).setup().get();
        b.findViewById(R.id.fl_download).performClick();
        idle(300);
        row(downloadList(b), 0).findViewById(R.id.item_layout).performClick();
        idle(100);
        row(downloadList(b), 0).findViewById(R.id.download_music_del).performClick();
        // OK on the confirmation dialog carries out the delete; the looper is idled before the
        // checks below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
        idle(100);
        assertFalse(downloaded.exists());
        // Both the adapter count and the empty-state view are checked, so a list that only hides
        // the row would fail.
        assertEquals(0, downloadList(b).getAdapter().getItemCount());
        assertTrue(((View) downloadList(b).getParent()).findViewById(R.id.no_music).isShown());
    }

    @Test
    public void offlineShowsNoInternetAndConnectDialog() throws Exception {
        FindOnlineMusicActivity a = Robolectric.buildActivity(FindOnlineMusicActivity.class).setup().get();
        ViewPager genres = loaded(a);
        // The first screen loads while the server is still running, which gives the second screen
        // a list to read back offline.
        a.finish();

        // device offline, server gone: the list comes from the cache, a tap asks to connect
        server.stop();
        // A null active network makes the device look offline to any code that asks
        // ConnectivityManager.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        FindOnlineMusicActivity b = Robolectric.buildActivity(FindOnlineMusicActivity.class).setup().get();
        ViewPager cached = loaded(b);
        row(genrePage(b, cached, 0), 0).findViewById(R.id.btn_item_download).performClick();
        // The tap must open a ConnectWifiDialog, not some other dialog, and it must be showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectWifiDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // nothing cached for this address: the no-internet notice shows
        MusicSysConfig.musicServer = "http://127.0.0.1:1";
        // The device is still offline from above; with the new address the screen has no cached
        // list to fall back on.
        FindOnlineMusicActivity c = Robolectric.buildActivity(FindOnlineMusicActivity.class).setup().get();
        // Only the no-internet notice is polled; zero tabs then shows that no genre list was
        // built.
        waitFor(() -> c.findViewById(R.id.txt_online_on_internet).isShown());
        assertEquals(0, ((TabLayout) c.findViewById(R.id.online_viewpager_tab)).getTabCount());
    }

    /**
     * Two bad files sit in the downloads folder: a text file whose metadata read throws, and a
     * three-byte MP3 with no duration.
     */
    @Test
    public void unreadableFilesInDownloadsFolderAreLeftOut() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), PlayerSettings.appDirName + "/onlineMusic");
        folder.mkdirs();
        File notAudio = new File(folder, "notes.txt");
        Files.write(notAudio.toPath(), "not audio".getBytes());
        // the platform refuses a file it can't read, and gives no duration for one it can't parse
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(notAudio.getPath()), new IllegalArgumentException());
        // No metadata is registered for this path, so the shadow retriever gives it no duration.
        Files.write(new File(folder, "partial.mp3").toPath(), new byte[] {1, 2, 3});
        // Runs after the files exist and before the activity is built, so the new manager scans
        // them.
        rescanDownloads();
        FindOnlineMusicActivity a = Robolectric.buildActivity(FindOnlineMusicActivity.class).setup().get();
        a.findViewById(R.id.fl_download).performClick();
        idle(300);
        // Neither bad file may appear, so the list must be empty rather than show a row with no
        // length.
        assertEquals(0, downloadList(a).getAdapter().getItemCount());
    }

    @Test
    public void deletingATrackWhoseFileIsGoneRemovesIt() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), PlayerSettings.appDirName + "/onlineMusic");
        folder.mkdirs();
        File track = new File(folder, "Gone.mp3");
        Files.write(track.toPath(), mp3);
        // Registering a duration lets this file pass the scan, unlike partial.mp3 in the test
        // above.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(track.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "37000");
        rescanDownloads();
        FindOnlineMusicActivity a = Robolectric.buildActivity(FindOnlineMusicActivity.class).setup().get();
        a.findViewById(R.id.fl_download).performClick();
        idle(300);
        RecyclerView downloads = downloadList(a);
        row(downloads, 0).findViewById(R.id.item_layout).performClick();
        idle(100);
        row(downloads, 0).findViewById(R.id.download_music_del).performClick();
        // The file is removed between the delete tap and OK; assertTrue also proves it existed up
        // to this point.
        assertTrue(track.delete());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
        idle(100);
        // The row must go even though no file is left to delete, and the confirmation dialog must
        // close.
        assertEquals(0, downloads.getAdapter().getItemCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** OnlineMusicManager scans the folder once per process; a new scan needs a new instance. */
    private static void rescanDownloads() throws Exception {
        // Nulls the static field named manager by reflection, so the next access builds a new
        // instance that scans again; tests that write files call this before starting an activity.
        Field manager = OnlineMusicManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Waits until the Recommend page lists the two tracks. */
    private static ViewPager loaded(FindOnlineMusicActivity a) throws Exception {
        // Returns the pager only after its adapter, the page-0 fragment and exactly two rows all
        // exist, polling through waitFor.
        ViewPager genres = a.findViewById(R.id.online_viewpager);
        waitFor(() -> genres.getAdapter() != null && genrePage(a, genres, 0) != null && rows(genrePage(a, genres, 0)) == 2);
        return genres;
    }

    /**
     * Takes the last OnlineMusicFragment among the activity's fragments and finds its page by the
     * android:switcher:<pagerId>:<index> tag format FragmentPagerAdapter uses. Returns null while
     * the page or its view isn't created yet, which callers poll through.
     */
    private static RecyclerView genrePage(FindOnlineMusicActivity a, ViewPager genres, int i) {
        Fragment online = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof OnlineMusicFragment) online = f;
        }
        Fragment page = online.getChildFragmentManager().findFragmentByTag("android:switcher:" + genres.getId() + ":" + i);
        return page == null || page.getView() == null ? null : (RecyclerView) page.getView().findViewById(R.id.online_recycler);
    }

    /**
     * Returns the list of the first DownloadMusicFragment; throws AssertionError if the Downloads
     * tab was never created.
     */
    private static RecyclerView downloadList(FindOnlineMusicActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadMusicFragment) return (RecyclerView) f.getView().findViewById(R.id.recycler_view);
        }
        throw new AssertionError("no Downloads tab");
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Gives -1 while there is no adapter, so a wait for a count of 2 or 1 keeps polling instead of
     * throwing.
     */
    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * Only rows that are laid out have a view holder, so callers idle the looper before asking.
     */
    private static View row(RecyclerView list, int pos) {
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(RecyclerView list, int pos, int id) {
        return ((TextView) row(list, pos).findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by ms, running each task that falls due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper while OkHttp and xUtils work on their own threads. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds, each advancing the looper 50 ms and then sleeping 50 ms of real time
        // for the background threads: about 10 s of looper time and at least 10 s of wall time
        // before it fails with timed out.
        for (int i = 0; i < 200; i++) {
            idle(50);
            if (done.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
