package com.elrizo.DeepikaPadukoneSongs;

import static com.elrizo.DeepikaPadukoneSongs.AndroidHost.app;
import static com.elrizo.DeepikaPadukoneSongs.AndroidHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The ten player pages, opened as Android opens them, against the stand-in song host.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerPagesTest {

    /**
     * Address of the first track on every page, as the listing test asserts; startSongHost answers
     * it with stubs/songs/tone-a.wav.
     */
    private static final String SONG = "http://localhost:8000/tone-a.wav";

    /**
     * Null when startSongHost found port 8000 already bound; tearDown then has no server to stop.
     */
    private HttpServer songHost;
    /**
     * Every controller that open built during the current test. JUnit makes a new instance per
     * test, so the list starts empty each time.
     */
    private final List<ActivityController<? extends AudioplayerActivity>> opened = new ArrayList<>();

    @SuppressWarnings("unchecked")
    static Class<? extends AudioplayerActivity> page(String key) throws ClassNotFoundException {
        // Appends the key to a fixed class-name prefix; an unknown key throws
        // ClassNotFoundException. The cast is unchecked, so a class that is not an
        // AudioplayerActivity fails only where it is used.
        return (Class<? extends AudioplayerActivity>) Class.forName("com.elrizo.DeepikaPadukoneSongs.Audioplayer_" + key);
    }

    /** Serves stubs/songs on the address the pages' arrays name, unless the stand-in host already runs there. */
    static HttpServer startSongHost() throws IOException {
        try {
            // A backlog of 0 lets the system pick its default; a busy port raises BindException,
            // handled below.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
            server.createContext("/", exchange -> {
                // The request path is resolved under stubs/songs relative to the working
                // directory, so /tone-a.wav maps to stubs/songs/tone-a.wav.
                File file = new File("stubs/songs", exchange.getRequestURI().getPath());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.getResponseHeaders().add("Content-Type", "audio/wav");
                // A length of -1 tells HttpExchange there is no body: an existing file gets 200
                // with its exact length, and an absent one gets 404 with an empty body.
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
                // Closing the response stream completes the exchange, even when zero bytes were
                // written.
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            return server;
        }
        catch (BindException e) {
            // Null means "already running": the tests then run against whatever server holds the
            // port.
            return null;
        }
    }

    /** Starts each page as a new process would find it: no playlist in memory, an empty cache. */
    static void freshApp() throws Exception {
        for (String key : PlaylistManagersTest.PAGES) {
            // Each page class is instantiated directly, outside the activity lifecycle, only to
            // call setCurrentPlaylist(null), so the next open has no playlist in memory.
            page(key).getDeclaredConstructor().newInstance().setCurrentPlaylist(null);
        }
        AudioCacheService.putCache(AudioplayerActivity.CACHE_FILE, null);
        // listFiles returns null when the directory does not exist, which the loop below replaces
        // with an empty array.
        File[] downloads = new File(AudioCacheMap.EMPTY.getDirectory()).listFiles();
        for (File file : downloads != null ? downloads : new File[0]) {
            file.delete();
        }
        // Every data source reports a duration of 1000 ms and a preparation delay of 0, so the
        // shadow player accepts any path and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AndroidHost.service(AudioCacheService.class);
        AndroidHost.service(AudioService.class);
    }

    @Before
    public void setUp() throws Exception {
        // The server starts before freshApp, so it is already listening when the services are
        // obtained.
        songHost = startSongHost();
        freshApp();
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends AudioplayerActivity> controller : opened) {
            // Runs the lifecycle in Android's order; calling destroy on a page that was never
            // paused or stopped would skip those steps.
            controller.pause().stop().destroy();
        }
        // Reset only after all pages are destroyed, so none of them is still bound to a service.
        AndroidHost.reset();
        if (songHost != null) {
            // A delay of 0 stops the server without waiting for open exchanges.
            songHost.stop(0);
        }
    }

    private AudioplayerActivity open(Class<? extends AudioplayerActivity> type) {
        // setup() drives create, start, resume and visible, so the list view is laid out before
        // the caller taps it.
        ActivityController<? extends AudioplayerActivity> controller = Robolectric.buildActivity(type).setup();
        opened.add(controller);
        AudioplayerActivity page = controller.get();
        // Every test indexes positions 0 to 2, so the wait requires exactly three items, plus a
        // bound cache service for the download checks.
        waitFor(type.getSimpleName() + " playlist", () -> page.items.size() == 3 && page.cacheService != null);
        return page;
    }

    private static void tap(AudioplayerActivity page, int position) {
        ListView list = page.findViewById(R.id.tracks);
        // getChildAt counts from the first visible row; all three rows are on screen, so the child
        // index equals the list position.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static AlertDialog details(AudioplayerActivity page, int position) {
        // Clearing the dialog record keeps a dialog from an earlier call from passing the wait
        // below.
        ShadowDialog.reset();
        ListView list = page.findViewById(R.id.tracks);
        // Calls the long-click listener directly instead of simulating a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        // ProgressDialog extends AlertDialog, so it is excluded; this waits for the showing
        // details dialog and not for a progress dialog that may appear first.
        waitFor("details dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void download(AudioplayerActivity page, String url) {
        // download returns true when the request is accepted; the copy arrives asynchronously,
        // hence the poll on contains.
        assertTrue(page.cacheService.download(url));
        waitFor("download of " + url, () -> page.cacheService.contains(url));
    }

    private static boolean playing(String path) {
        MediaPlayer player = AndroidHost.service(AudioService.class).player;
        // Playing means three things: a player exists, its data source equals one built from the
        // path, and it is in STARTED state. Before any playback the player is null, which gives
        // false.
        return player != null && DataSource.toDataSource(path).equals(shadowOf(player).getDataSource())
                && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }

    @Test
    public void eachPageListsItsPlaylistExpandedFirstThenLoadedFromItsFile() throws Exception {
        for (String key : PlaylistManagersTest.PAGES) {
            AudioplayerActivity page = open(page(key));
            // The expected title comes from the string resource audioplayer_<key>_title.
            assertEquals(page.getString(page.getResources().getIdentifier("audioplayer_" + key + "_title", "string", app().getPackageName())), page.getTitle().toString());
            ListView list = page.findViewById(R.id.tracks);
            assertEquals(3, list.getAdapter().getCount());
            assertEquals(SONG, page.items.get(0).path);
            // Reopening only loads from the file if it has already been written, so the test waits
            // for the save first.
            waitFor("saved playlist", () -> app().getFileStreamPath(page.playlistFile()).exists());

            page.setCurrentPlaylist(null);
            AudioplayerActivity reopened = open(page(key));
            assertEquals(PlaylistStatus.FRESH, managerStatus(key));
            assertEquals(3, ((ListView) reopened.findViewById(R.id.tracks)).getAdapter().getCount());
        }
    }

    /**
     * Invokes the first declared method that returns PlaylistStatus, as a static call taking the
     * application. Declared-method order is unspecified, so this depends on there being a single
     * such method; if there is none, an AssertionError is thrown.
     */
    private static PlaylistStatus managerStatus(String key) throws Exception {
        for (Method method : Class.forName("com.elrizo.DeepikaPadukoneSongs.Audioplayer_" + key + "_PlaylistManager").getDeclaredMethods()) {
            if (method.getReturnType() == PlaylistStatus.class) {
                method.setAccessible(true);
                return (PlaylistStatus) method.invoke(null, (ContextWrapper) app());
            }
        }
        throw new AssertionError();
    }

    @Test
    public void aTappedTrackPlaysThroughAudioServiceFromItsDownloadedCopyWhenThereIsOne() throws Exception {
        for (String key : PlaylistManagersTest.PAGES) {
            AudioplayerActivity page = open(page(key));
            tap(page, 1);
            waitFor(key + " playing", () -> playing(page.items.get(1).path));
        }
        AudioplayerActivity page = open(page(PlaylistManagersTest.PAGES[0]));
        download(page, SONG);
        tap(page, 0);
        waitFor("playing the downloaded copy", () -> playing(page.cacheService.getPath(SONG)));

        // Firing the completion listener stands for the track reaching its end.
        shadowOf(AndroidHost.service(AudioService.class).player).invokeCompletionListener();
        waitFor("the next track", () -> playing(page.items.get(1).path));
    }

    @Test
    public void detailsOfADownloadedTrackShowItsTag() throws Exception {
        for (String key : PlaylistManagersTest.PAGES) {
            AudioplayerActivity page = open(page(key));
            details(page, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(key + " download", () -> page.cacheService.contains(SONG));
            String shown = String.valueOf(shadowOf(details(page, 0)).getMessage());
            assertTrue(key + ": " + shown, shown.contains("Placeholder Artist\nPlaceholder Album"));
            assertTrue(key + ": " + shown, shown.startsWith(page.items.get(0).title) && shown.endsWith(SONG));
            page.removeDialog(2);
        }
    }

    @Test
    public void aTrackWithNoLocalFileShowsTitleAndAddressOnly() throws Exception {
        for (String key : PlaylistManagersTest.PAGES) {
            AudioplayerActivity page = open(page(key));
            AudioItem item = page.items.get(2);
            assertEquals(item.title + "\n" + item.path, String.valueOf(shadowOf(details(page, 2)).getMessage()));
            page.removeDialog(2);
        }
    }

    @Test
    public void aFailedTagReadShowsTheToast() throws Exception {
        for (String key : PlaylistManagersTest.PAGES) {
            AudioplayerActivity page = open(page(key));
            download(page, SONG);
            File copy = new File(page.cacheService.getPath(SONG));
            assertTrue(copy.delete() && copy.mkdir());
            ShadowToast.reset();
            ListView list = page.findViewById(R.id.tracks);
            // A null view is passed because the listener is expected to use only the position.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            waitFor(key + " toast", () -> page.getString(R.string.unable_to_get_track_info).equals(ShadowToast.getTextOfLatestToast()));
            // Removes the directory and sets the cache flag for SONG to false, so the next page
            // starts without a local copy.
            assertTrue(copy.delete());
            page.cacheService.updateFlag(SONG, false);
        }
    }

    @Test
    public void detailsButtonsDownloadAndDeleteTheTrack() throws Exception {
        for (String key : PlaylistManagersTest.PAGES) {
            AudioplayerActivity page = open(page(key));
            AlertDialog dialog = details(page, 0);
            assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
            assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(key + " download", () -> page.cacheService.contains(SONG));
            File copy = new File(page.cacheService.getPath(SONG));
            assertTrue(copy.exists());

            dialog = details(page, 0);
            assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
            assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor(key + " delete", () -> !copy.exists() && !page.cacheService.contains(SONG));
            page.removeDialog(2);
        }
    }

    @Test
    public void aFailedLookupShowsItsMessage() throws Exception {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (String key : PlaylistManagersTest.PAGES) {
            AudioplayerActivity page = open(page(key));
            ShadowToast.reset();
            tap(page, 0);
            waitFor(key + " lookup message", () -> page.getString(R.string.lookup_no_connection, SONG).equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
