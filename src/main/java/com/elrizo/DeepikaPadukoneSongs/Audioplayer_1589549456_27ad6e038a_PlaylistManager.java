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
 * An {@link IntentService} that loads, expands and saves playlists on a
 * separate handler thread and reports the results by local broadcast.
 */
public class Audioplayer_1589549456_27ad6e038a_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name is built from this prefix, so changing it changes the name
     * of every intent the service accepts or sends.
     */
    public static String getActionPrefix() {
        return "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549456_27ad6e038a.PlaylistManager.";
    }

    /**
     * These fields are written on the worker thread and read from onStartCommand and onDestroy on
     * the main thread, which is why they are volatile.
     */
    private volatile Playlist.PlaylistCache loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * This flag is never cleared, so once a cancel arrives, every later load or expand in the same
     * service instance reports as cancelled.
     */
    private volatile boolean cancelRequested;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    // The playlist is not passed as an extra in the broadcast notifying us that
    // it's been loaded. It is kept on the service between intents instead.
    // It is not persisted, so after Android kills and restarts the service
    // this may be null; always be ready for that to happen.
    //
    // Loads that find a fresh playlist and successful expansions
    // set 'currentPlaylist' to the resulting playlist instance.
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1589549456_27ad6e038a_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_1589549456_27ad6e038a_PlaylistManager.currentPlaylist;
    }

    public Audioplayer_1589549456_27ad6e038a_PlaylistManager() {
        super("Audioplayer_1589549456_27ad6e038a_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Signal to any running jobs to cancel, using the LoadState.CANCELLED indicator
        if (status != PlaylistStatus.SAVING && loader != null) {
            // A loader created for saving is left running here, so a save is not cut short by the
            // service being destroyed.
            if (loader.isLoading() || loader.isSaving()) {
                loader.state = Playlist.PlaylistCache.LoadState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // This runs on the main thread as soon as the intent arrives, before the queued work
            // ahead of it, so a cancel can reach a job that is already running.
            if ((Audioplayer_1589549456_27ad6e038a_PlaylistManager.getActionPrefix() + "action.CANCEL").equals(action)) {
                // Note the cancel request here
                cancelRequested = true;
                // Signal to the currently executing load job to stop, if there is one
                if (loader != null) {
                    loader.state = Playlist.PlaylistCache.LoadState.CANCELLED;
                }
                // Signal to the currently executing expand job to stop, if there is one
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed on to the queue, where onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((Audioplayer_1589549456_27ad6e038a_PlaylistManager.getActionPrefix() + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME");
                // Default maximum age is 24 hours
                final long maxAge = intent.getLongExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // Validate the filename
                Playlist playlist = null;
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    playlist = loadPlaylist(fileName, maxAge);
                    // Send the appropriate broadcast
                    if (cancelRequested || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent resultsIntent = new Intent();
                            resultsIntent.setAction(Audioplayer_1589549456_27ad6e038a_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                            resultsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is stored before the broadcast goes out, so receivers
                            // that call getCurrentPlaylist() find it.
                            Audioplayer_1589549456_27ad6e038a_PlaylistManager.currentPlaylist = playlist;
                            resultsIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME", fileName);
                            resultsIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(resultsIntent);
                        }
                    } else {
                        final Intent resultsIntent = new Intent();
                        resultsIntent.setAction(Audioplayer_1589549456_27ad6e038a_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                        resultsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why nothing was returned, such as STALE,
                        // NOT_FOUND or ERROR_LOADING.
                        resultsIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.STATUS", status.name());
                        resultsIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME", fileName);
                        broadcastManager.sendBroadcast(resultsIntent);
                    }
                }
            } else if ((Audioplayer_1589549456_27ad6e038a_PlaylistManager.getActionPrefix() + "action.EXPAND").equals(action)) {
                // Expansion works on the playlist held by the service and
                // can follow a 'load' request.
                // The unexpanded playlist is not thrown away if expansion fails.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = Audioplayer_1589549456_27ad6e038a_PlaylistManager.currentPlaylist;
                if (playlist != null) {
                    // Use the playlist instance's own ID rather than an ID passed in the intent
                    final String playlistId = playlist.id;
                    // A resource ID of 0 is the default when the extra is missing, and
                    // getStringArray throws for it.
                    final int resourceIdFiles = intent.getIntExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int resourceIdTitles = intent.getIntExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int resourceIdDescs = intent.getIntExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int resourceIdTracks = intent.getIntExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String fileName = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME");
                    // A missing filename is null, not "", so this test passes; savePlaylist then
                    // rejects the null name and sends ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    if (cancelRequested) {
                        // Check the cancelled status right at the start, before any expansion has happened
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                final String[] fileNames = resources.getStringArray(resourceIdFiles);
                                final String[] titles = resources.getStringArray(resourceIdTitles);
                                final String[] descriptions = resources.getStringArray(resourceIdDescs);
                                final String[] trackTypes = resources.getStringArray(resourceIdTracks);
                                expander.description = playlist.description;
                                expander.category = playlist.category;
                                expander.author = playlist.author;
                                expander.imageUrl = playlist.imageUrl;
                                expandedPlaylist = expander.expand(fileNames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel that lands while expand() is running is reported as a cancellation
                    // even when an expanded playlist came back.
                    if (expander != null && expander.isCancelled()) {
                        // The expansion was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent resultsIntent = new Intent();
                            resultsIntent.setAction(Audioplayer_1589549456_27ad6e038a_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                            resultsIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The expanded playlist replaces the held one only on success; on
                            // failure or cancellation the unexpanded playlist stays held.
                            Audioplayer_1589549456_27ad6e038a_PlaylistManager.currentPlaylist = expandedPlaylist;
                            resultsIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            broadcastManager.sendBroadcast(resultsIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((Audioplayer_1589549456_27ad6e038a_PlaylistManager.getActionPrefix() + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // This may be null after the process restarts, and then savePlaylist reports
                // ERROR_SAVING.
                final Playlist playlist = Audioplayer_1589549456_27ad6e038a_PlaylistManager.currentPlaylist;
                final String fileName = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME");
                // Write the playlist to the named file
                savePlaylist(playlist, fileName);
            } else if ((Audioplayer_1589549456_27ad6e038a_PlaylistManager.getActionPrefix() + "action.CANCEL").equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Loads a saved playlist.
     * @param fileName the source file name to load from.
     * @param maxAge the maximum accepted age in milliseconds; 0 or less accepts any age.
     * @return the loaded playlist, or null if it wasn't found, was stale,
     * was cancelled or failed to load.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAge) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistCache();
        if (loader != null) {
            try {
                // The time is read before loading, so a slow load does not make the file look
                // older than it is.
                final long now = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // maxAge of 0 means this check gets bypassed entirely
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                        // The caller is responsible for sending a PLAYLIST_LOADED broadcast.
                    }
                }
            } catch (FileNotFoundException fe) {
                // The saved file doesn't exist
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return (playlist != null) ? playlist : null;
    }

    /**
     * Saves a playlist to local storage.
     * Sends a PLAYLIST_SAVED broadcast if successful, else sets the
     * {@link PlaylistStatus#ERROR_SAVING} status and sends an error broadcast.
     * @param playlist the playlist to save
     * @param fileName the file to save to
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        // A null or empty filename, or a null playlist, falls through to the error broadcast
        // below.
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistCache(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                // The early return keeps a successful save from also reaching the error path.
                broadcastSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Helper functions to set and store the current status
     * @param status the new status
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // The status is stored in shared preferences so that the static is... helpers can read it
        // from other components without binding to the service.
        persistStatus("STATUS", status);
    }
    private void persistStatus(final String key, PlaylistStatus status) {
        final SharedPreferences sp = this.getSharedPreferences("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549456_27ad6e038a.PlaylistManager", MODE_PRIVATE);
        if (sp != null) {
            final SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously, so the static readers see the new value at once;
                // this is acceptable because the call runs on the worker thread.
                editor.commit();
            }
        }
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
        final SharedPreferences sp = context.getSharedPreferences("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549456_27ad6e038a.PlaylistManager", MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains("STATUS")) {
                // valueOf throws if the stored string does not name a constant of the enum.
                retVal = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return retVal;
    }

    // Static status test functions
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper context){
        PlaylistStatus retVal = readStatus(context);
        return retVal == PlaylistStatus.LOADING || retVal == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context){
        PlaylistStatus retVal = readStatus(context);
        return retVal == PlaylistStatus.SAVING || retVal == PlaylistStatus.EXPANDING;
    }

    /**
     * Helper method for creating a load intent
     * @param context the context the intent is created for
     * @param configUrl the file name of the playlist to load
     * @return the load intent
     */
    static Intent createLoadIntent(Context context, String configUrl) {
        Intent intent = new Intent(Audioplayer_1589549456_27ad6e038a_PlaylistManager.getActionPrefix() + "action.LOAD", null, context, Audioplayer_1589549456_27ad6e038a_PlaylistManager.class);
        intent.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME", configUrl);
        // Make load requests ignore any maximum age
        intent.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Helper method for sending the PLAYLIST_SAVED broadcast
     * @param fileName the file the playlist was saved to
     */
    private void broadcastSaved(final String fileName) {
        final Intent resultsIntent = new Intent();
        resultsIntent.setAction(Audioplayer_1589549456_27ad6e038a_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        resultsIntent.addCategory(Intent.CATEGORY_DEFAULT);

        resultsIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(resultsIntent);
    }

    /**
     * Helper method for sending the ERROR broadcast with the current status
     * @param fileName the file name concerned, or null
     * @param playlistId the playlist ID if applicable, or null
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent resultsIntent = new Intent();
        resultsIntent.setAction(Audioplayer_1589549456_27ad6e038a_PlaylistManager.getActionPrefix() + "broadcast.ERROR");
        resultsIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // The status is read from the field, so setStatus must be called before this method to
        // report the right reason.
        resultsIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            resultsIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            resultsIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(resultsIntent);
    }

}
