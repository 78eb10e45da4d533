/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * Each step goes through setStatus, which updates a volatile field and commits the status to
 * private SharedPreferences, so static helpers such as getStatus can read it from other
 * components. Results go out as local broadcasts. A loaded or expanded playlist is kept in the
 * static currentPlaylist, and EXPAND and SAVE work on whatever is held there, so a successful LOAD
 * or a setCurrentPlaylist call has to come first. CANCEL is handled in onStartCommand on the main
 * thread, so it can reach the worker's cache or expander while a request is running.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1589549627_6ce10c34ef_PlaylistManager extends IntentService {

  /**
   * Written on the worker thread and read by onDestroy on the main thread, which is why it is
   * volatile; it also feeds the STATUS extra of error broadcasts.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Only ever set to true, by a CANCEL intent, and kept for the life of this service instance.
   */
  private volatile boolean cancelled;
  /**
   * Replaced by each load or save so the cancel paths can always reach the cache currently doing
   * file work.
   */
  private volatile Playlist.PlaylistCache fileHandler;
  /**
   * Holds the expander from the latest expand so CANCEL and onDestroy can call cancel() on it
   * mid-run.
   */
  private volatile Playlist.PlaylistExpander playlistBuilder;
  /**
   * Set in onCreate and used by all three broadcast helpers, so nothing may broadcast before
   * onCreate.
   */
  private android.support.v4.content.LocalBroadcastManager broadcastManager;

  public Audioplayer_1589549627_6ce10c34ef_PlaylistManager() {
    super("Audioplayer_1589549627_6ce10c34ef_PlaylistManager");
  }

  /**
   * The last loaded or expanded playlist, kept in memory
   */
  private static Playlist currentPlaylist;

  static void setCurrentPlaylist(final Playlist playlist) {
    currentPlaylist = playlist;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Setup the broadcast manager for communicating with the UI
    broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // If this is stopped or destroyed, try and interrupt processing.
    // A save in progress is not interrupted
    if (status != PlaylistStatus.SAVING) {
      // Only a cache that is still loading or saving is marked, so a finished cache keeps its
      // state.
      if (fileHandler != null && (fileHandler.isLoading() || fileHandler.isSaving())) {
        fileHandler.state = Playlist.PlaylistCache.LoadState.CANCELLED;
      }
    }
    if (playlistBuilder != null) {
      if (playlistBuilder.isPending() || playlistBuilder.isRunning()) {
        playlistBuilder.cancel();
      }
    }

    super.onDestroy();
  }

  /**
   * Runs on the main thread before the intent is queued, so a CANCEL acts at once instead of
   * waiting behind the request in onHandleIntent.
   */
  @Override
  public int onStartCommand(Intent i, int flags, int startId) {
    if (i != null && "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549627_6ce10c34ef.PlaylistManager.action.CANCEL".equals(i.getAction())) {
      cancelled = true;
      if (fileHandler != null) {
        fileHandler.state = Playlist.PlaylistCache.LoadState.CANCELLED;
      }
      if (playlistBuilder != null) {
        playlistBuilder.cancel();
      }
      stopSelf();
    }

    // The CANCEL intent is still queued, and onHandleIntent treats it as a no-op.
    return super.onStartCommand(i, flags, startId);
  }

  /**
   * Process 'load', 'expand' and 'save' requests in the background.
   *
   * The data loaded and expanded is kept in memory waiting for the UI.
   *
   * @param i The intent to start this background process
   */
  @Override
  protected void onHandleIntent(Intent i) {
    if (i != null) {
      final String action = i.getAction();
      Playlist p;

      // Load the playlist from a file
      if ("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549627_6ce10c34ef.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = i.getStringExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME");
        // Defaults to 86400000 ms when the extra is absent; createLoadIntent sends 0, which
        // loadPlaylist treats as no age limit.
        final long maxAge = i.getLongExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.MAX_AGE_MILLISECS",
            86400000L);

        // A missing or empty name fails before any file access; the error broadcast omits FILENAME
        // when it is null.
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }

        p = this.loadPlaylist(filename, maxAge);

        // A cancel can land at any point during the read, so even a playlist that loadPlaylist
        // returned is dropped here and currentPlaylist is left unchanged.
        if (cancelled || (fileHandler != null && fileHandler.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }

        if (p != null) {
          if (p != null) {
            final Intent broadcast = new Intent();
            broadcast
                .setAction("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549627_6ce10c34ef.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

            // Keep in memory for the UI
            setCurrentPlaylist(p);

            broadcast.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME", filename);
            broadcast.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.PLAYLIST_ID", p.id);
            broadcastManager.sendBroadcast(broadcast);
          }
        }
        else {
          // The STATUS extra carries whatever loadPlaylist left, for example STALE or NOT_FOUND,
          // or still LOADING when the cache reported failure without throwing.
          Intent broadcast = new Intent();
          broadcast
              .setAction("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549627_6ce10c34ef.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          broadcast.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.STATUS", status.name());
          broadcast.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME", filename);
          broadcastManager.sendBroadcast(broadcast);
        }
      }

      // Expand the playlist currently held in memory with data from the Android resources referenced
      else if ("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549627_6ce10c34ef.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion works on the in-memory playlist, so it fails with ERROR_EXPANDING unless one
        // was loaded or set first.
        p = currentPlaylist;

        if (p == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        // The id is kept so error broadcasts can name the playlist even when expansion produced
        // nothing.
        final String savedPlaylistId = p.id;

        // Each id names a string-array resource that doExpand reads.
        final int filesResId = i.getIntExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILES_RES_ID", 0);
        final int titlesResId = i.getIntExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.TITLES_RES_ID", 0);
        final int descriptionsResId = i.getIntExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        final int trackTypesResId = i.getIntExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        final String filename = i.getStringExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME");

        // Save after expanding if requested and a file name is given
        final boolean toSave = !"".equals(filename)
            && i.getBooleanExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
        Playlist expandedPl = doExpand(p, filesResId, titlesResId, descriptionsResId, trackTypesResId);
        // doExpand has already reported a cancel that came before expansion began.
        if (status == PlaylistStatus.CANCELLED_EXPANDING) return;

        // A cancel that arrives during expand() shows up only through the builder's own flag.
        if (playlistBuilder != null) {
          if (playlistBuilder.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, savedPlaylistId);
            return;
          }
        }

        if (expandedPl != null) {
          // Successfully expanded
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.onPlaylistExpanded(expandedPl);

          if (expandedPl != null) {
            final Intent broadcast = new Intent();
            broadcast
                .setAction("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549627_6ce10c34ef.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

            // Keep in memory for the UI
            setCurrentPlaylist(expandedPl);

            broadcast.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.PLAYLIST_ID", expandedPl.id);
            broadcastManager.sendBroadcast(broadcast);
          }

          // Saving runs after the EXPANDED broadcast, so receivers then see SAVING followed by a
          // separate SAVED or ERROR broadcast.
          if (toSave) savePlaylist(expandedPl, filename);
        }
        else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, savedPlaylistId);
        }
      }

      // Save the Playlist to a file
      else if ("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549627_6ce10c34ef.PlaylistManager.action.SAVE".equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        final String filename = i.getStringExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME");
        // With no playlist in memory, savePlaylist reports ERROR_SAVING.
        final Playlist savePL = currentPlaylist;
        savePlaylist(savePL, filename);
      }

      // Cancelling is handled in onStartCommand
      else if ("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549627_6ce10c34ef.PlaylistManager.action.CANCEL".equals(action)) {
      }
    }
  }

  /**
   * Loads a cached playlist from a file.
   *
   * @param filename The file name
   * @param maxAge Maximum age in milliseconds, no limit if 0 or less
   * @return The playlist, or null if it is missing, stale or could not be read
   */
  private Playlist loadPlaylist(final String filename, final long maxAge) {
    Playlist p = null;

    // Kept in the field rather than a local so that onStartCommand and onDestroy can mark it
    // CANCELLED.
    fileHandler = new Playlist.PlaylistCache();
    if (fileHandler != null) {
      try {
        // The time is taken before the read, so the age is measured from the start of the load.
        final long now = System.currentTimeMillis();
        fileHandler.load(this, filename);
        // A cancelled or failed load leaves p null and the status at LOADING; onHandleIntent
        // detects the cancel itself.
        if (!fileHandler.isCancelled() && !fileHandler.hasFailed()) {
          // Is the file too old?
          final long age = now - fileHandler.timestamp;
          // Example: a timestamp 1000 ms before now with maxAge 500 gives STALE. A timestamp in
          // the future gives a negative age, which is also stale. A maxAge of 0 skips the check
          // entirely.
          if (maxAge > 0 && (age < 0 || age > maxAge)) {
            setStatus(PlaylistStatus.STALE);
          }
          else {
            p = fileHandler.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told before onHandleIntent runs its cancel check.
            AudioService.onPlaylistLoaded(p);
          }
        }
      }
      catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return p;
  }

  private void savePlaylist(final Playlist savePL, final String filename) {
    if (savePL == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }

    // SAVING is set again because the expand path arrives here with status EXPANDED, and onDestroy
    // relies on SAVING to leave the write alone.
    setStatus(PlaylistStatus.SAVING);
    // The cache wraps the playlist being written and replaces any earlier load cache in the field.
    fileHandler = new Playlist.PlaylistCache(savePL);
    if (fileHandler == null) {
      return;
    }
    try {
      fileHandler.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastSaved(filename);
    }
    catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * Returns null when a cancel was flagged before it started (reporting CANCELLED_EXPANDING
   * itself) or when getResources() gives null. Otherwise it copies the playlist's metadata onto a
   * fresh expander, feeds it four string arrays and builds the result.
   */
  private Playlist doExpand(final Playlist curPlaylist, final int filesResId, final int titlesResId, final int descriptionsResId, final int trackTypesResId) {
    Playlist expandedPl = null;

    if (cancelled) {
      setStatus(PlaylistStatus.CANCELLED_EXPANDING);
      broadcastError(null, curPlaylist.id);
      return expandedPl;
    }

    final Resources r = getResources();
    if (r != null) {
      // Stored in the field before the arrays are read, so a CANCEL during expansion can reach it.
      playlistBuilder = new Playlist.PlaylistExpander(curPlaylist.id, curPlaylist.name);
      if (playlistBuilder != null) {
        final String[] files = r.getStringArray(filesResId);
        final String[] titles = r.getStringArray(titlesResId);
        final String[] descriptions = r.getStringArray(descriptionsResId);
        final String[] trackTypes = r.getStringArray(trackTypesResId);
        final Playlist.PlaylistExpander builder = playlistBuilder;
        builder.imageUrl = curPlaylist.imageUrl;
        builder.author = curPlaylist.author;
        builder.description = curPlaylist.description;
        builder.category = curPlaylist.category;
        // Inflate the loaded playlist with resource data
        expandedPl = builder.expand(files, titles, descriptions, trackTypes).build();
      }
    }

    return expandedPl;
  }

  /**
   * The field serves this instance and the preferences serve other components; commit() writes
   * synchronously, so a getStatus call made right after sees the new value.
   */
  private void setStatus(final PlaylistStatus newStatus) {
    status = newStatus;
    saveStatus("STATUS", newStatus);
  }

  private void saveStatus(final String key, final PlaylistStatus newStatus) {
    final SharedPreferences sp = this.getSharedPreferences(
        "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549627_6ce10c34ef.PlaylistManager", MODE_PRIVATE);
    if (sp != null) {
      final SharedPreferences.Editor ed = sp.edit();
      if (ed != null) {
        ed.putString(key, newStatus.name());
        ed.commit();
      }
    }
  }

  /**
   * Reads the last saved status
   *
   * @return the saved status, or UNKNOWN if none was saved
   */
  static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
    // Reads the same preferences file as saveStatus; valueOf throws IllegalArgumentException if
    // the stored name matches no constant.
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    final SharedPreferences sp = contextWrapper.getSharedPreferences(
        "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549627_6ce10c34ef.PlaylistManager", MODE_PRIVATE);

    if (sp != null && sp.contains("STATUS")) {
      status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return status;
  }

  /**
   * These helpers read the persisted status, so they describe the last step even after the service
   * has stopped; a load that ended STALE, for instance, makes all three false.
   */
  static boolean isExpanding(final ContextWrapper contextWrapper) {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
    final PlaylistStatus currentStatus = getStatus(contextWrapper);
    return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
    final PlaylistStatus currentStatus = getStatus(contextWrapper);
    return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
  }

  /**
   * The action is the prefix plus "action.LOAD", the exact string onHandleIntent matches, and a
   * max age of 0 turns off the staleness check.
   */
  static Intent createLoadIntent(final Context context, final String filename) {
    final Intent loadIntent = new Intent(getActionPrefix() + "action.LOAD", null, context,
        Audioplayer_1589549627_6ce10c34ef_PlaylistManager.class);

    loadIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME", filename);
    loadIntent.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

    return loadIntent;
  }

  private void broadcastSaved(final String filename) {
    Intent broadcast = new Intent();
    broadcast.setAction("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549627_6ce10c34ef.PlaylistManager.broadcast.PLAYLIST_SAVED");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(broadcast);
  }

  /**
   * The STATUS extra is read when the broadcast is sent, so callers set the status first; FILENAME
   * and PLAYLIST_ID are added only when non-null.
   */
  private void broadcastError(final String filename, final String playlistId) {
    Intent broadcast = new Intent();
    broadcast.setAction("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549627_6ce10c34ef.PlaylistManager.broadcast.ERROR");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) broadcast.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null) broadcast.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    broadcastManager.sendBroadcast(broadcast);
  }

  /**
   * This matches the prefix of every action and broadcast string here, but not the extra keys,
   * which use a shorter prefix.
   */
  public static String getActionPrefix() {
    return "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549627_6ce10c34ef.PlaylistManager.";
  }

}
