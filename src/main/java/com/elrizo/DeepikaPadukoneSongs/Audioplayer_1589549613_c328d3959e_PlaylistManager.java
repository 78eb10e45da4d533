/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through LocalBroadcastManager broadcasts. A load reads a cached
 * playlist through Playlist.PlaylistCache and can reject it as too old. An expand builds a full
 * playlist from four string-array resources with Playlist.PlaylistExpander and may save it at
 * once. Each step records a PlaylistStatus in a volatile field and in private SharedPreferences,
 * which the static helpers read. A cancel request is acted on in onStartCommand on the main thread
 * and flags the work in progress.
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

public class Audioplayer_1589549613_c328d3959e_PlaylistManager extends IntentService
{

    // Constants
    public static final String ACTION_PREFIX =
            "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549613_c328d3959e.PlaylistManager.";

    /**
     * Request actions handled by onHandleIntent, except ACTION_CANCEL, which onStartCommand acts
     * on before the intent reaches the queue.
     */
    public static final String ACTION_LOAD =
            ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND =
            ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE =
            ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL =
            ACTION_PREFIX + "action.CANCEL";

    /**
     * Broadcast actions for local receivers; ACTION_ERROR and ACTION_PLAYLIST_NOT_LOADED carry the
     * status name in EXTRA_STATUS, so receivers can tell which step failed or was cancelled.
     */
    public static final String ACTION_PLAYLIST_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED =
            ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED =
            ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR =
            ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Extra keys use a shorter prefix than the action names; the four *_RES_ID extras hold ids of
     * string-array resources that are read during expansion.
     */
    public static final String EXTRA_STATUS =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILES_RES_ID =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Preference file that keeps the last status under STATUS_KEY, so getStatus can report it
     * while no service instance exists.
     */
    private static final String SHARED_PREFS_NAME =
            "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549613_c328d3959e.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    /**
     * Static, so it is shared with setCurrentPlaylist callers and outlives a single service
     * instance in the same process; it is replaced after a successful load or expand, and expand
     * and save read it.
     */
    private static Playlist currentPlaylist = null; // transient storage

    /**
     * Set in onCreate; every broadcast method uses it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
     * worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel request and never reset, so every later request handled by this instance
     * sees it as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Each load or save replaces the cache object and each expand replaces the expander, so a
     * cancel only reaches the most recent one.
     */
    private volatile Playlist.PlaylistCache playlistStorage;
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * The name passed to IntentService names its worker thread.
     */
    public Audioplayer_1589549613_c328d3959e_PlaylistManager() {
        super("Audioplayer_1589549613_c328d3959e_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel a load or an expansion that is still running when the service goes away.
        if (status != PlaylistStatus.SAVING
                && playlistStorage != null
                && (playlistStorage.isLoading()
                || playlistStorage.isSaving())) {
            playlistStorage.state = Playlist.PlaylistCache.LoadState.CANCELLED;
        }
        // The expander is cancelled through its own method, while the cache is cancelled by
        // setting its state field directly.
        if (playlistExpander != null
                && (playlistExpander.isPending()
                || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread ahead of the worker queue, so a cancel can flag running work instead
     * of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStorage != null) {
                    playlistStorage.state = Playlist.PlaylistCache.LoadState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // After stopSelf the intent still reaches super.onStartCommand below, so it is
                // also queued; onHandleIntent then does nothing with it.
                stopSelf();
            } else {
                return super.onStartCommand(intent, flags, startId);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Requests run one after another on the single worker thread, in the order they arrived.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent; createLoadIntent
                // sends 0, which turns off the age check in loadPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L); // one day
                // A missing or empty filename ends with ERROR_LOADING and an error broadcast
                // without touching storage.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation outranks the load result, so a playlist read before the cancel
                // arrived is dropped and currentPlaylist keeps its old value.
                if (cancelled || (playlistStorage != null && playlistStorage.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist == null) {
                    // A null playlist without cancellation is reported with whatever status
                    // loadPlaylist left, for example STALE or NOT_FOUND.
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                } else {
                    if (playlist != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on whatever currentPlaylist holds when the request is processed;
                // with none, it ends in the ERROR_EXPANDING branch below.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String currentPlaylistId = playlist.id;
                    final Intent activityIntent = intent;
                    // Each resource id defaults to 0 when its extra is absent, and
                    // Resources.getStringArray throws Resources.NotFoundException for an id it
                    // cannot find.
                    final int filesResId = activityIntent
                            .getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = activityIntent
                            .getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = activityIntent
                            .getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = activityIntent
                            .getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = activityIntent
                            .getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist then rejects it and ends with
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && activityIntent
                            .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    final Playlist expandedPlaylist;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources res = this.getResources();
                        if (res == null) {
                            expandedPlaylist = null;
                        } else {
                            // A new expander for each request copies the playlist's id, name and
                            // metadata; expand takes the four arrays and build produces the new
                            // playlist.
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id
                                    , playlist.name);
                            if (playlistExpander == null) {
                                expandedPlaylist = null;
                            } else {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                playlistExpander.description = playlist.description;
                                playlistExpander.imageUrl = playlist.imageUrl;
                                playlistExpander.author = playlist.author;
                                playlistExpander.category = playlist.category;
                                expandedPlaylist = playlistExpander.expand(files, titles, descriptions,
                                        trackTypes)
                                        .build();
                            }
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                    // The expander is checked first, so a cancel during expansion gives
                    // CANCELLED_EXPANDING even when a playlist was built; both error broadcasts
                    // carry the id of the playlist that was being expanded.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService learns of the expanded playlist before local receivers get
                        // ACTION_PLAYLIST_EXPANDED and before currentPlaylist is replaced.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // The save runs on the same worker thread after the expanded broadcast, so
                        // receivers see that first and then SAVED or an error.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves currentPlaylist as it stands; with none, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final Playlist playlist = currentPlaylist;
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * Returns the cached playlist only if it was read, not cancelled or failed, and fresh enough;
     * otherwise returns null, with status set to NOT_FOUND, ERROR_LOADING or STALE, or still
     * LOADING when the cache reports cancellation or failure.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        playlistStorage = new Playlist.PlaylistCache();
        Playlist playlist = null;
        if (playlistStorage != null) {
            try {
                // Taken before the read, so age is measured from the start of the request.
                final long startTimeMillisecs = System.currentTimeMillis();
                playlistStorage.load(this, filename);
                if (playlistStorage.isCancelled() || playlistStorage.hasFailed()) {
                    playlist = null;
                } else {
                    final long storeTimeMillisecs = playlistStorage.timestamp;
                    // Example: stored timestamp 1,000 and start time 5,000 give an age of 4,000
                    // ms; a max age of 3,000 makes it STALE, and a timestamp after the start time
                    // gives a negative age, also STALE.
                    final long storeAgeMillisecs = startTimeMillisecs - storeTimeMillisecs;
                    // A max age of 0 or less skips the freshness check and accepts any stored
                    // playlist.
                    if (maxAgeMillisecs > 0L) {
                        if (storeAgeMillisecs < 0L || storeAgeMillisecs > maxAgeMillisecs) {
                            setStatus(PlaylistStatus.STALE);
                            playlist = null;
                        } else {
                            playlist = playlistStorage.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            // AudioService is told of the loaded playlist here, before
                            // onHandleIntent broadcasts ACTION_PLAYLIST_LOADED.
                            AudioService.onPlaylistLoaded(playlist);
                        }
                    } else {
                        playlist = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before its parent IOException, so a missing file
                // is reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Wraps the playlist in a new cache and writes it to the named file; a null playlist, a null
     * or empty filename, or an IOException all end with ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            playlistStorage = new Playlist.PlaylistCache(playlist);
            if (playlistStorage == null) {
                return;
            } else {
                try {
                    playlistStorage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    // Returning here skips the error reporting at the end, which every other path
                    // reaches.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every status change goes to the field and to SharedPreferences, so the static query methods
     * see it from any context in the app.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void saveStatus(final String statusKey, final PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(statusKey, status.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // any broadcast that follows it.
                editor.commit();
            }
        }
    }

    /**
     * Falls back to UNKNOWN when no status was stored; PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = contextWrapper
                .getSharedPreferences(SHARED_PREFS_NAME,
                Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(
                    sharedPrefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * These checks read only the persisted status, so they work without a running service
     * instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Builds an explicit load request for this service with a max age of 0, which disables the
     * staleness check.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
        Audioplayer_1589549613_c328d3959e_PlaylistManager
    .class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The status name is read from the field at send time, so callers set the status first;
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
