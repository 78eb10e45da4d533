/*
 * Robolectric tests of AudioCacheService's downloads, cancel, delete, index saving, loading,
 * switching and merging, and its error cases. A local HttpServer declares SONG's length for every
 * path and sends the first half at once; a path ending in slow.mp3 holds the second half until
 * slowRelease is counted down, which lets tests watch progress or cancel mid-download, while
 * missing.mp3 answers 404 and .html paths are typed text/html. Tests start actions through
 * AndroidHost or call the service directly, then poll with waitFor and check broadcasts, cache
 * entries, files and saved index files.
 */
package com.elrizo.DeepikaPadukoneSongs;

import static com.elrizo.DeepikaPadukoneSongs.AndroidHost.app;
import static com.elrizo.DeepikaPadukoneSongs.AndroidHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * Prefix of the service's action and broadcast names: CACHE + "action." + name and CACHE +
     * "broadcast." + name.
     */
    static final String CACHE = "com.elrizo.DeepikaPadukoneSongs.AudioCache.";
    static final String EXTRA = "com.elrizo.DeepikaPadukoneSongs.extra.";
    static final byte[] SONG = new byte[100000];

    private HttpServer server;
    /**
     * One latch per test; tearDown counts it down so no slow response stays blocked after the
     * test.
     */
    private final CountDownLatch slowRelease = new CountDownLatch(1);
    private final List<Intent> broadcasts = new ArrayList<>();
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; url reads it back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            exchange.getResponseHeaders().add("Content-Type", path.endsWith(".html") ? "text/html" : "audio/mpeg");
            exchange.sendResponseHeaders(path.endsWith("missing.mp3") ? 404 : 200, SONG.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // The first half is sent and flushed before any wait, so a slow download always
                // reaches at least half its length.
                out.write(SONG, 0, SONG.length / 2);
                out.flush();
                if (path.endsWith("slow.mp3")) {
                    slowRelease.await();
                }
                out.write(SONG, SONG.length / 2, SONG.length / 2);
            }
            catch (InterruptedException | java.io.IOException e) {
                // the client went away
            }
        });
        server.start();
        // (byte) i wraps every 256, for example 300 gives 44, so the content varies and a
        // truncated or misplaced half fails the byte comparisons.
        for (int i = 0; i < SONG.length; i++) {
            SONG[i] = (byte) i;
        }
        // Registered before the service is created so none of its broadcasts are missed.
        AndroidHost.record(broadcasts, CACHE, "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "SAVED", "LOADED", "ERROR", "DOWNLOADING");
        service = AndroidHost.service(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        // Released first so a download still held by the server can end before reset runs the
        // services down.
        slowRelease.countDown();
        AndroidHost.reset();
        server.stop(0);
    }

    private String url(String name) {
        // The nanoTime query makes each url a key no earlier test has used, while the path still
        // selects the server's behaviour.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name + "?t=" + System.nanoTime();
    }

    private static Intent action(String name) {
        return new Intent(CACHE + "action." + name, null, app(), AudioCacheService.class);
    }

    private void send(Intent intent) {
        // Under Robolectric startService only records the intent; AndroidHost.run delivers it to
        // the service.
        app().startService(intent);
        AndroidHost.run();
    }

    private boolean received(String name) {
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(CACHE + "broadcast." + name)) {
                return true;
            }
        }
        return false;
    }

    private void download(String url) {
        send(action("DOWNLOAD").putExtra(EXTRA + "FROM_URI", url));
        waitFor("download of " + url, () -> service.contains(url));
    }

    @Test
    public void downloadStoresTheFileShowsProgressAndAutoplays() throws Exception {
        String url = url("slow.mp3");
        PendingIntent play = PendingIntent.getBroadcast(app(), 0, new Intent("test.PLAY"), PendingIntent.FLAG_IMMUTABLE);
        // With AUTOPLAY the finished download is expected to send the given PendingIntent, checked
        // by looking for a test.PLAY broadcast.
        send(action("DOWNLOAD").putExtra(EXTRA + "FROM_URI", url).putExtra(EXTRA + "AUTOPLAY", true).putExtra(EXTRA + "AUTOPLAY_INTENT", play));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("progress", () -> {
            Notification shown = shadowOf(notifications).getNotification(R.id.audio_download_notification);
            // The maximum equals SONG.length because the server declares 100000 bytes, and at
            // least 50000 arrive before the server blocks.
            return shown != null && shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX) == SONG.length
                    && shown.extras.getInt(Notification.EXTRA_PROGRESS) >= SONG.length / 2;
        });
        slowRelease.countDown();
        waitFor("download", () -> service.contains(url));

        File file = new File(service.getPath(url));
        assertEquals(new File(service.getCacheDirectory()), file.getParentFile());
        assertArrayEquals(SONG, Files.readAllBytes(file.toPath()));
        assertEquals(CacheItem.Status.DOWNLOADED, service.getItem(url).status);
        assertTrue(received("DOWNLOADED"));
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "test.PLAY".equals(i.getAction())));

        // Without OVERWRITE, a repeat request for a stored url only answers ALREADY_IN_CACHE.
        send(action("DOWNLOAD").putExtra(EXTRA + "FROM_URI", url));
        assertTrue(received("ALREADY_IN_CACHE"));

        // Cuts the file to one byte so only a fresh download can bring back the full content.
        Files.write(file.toPath(), new byte[] {1});
        broadcasts.clear();
        send(action("DOWNLOAD").putExtra(EXTRA + "FROM_URI", url).putExtra(EXTRA + "OVERWRITE", true));
        waitFor("overwrite", () -> received("DOWNLOADED"));
        assertArrayEquals(SONG, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cancelStopsARunningDownload() {
        String url = url("slow.mp3");
        // download returns true here with a network, and false at the end of
        // failuresEndInErrorBroadcasts with none.
        assertTrue(service.download(url));
        AndroidHost.run();
        waitFor("download start", () -> service.getItem(url).status == CacheItem.Status.DOWNLOADING);
        // Cancelled while the server holds the second half; the latch is released only afterwards
        // so the handler can end.
        service.cancelDownload(url);
        AndroidHost.run();
        slowRelease.countDown();
        waitFor("cancel", () -> service.getItem(url).status == CacheItem.Status.CANCELLED);
        assertFalse(service.contains(url));
        assertFalse(new File(service.getPath(url)).exists());
    }

    @Test
    public void deleteRemovesTheFileAndAllowsANewDownload() {
        String url = url("song.mp3");
        download(url);
        File file = new File(service.getPath(url));

        send(action("DELETE").putExtra(EXTRA + "FROM_URI", url));
        waitFor("delete", () -> received("DELETED"));
        assertFalse(file.exists());
        assertFalse(service.contains(url));

        download(url);
        assertTrue(file.exists());
    }

    @Test
    public void saveAndLoadTheIndexOnlyIfChanged() throws Exception {
        String name = "save-" + System.nanoTime();
        String url = url("song.mp3");
        service.switchCache(name);
        download(url);

        // The download changed the index, so this ONLY_IF_CHANGED save writes it and broadcasts
        // SAVED.
        send(action("SAVE_CACHE").putExtra(EXTRA + "ONLY_IF_CHANGED", true));
        waitFor("save", () -> received("SAVED"));
        assertTrue(AudioCacheLoader.readFile(app(), name).contains(url));

        broadcasts.clear();
        send(action("SAVE_CACHE").putExtra(EXTRA + "ONLY_IF_CHANGED", true));
        // finish is used instead of waitFor because the check is for a broadcast that must not
        // come; it first drains the IntentService queues.
        AndroidHost.finish();
        assertFalse(received("SAVED"));

        // Stores null under the name before LOAD_CACHE, so the url found afterwards comes through
        // the load.
        AudioCacheService.putCache(name, null);
        send(action("LOAD_CACHE"));
        waitFor("load", () -> received("LOADED"));
        assertTrue(service.contains(url));
    }

    @Test
    public void switchSavesTheOldCacheAndMergeTakesAnOlderOne() throws Exception {
        String first = "first-" + System.nanoTime();
        String url = url("song.mp3");
        service.switchCache(first);
        download(url);

        // Switching writes the first cache's index to its file, as checked below, and the new
        // cache does not hold the url.
        service.switchCache("second-" + System.nanoTime());
        AndroidHost.finish();
        assertFalse(service.contains(url));
        assertTrue(AudioCacheLoader.readFile(app(), first).contains(url));

        AudioCacheService.putCache(first, null);
        service.mergeFromCache(first);
        waitFor("merge", () -> service.contains(url));
        // The merged cache's file is deleted once its entries are taken.
        waitFor("merged file deleted", () -> !app().getFileStreamPath(first).exists());
    }

    @Test
    public void downloadFinishedAfterASwitchIsWrittenToItsOwnCache() {
        String first = "origin-" + System.nanoTime();
        String url = url("song.mp3");
        service.switchCache(first);
        assertTrue(service.download(url));
        // Switches while the download is still running; the finished download must land in the
        // first cache's file, not the current one.
        service.switchCache("other-" + System.nanoTime());

        waitFor("updater", () -> {
            try {
                return AudioCacheLoader.readFile(app(), first).contains(url);
            }
            catch (java.io.IOException e) {
                return false;
            }
        });
        assertFalse(service.contains(url));
    }

    @Test
    public void failuresEndInErrorBroadcasts() {
        String unreachable = "http://127.0.0.1:1/none.mp3";
        assertTrue(service.download(unreachable));
        waitFor("unreachable", () -> service.getItem(unreachable).status == CacheItem.Status.ERROR);
        assertTrue(received("ERROR"));

        String page = url("page.html");
        broadcasts.clear();
        // The server types .html as text/html; the service refuses it and keeps no file.
        assertTrue(service.download(page));
        waitFor("refused type", () -> service.getItem(page).status == CacheItem.Status.ERROR);
        assertTrue(received("ERROR"));
        assertFalse(new File(service.getPath(page)).exists());

        broadcasts.clear();
        send(action("LOAD_CACHE").putExtra(EXTRA + "FILENAME", "missing-" + System.nanoTime()));
        waitFor("missing cache file", () -> received("ERROR"));

        // With no active network, download returns false at once.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(service.download(url("song.mp3")));
    }
}
