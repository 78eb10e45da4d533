/*
 * Runs playlist work on the IntentService worker thread, one request at a time. Load requests read
 * a cached playlist file and check its age, expand requests build a full playlist from four
 * string-array resources using the last playlist as the source, and save requests write the last
 * playlist to a file. Each outcome goes out as a local broadcast, and every status change is also
 * written to shared preferences so other components can query it through the static readers. The
 * static lastPlaylist field carries a playlist from one request to the next, so an expand or save
 * has a source only after a load or expand has stored one or setLastPlaylist was called. Cancel
 * requests are handled in onStartCommand on the main thread, which sets flags and cancels the
 * helpers that the worker checks after its long steps.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class loads, expands and saves playlists in the background.
 */
public class Audioplayer_1589664124_13c739864f_PlaylistManager extends IntentService {
    /**
     * Mirrors the last value given to setStatus; volatile because onDestroy and broadcastError can
     * read it on a different thread from the worker that writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives each service instance between requests; loads and expands write it,
     * and expands and saves read it.
     */
    private static Playlist lastPlaylist = null;
    private LocalBroadcastManager broadcaster;
    /**
     * Set only by a cancel request in onStartCommand; the load branch checks it after reading the
     * file, and the expand branch checks it before expanding.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by each load and save so that a cancel from onStartCommand or onDestroy reaches the
     * helper currently in use.
     */
    private volatile Playlist.PlaylistCache loader;
    private volatile Playlist.PlaylistExpander expander;

    /// Action to load a playlist
    private static final String ACTION_LOAD =
            getActionPrefix() + "action.LOAD";
    /// Action to expand the last playlist.
    private static final String ACTION_EXPAND =
            getActionPrefix() + "action.EXPAND";
    /// Action to save the last playlist.
    private static final String ACTION_SAVE =
            getActionPrefix() + "action.SAVE";
    /// Action to cancel loading or expanding.
    private static final String ACTION_CANCEL =
            getActionPrefix() + "action.CANCEL";
    /// Action sent to broadcaster when playlist loads.
    public static final String BROADCAST_PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    /// Action sent to broadcaster when loading playlist fails.
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    /// Action sent to broadcaster when playlist is expanded.
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    /// Action sent to broadcaster when an operation of this service fails or is cancelled.
    public static final String BROADCAST_ERROR =
            getActionPrefix() + "broadcast.ERROR";
    /// Action sent to broadcaster when playlist is saved.
    public static final String BROADCAST_PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String EXTRA_FILENAME =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.STATUS";
    /// Extra containing the playlist id.
    public static final String EXTRA_PLAYLIST_ID =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * A value of zero or less turns off the age check in loadPlaylist; createLoadIntent passes
     * zero.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Has no effect when the filename extra is the empty string; a null filename lets the flag
     * through, and savePlaylist then reports ERROR_SAVING.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * readStatus and saveStatus both use this file and key, so a UI can read the status without a
     * reference to the running service.
     */
    private static final String PREFS_NAME =
            "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589664124_13c739864f.PlaylistManager";
    private static final String PREFS_CURRENT_PLAYLIST_STATUS_KEY =
            "STATUS";

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1589664124_13c739864f_PlaylistManager() {
        super("Audioplayer_1589664124_13c739864f_PlaylistManager");
    }

    /**
     * Lets other code in the package provide the source for a later expand or save request.
     */
    static void setLastPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish while the service stops; loads and expands still
        // running are cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isLoading() || loader.isSaving())
                    loader.state = Playlist.PlaylistCache.LoadState.CANCELLED;
            }
        }

        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent != null ? intent.getAction() : null;
        // Cancel has to be caught here because IntentService queues intents, so a cancel would
        // otherwise reach onHandleIntent only after the running job ended. The intent is still
        // passed to super below, so it is queued too and later reaches the empty cancel branch.
        if (intent != null && ACTION_CANCEL.equals(action)) {
            cancelled = true;

            if (loader != null) {
                loader.state = Playlist.PlaylistCache.LoadState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // Set the status early so any UI that starts can detect that we're loading.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Default maximum age is one day.
            final long maxAgeMilliseconds =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // An empty or missing filename fails at once with ERROR_LOADING, before any loader is
            // created.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
            // The cancel check comes after the load returns, so a cancel that arrives mid-read
            // throws away whatever was read.
            if  (cancelled || (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                // Loading is cancelled.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // A null result covers stale, missing and unreadable files; the broadcast carries the
            // status set by loadPlaylist so receivers can tell these cases apart.
            if (playlist == null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(broadcastIntent);
                return;
            }

            if (playlist == null)
                return;

            // Make playlist available to app.
            lastPlaylist = playlist;
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcastIntent);
        }
        else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Copied to a local so that later writes to the shared field do not change the source
            // partway through the expand.
            final Playlist sourcePlaylist = lastPlaylist;
            if (sourcePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String sourcePlaylistName = sourcePlaylist.id;

            // Each extra defaults to 0 when absent; the four arrays are passed to expand in
            // parallel.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // For example, a fileName of "" gives false whatever the flag says.
            final boolean save = !"".equals(fileName) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist playlist = null;
            if (cancelled) {
                // Expanding is cancelled.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, sourcePlaylistName);
                return;
            } else if (sourcePlaylist != null) {
                Resources r = getResources();
                if (r != null) {
                    // The expanded playlist keeps the source's id and name, and the lines below
                    // copy its image, author, description and category.
                    this.expander = new Playlist.PlaylistExpander(sourcePlaylistName, sourcePlaylist.name);
                    if (expander != null) {
                        final String files[] = r.getStringArray(filesResId);
                        final String titles[] = r.getStringArray(titlesResId);
                        final String descriptions[] = r.getStringArray(descriptionsResId);
                        final String trackTypes[] = r.getStringArray(trackTypesResId);
                        expander.imageUrl = sourcePlaylist.imageUrl;
                        expander.author = sourcePlaylist.author;
                        expander.description = sourcePlaylist.description;
                        expander.category = sourcePlaylist.category;
                        playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // The expander can be cancelled from the main thread while expand runs, so its state
            // is checked afterwards even when a playlist came back.
            if ((expander != null) && (expander.isCancelled())) {
                // Expanding is cancelled.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, sourcePlaylistName);
                return;
            }

            if (playlist != null) {
                // EXPANDED is stored before the audio service and the broadcast get the playlist,
                // so a receiver that reads the status sees it done.
                setStatus(PlaylistStatus.EXPANDED);

                // Hand the expanded playlist to the audio service.
                AudioService.onPlaylistExpanded(playlist);

                if (playlist == null)
                    return;

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Make playlist available to app.
                lastPlaylist = playlist;
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcaster.sendBroadcast(broadcastIntent);

                // The save runs after the expand broadcast, so that broadcast reports success even
                // if the save then fails; savePlaylist moves the status to SAVING and then to
                // SAVED or ERROR_SAVING.
                if (save) {
                    savePlaylist(playlist, fileName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, sourcePlaylistName);
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // If no playlist has been loaded or expanded, lastPlaylist is null and savePlaylist
            // reports ERROR_SAVING.
            savePlaylist(lastPlaylist, filename);
        }
        else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand.
        }
    }

    /**
     * Read a playlist file.
     * @param filename The filename to read.
     * @param maxAgeMilliseconds If positive, return null if the file's age exceeds this value.
     * @return The playlist if successful, otherwise null.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
        // Read the file.
        Playlist playlist = null;

        // Stored in the field before loading so that a cancel from the main thread can reach this
        // loader.
        loader = new Playlist.PlaylistCache();
        if (loader == null) {
            return playlist;
        }

        try {
            // The time is taken before the read, so time spent loading does not count toward the
            // age.
            final long now = System.currentTimeMillis();
            loader.load(this, filename);
            // A cancelled or failed load returns null, leaving the status unchanged.
            if (loader.isCancelled() || loader.hasFailed()) {
                return playlist;
            }

            // For example, with the one-day default of 86400000 and a timestamp 90000000 ms before
            // now, the age is 90000000, which is larger, so the status becomes STALE and null is
            // returned. A timestamp in the future gives a negative age and is also treated as
            // stale.
            final long ageMilliseconds = now - loader.timestamp;
            if (maxAgeMilliseconds > 0 &&
                    (ageMilliseconds < 0 || ageMilliseconds > maxAgeMilliseconds)) {
                setStatus(PlaylistStatus.STALE);
            } else {
                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);

                // Hand the loaded playlist to the audio service.
                AudioService.onPlaylistLoaded(playlist);
            }
        } catch (FileNotFoundException e) {
            // Java requires this catch to come before the IOException catch because
            // FileNotFoundException is a subclass of IOException.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Write the playlist to the file's location.
     * @param playlist The playlist.
     * @param filename The filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist or a null or empty filename skips the write and falls through to the
        // ERROR_SAVING broadcast below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in loader; onDestroy does not cancel it while the status is SAVING.
            loader = new Playlist.PlaylistCache(playlist);
            if (loader == null)
                return;
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returning here keeps the error status and error broadcast below for failures
                // only.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Each change is kept in memory and persisted, so the static readers and the broadcasts agree.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        saveStatus(PREFS_CURRENT_PLAYLIST_STATUS_KEY, s);
    }

    /// Record the current status in shared preferences so UI can interact with user accordingly.
    private void saveStatus(final String statusKey, PlaylistStatus s) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings == null)
            return;
        SharedPreferences.Editor editor = settings.edit();
        if (editor == null)
            return;
        editor.putString(statusKey, s.name());
        // commit writes synchronously on the worker thread, so the stored status is in place
        // before the broadcast that follows it.
        editor.commit();
    }

    /** Return the current shared playlist preference if available. */
    static PlaylistStatus readStatus(ContextWrapper c) {
        // A missing preferences file or key gives UNKNOWN.
        PlaylistStatus defStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings == null || !settings.contains(PREFS_CURRENT_PLAYLIST_STATUS_KEY))
            return defStatus;
        return PlaylistStatus.valueOf(settings.getString(PREFS_CURRENT_PLAYLIST_STATUS_KEY, defStatus.name()));
    }

    /**
     * Reads the stored status, so it works from any ContextWrapper without the service running.
     */
    static boolean isExpanding(final ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Create an intent to load a playlist file.
     * @param c The context.
     * @param filename The file to load.
     * @return The intent.
     */
    static Intent createLoadIntent(final Context c, final String filename) {
        // An explicit intent that targets this service, carrying the load action.
        Intent intent = new Intent(ACTION_LOAD, null, c, Audioplayer_1589664124_13c739864f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Always load the playlist file.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * The current status goes with every error so receivers can tell a cancel from a failure;
     * filename and playlist id are added only when not null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * A static method, so the static final action strings above can call it while the class
     * initializes.
     */
    public static String getActionPrefix() {
        return "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589664124_13c739864f.PlaylistManager.";
    }
}
