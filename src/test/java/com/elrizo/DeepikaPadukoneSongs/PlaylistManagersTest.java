/*
 * Tests each page's PlaylistManager IntentService by starting it with intents and reading the
 * broadcasts it sends back. Manager wraps one service class: its constructor reads the action
 * prefix and asks AndroidHost to record five broadcast names into the shared broadcasts list.
 * action, load and expand build intents, and send starts the service and runs AndroidHost so the
 * job is processed. Static members are found by signature through reflection. The tests cover save
 * then load (fresh and stale), a nonexistent file, expansion from resource arrays, cancellation
 * while the worker is held, and the boolean status queries against stored preferences.
 */
package com.elrizo.DeepikaPadukoneSongs;

import static com.elrizo.DeepikaPadukoneSongs.AndroidHost.app;
import static com.elrizo.DeepikaPadukoneSongs.AndroidHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Each job of the ten pages' PlaylistManager services, started with intents as a page starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagersTest {

    /**
     * Each key completes the class name Audioplayer_<key> and the resource names
     * audioplayer_<key>_…; PlayerPagesTest iterates the same array.
     */
    static final String[] PAGES = {"1589549394_01b2e1ba40", "1589549422_bad859550c", "1589549437_0b2880f923",
            "1589549456_27ad6e038a", "1589549478_4122a50a0e", "1589549571_23625d751b", "1589549586_ad1cba7627",
            "1589549613_c328d3959e", "1589549627_6ce10c34ef", "1589664124_13c739864f"};
    static final String EXTRA = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.";

    /**
     * Shared by every Manager in one test. find matches the full action, including the page's
     * prefix, and returns the earliest match, so tests that reuse a name clear this list first.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @After
    public void tearDown() {
        AndroidHost.reset();
    }

    /** One page's manager, reached through its own static members. */
    final class Manager {
        final String page;
        final Class<? extends IntentService> type;
        final String prefix;

        @SuppressWarnings("unchecked")
        Manager(String page) throws Exception {
            this.page = page;
            type = (Class<? extends IntentService>) Class.forName("com.elrizo.DeepikaPadukoneSongs.Audioplayer_" + page + "_PlaylistManager");
            // getMethod only sees public methods, so getActionPrefix must be public and static.
            prefix = (String) type.getMethod("getActionPrefix").invoke(null);
            AndroidHost.record(broadcasts, prefix, "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR");
        }

        /**
         * Returns the first declared static method whose return type and ordered parameter types
         * match exactly. Methods named lambda… are skipped so that a lambda body with the same
         * signature is never chosen; if nothing matches, an AssertionError is thrown.
         */
        Method staticMethod(Class<?> returns, Class<?>... parameters) {
            for (Method method : type.getDeclaredMethods()) {
                if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == returns
                        && java.util.Arrays.equals(method.getParameterTypes(), parameters) && !method.getName().startsWith("lambda")) {
                    method.setAccessible(true);
                    return method;
                }
            }
            throw new AssertionError("no static " + returns + " method in " + type);
        }

        void setCurrent(Playlist playlist) throws Exception {
            staticMethod(void.class, Playlist.class).invoke(null, playlist);
        }

        Playlist current() throws Exception {
            return (Playlist) staticMethod(Playlist.class).invoke(null);
        }

        PlaylistStatus status() throws Exception {
            return (PlaylistStatus) staticMethod(PlaylistStatus.class, ContextWrapper.class).invoke(null, app());
        }

        Intent action(String name) {
            // Builds an explicit intent for the service class, with action <prefix>action.<name>.
            return new Intent(prefix + "action." + name, null, app(), type);
        }

        Intent load(String file) throws Exception {
            // The load intent comes from the service's own static factory, which takes a Context
            // and a file name.
            return (Intent) staticMethod(Intent.class, Context.class, String.class).invoke(null, app(), file);
        }

        Intent expand(String file) {
            // For a page key X this names the arrays audioplayer_X_files, _titles, _descriptions
            // and _track_types. SAVE_AFTER_EXPANDING makes the expansion also write the file.
            String key = "audioplayer_" + page + "_";
            return action("EXPAND").putExtra(EXTRA + "FILES_RES_ID", res(key + "files")).putExtra(EXTRA + "TITLES_RES_ID", res(key + "titles"))
                    .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", res(key + "descriptions")).putExtra(EXTRA + "TRACK_TYPES_RES_ID", res(key + "track_types"))
                    .putExtra(EXTRA + "FILENAME", file).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        }

        int res(String name) {
            // getIdentifier returns 0 when no array of that name exists.
            return app().getResources().getIdentifier(name, "array", app().getPackageName());
        }

        Intent awaitBroadcast(String name) {
            // Polls until a broadcast with that name is recorded, then returns the earliest one.
            waitFor(page + " " + name, () -> find(name) != null);
            return find(name);
        }

        Intent find(String name) {
            for (Intent intent : broadcasts) {
                if (intent.getAction().equals(prefix + "broadcast." + name)) {
                    return intent;
                }
            }
            return null;
        }

        void send(Intent intent) {
            app().startService(intent);
            // startService only queues the intent; AndroidHost.run is what drives the pending
            // work.
            AndroidHost.run();
        }
    }

    private static Playlist playlist(String page) {
        // Carries fixed metadata and no items; expansion fills the items, and the save test adds
        // one by hand.
        Playlist playlist = new Playlist("id-" + page, "Songs of " + page);
        playlist.description = "description";
        playlist.author = "author";
        playlist.category = "category";
        playlist.imageUrl = "http://localhost:8000/cover.png";
        return playlist;
    }

    @Test
    public void saveThenLoadIsFreshAndStalePastItsMaximumAge() throws Exception {
        for (String page : PAGES) {
            Manager manager = new Manager(page);
            String file = "saved-" + page;
            Playlist playlist = playlist(page);
            playlist.items.add(new AudioItem("title", "http://localhost:8000/tone-a.wav", "description", "audio"));
            manager.setCurrent(playlist);
            manager.send(manager.action("SAVE").putExtra(EXTRA + "FILENAME", file));
            assertEquals(file, manager.awaitBroadcast("PLAYLIST_SAVED").getStringExtra(EXTRA + "FILENAME"));
            assertEquals(PlaylistStatus.SAVED, manager.status());

            manager.setCurrent(null);
            manager.send(manager.load(file));
            assertEquals(playlist.id, manager.awaitBroadcast("PLAYLIST_LOADED").getStringExtra(EXTRA + "PLAYLIST_ID"));
            assertEquals(PlaylistStatus.FRESH, manager.status());
            assertEquals("http://localhost:8000/tone-a.wav", manager.current().items.get(0).path);
            // A successful load also hands the same Playlist object to AudioService.
            assertSame(manager.current(), AudioService.playlist);

            Thread.sleep(5);
            manager.send(manager.load(file).putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
            assertEquals("STALE", manager.awaitBroadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
        }
    }

    @Test
    public void loadOfAMissingFileIsNotLoadedAndNotFound() throws Exception {
        for (String page : PAGES) {
            Manager manager = new Manager(page);
            manager.send(manager.load("missing-" + page));
            assertEquals("NOT_FOUND", manager.awaitBroadcast("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
            assertEquals(PlaylistStatus.NOT_FOUND, manager.status());
        }
    }

    @Test
    public void expandFillsTheCurrentPlaylistFromTheArraysAndSavesIt() throws Exception {
        for (String page : PAGES) {
            Manager manager = new Manager(page);
            String file = "expanded-" + page;
            manager.setCurrent(playlist(page));
            manager.send(manager.expand(file));
            assertEquals("id-" + page, manager.awaitBroadcast("PLAYLIST_EXPANDED").getStringExtra(EXTRA + "PLAYLIST_ID"));
            manager.awaitBroadcast("PLAYLIST_SAVED");
            assertEquals(PlaylistStatus.SAVED, manager.status());

            String[] files = app().getResources().getStringArray(manager.res("audioplayer_" + page + "_files"));
            Playlist expanded = manager.current();
            assertEquals("Songs of " + page, expanded.name);
            assertEquals("category", expanded.category);
            assertArrayEquals(files, expanded.items.stream().map(item -> item.path).toArray());
            assertSame(expanded, AudioService.playlist);

            Playlist.PlaylistCache saved = new Playlist.PlaylistCache();
            saved.load(app(), file);
            assertEquals(files.length, saved.getPlaylist(app()).items.size());
        }
    }

    @Test
    public void cancelStopsAPendingLoadAndExpansion() throws Exception {
        for (String page : PAGES) {
            Manager manager = new Manager(page);
            manager.setCurrent(playlist(page));
            manager.send(manager.action("SAVE").putExtra(EXTRA + "FILENAME", "cancel-" + page));
            manager.awaitBroadcast("PLAYLIST_SAVED");
            AndroidHost.finish();

            for (Intent job : new Intent[] {manager.load("cancel-" + page), manager.expand("cancel-" + page)}) {
                broadcasts.clear();
                // Paused, this looper keeps the worker from handling the job until unPause.
                Looper worker = AndroidHost.serviceLooper(AndroidHost.service(manager.type));
                shadowOf(worker).pause();
                app().startService(job);
                app().startService(manager.action("CANCEL"));
                AndroidHost.run();
                shadowOf(worker).unPause();
                String status = manager.awaitBroadcast("ERROR").getStringExtra(EXTRA + "STATUS");
                assertTrue(page + " " + status, status.startsWith("CANCELLED_") || status.equals("ERROR_EXPANDING"));
                AndroidHost.finish();
                assertNull(manager.find("PLAYLIST_LOADED"));
                assertNull(manager.find("PLAYLIST_EXPANDED"));
            }
        }
    }

    @Test
    public void statusQueriesReadTheStoredStatus() throws Exception {
        for (String page : PAGES) {
            Manager manager = new Manager(page);
            manager.send(manager.load("absent-" + page));
            manager.awaitBroadcast("PLAYLIST_NOT_LOADED");
            AndroidHost.finish();
            SharedPreferences prefs = app().getSharedPreferences("com.elrizo.DeepikaPadukoneSongs.Audioplayer_" + page + ".PlaylistManager", 0);
            // The status is expected to be the only entry in this preferences file, so the first
            // key is taken as its key.
            String key = prefs.getAll().keySet().iterator().next();
            for (PlaylistStatus stored : new PlaylistStatus[] {PlaylistStatus.LOADING, PlaylistStatus.EXPANDING, PlaylistStatus.SAVING, PlaylistStatus.FRESH}) {
                // commit writes synchronously, so the status call below reads the new value.
                prefs.edit().putString(key, stored.name()).commit();
                assertEquals(stored, manager.status());
                for (Method query : manager.type.getDeclaredMethods()) {
                    if (query.getReturnType() == boolean.class && query.getParameterTypes().length == 1) {
                        query.setAccessible(true);
                        boolean expected = stored == PlaylistStatus.EXPANDING
                                || (query.getName().equals("isExpanding") ? false
                                : query.getName().contains("Loading") ? stored == PlaylistStatus.LOADING : stored == PlaylistStatus.SAVING);
                        assertEquals(page + " " + query.getName() + " " + stored, expected, query.invoke(null, app()));
                    }
                }
            }
        }
    }
}
