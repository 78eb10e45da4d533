/*
 * Runs as an IntentService that loads, expands and saves one playlist at a time on its worker
 * thread, recording each step in a status that is also written to shared preferences so other
 * components can read it through the static helpers. A load reads a cached playlist through a
 * PlaylistCache and checks its timestamp against a maximum age. An expand builds a new playlist
 * from four string-array resources with a PlaylistExpander seeded from the current playlist. A
 * save writes the current playlist through a new PlaylistCache. The static currentPlaylist links
 * the requests: load and expand replace it on success, while expand and save read it. Cancel
 * requests arrive in onStartCommand on the main thread and set flags that the worker checks once
 * its step returns.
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
 * Intent service that loads, expands and saves playlists in the background and reports the results
 * through local broadcasts.
 *
 * See {@link #createLoadIntent(Context, String)} for how to create an Intent that loads a playlist.
 *
 */
public class Audioplayer_1589549394_01b2e1ba40_PlaylistManager extends IntentService {

	/**
	 * SharedPreferences file that setStatus writes and getStatus reads, so writer and readers stay
	 * in step only while both use this name.
	 */
	private final static String PREFS_NAME = "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549394_01b2e1ba40.PlaylistManager";

	/** Preference key under which the current status is stored. */
	private final static String STATUS_KEY = "STATUS";

	/**
	 * Returned by getActionPrefix; nothing else in this class builds names from it.
	 */
	private final static String PREFIX = "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549394_01b2e1ba40.PlaylistManager.";

	private final static String ACTION = "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549394_01b2e1ba40.PlaylistManager.action.";

	/** An intent-action indicating that "cancel" has been requested. */
	final static String ACTION_CANCEL = ACTION + "CANCEL";

	/** An intent-action indicating that "load" has been requested. */
	final static String ACTION_LOAD = ACTION + "LOAD";

	/** An intent-action indicating that "expand" has been requested. */
	final static String ACTION_EXPAND = ACTION + "EXPAND";

	/** An intent-action indicating that "save" has been requested. */
	final static String ACTION_SAVE = ACTION + "SAVE";

	/**
	 * Common prefix of every extra key, used both on incoming requests and on outgoing broadcasts.
	 */
	private final static String EXTRA_ACTION = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.";

	/** Extra holding the name of the current status. */
	final static String EXTRA_STATUS = EXTRA_ACTION + "STATUS";

	/** Extra holding the current Playlist's ID. */
	final static String EXTRA_PLAYLIST_ID = EXTRA_ACTION + "PLAYLIST_ID";

	/** An intent parameter to define the name of a file to load, save, expand etc. */
	private final static String EXTRA_FILENAME = EXTRA_ACTION + "FILENAME";

	/**
	 * Maximum accepted age of the cached playlist in milliseconds; 0 or a negative value turns the
	 * age check in loadPlaylist off.
	 */
	private final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_ACTION + "MAX_AGE_MILLISECS";

	/**
	 * Resource ids of the four string arrays that the expand action reads and passes to
	 * PlaylistExpander.expand as files, titles, descriptions and track types.
	 */
	private final static String EXTRA_FILES_RES_ID = EXTRA_ACTION + "FILES_RES_ID";

	private final static String EXTRA_TITLES_RES_ID = EXTRA_ACTION + "TITLES_RES_ID";

	private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_ACTION + "DESCRIPTIONS_RES_ID";

	private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_ACTION + "TRACK_TYPES_RES_ID";

	/** Save the playlist after expanding it, using the filename specified in EXTRA_FILENAME. */
	private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_ACTION + "SAVE_AFTER_EXPANDING";

	private final static String ACTION_BROADCAST = "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549394_01b2e1ba40.PlaylistManager.broadcast.";

	/** Broadcast when the load operation has completed successfully. */
	final static String ACTION_PLAYLIST_LOADED = ACTION_BROADCAST + "PLAYLIST_LOADED";
	/** Broadcast when the load operation was not successful. */
	final static String ACTION_PLAYLIST_NOT_LOADED = ACTION_BROADCAST + "PLAYLIST_NOT_LOADED";
	/** Broadcast when the expand operation has completed successfully. */
	final static String ACTION_PLAYLIST_EXPANDED = ACTION_BROADCAST + "PLAYLIST_EXPANDED";
	/** Broadcast when the save operation has completed successfully. */
	final static String ACTION_PLAYLIST_SAVED = ACTION_BROADCAST + "PLAYLIST_SAVED";
	/** Broadcast when an error has occurred. */
	final static String ACTION_ERROR = ACTION_BROADCAST + "ERROR";

	/**
	 * Volatile because the worker thread writes it and the main thread reads it in onDestroy;
	 * broadcastError reports whatever value it holds at send time.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Cache task of the most recent load or save; the main thread may mark it CANCELLED while the
	 * worker is still using it.
	 */
	private volatile Playlist.PlaylistCache playlistTask;

	private volatile Playlist.PlaylistExpander expandTask;

	/**
	 * Set by a cancel request and never reset in this class, so any later load or expand on the
	 * same instance is reported as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so it is shared by every instance of the service and by callers of the setter and
	 * getter.
	 */
	private static Playlist currentPlaylist;

	static void setCurrentPlaylist(Playlist newPlaylist) {
		Audioplayer_1589549394_01b2e1ba40_PlaylistManager.currentPlaylist = newPlaylist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1589549394_01b2e1ba40_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1589549394_01b2e1ba40_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled, because every broadcast helper sends through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// If we're destroyed while a load is still in progress, mark it as cancelled
		if (status != PlaylistStatus.SAVING) {
			if (
							playlistTask != null &&
											(
															playlistTask.isLoading() || playlistTask.isSaving()
											)
					) {
				playlistTask.state = Playlist.PlaylistCache.LoadState.CANCELLED;
			}
		}
		// Only an expander that is still pending or running is cancelled; a finished one is left
		// as it is.
		if (
						expandTask != null &&
										(
														expandTask.isPending() || expandTask.isRunning()
										)
				) {
			expandTask.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistTask != null) {
					playlistTask.state = Playlist.PlaylistCache.LoadState.CANCELLED;
				}
				if (expandTask != null) {
					expandTask.cancel();
				}
				stopSelf();
			}
		}
		// Passing the intent on lets IntentService queue it for onHandleIntent; a cancel intent
		// therefore also reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Handles an Intent based on the action it contains.
	 * <ul>
	 *     <li>{@link #ACTION_LOAD}: load the playlist file specified
	 *     <li>{@link #ACTION_EXPAND}: expand the current playlist
	 *     <li>{@link #ACTION_SAVE}: save the current playlist
	 *     <li>{@link #ACTION_CANCEL}: nothing to do here; cancelling is handled in onStartCommand
	 * </ul>
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty filename skips loadPlaylist and reports ERROR_LOADING at once.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked before the result, so a playlist that loaded is
					// still dropped and reported as CANCELLED_LOADING if a cancel arrived during
					// the load.
					if (cancelled || (playlistTask != null && playlistTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(ACTION_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Published before the broadcast is sent, so receivers that call
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_FILENAME, filename);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
					}
					else {
						Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status set by loadPlaylist tells receivers why nothing was loaded:
						// for example STALE, NOT_FOUND or ERROR_LOADING.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Local copy, so a setCurrentPlaylist call made during the expand does not change
				// which playlist is expanded.
				Playlist playlistToExpand = currentPlaylist;
				if (playlistToExpand != null) {
					Playlist playlist;
					String playlistId = playlistToExpand.id;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename still passes the empty-string test; savePlaylist then
					// rejects the null and reports ERROR_SAVING.
					final boolean saveAfterwards = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						// Cancelled before expanding started.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;
					}
					else if (playlistToExpand != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expandTask = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
							if (expandTask != null) {
								final String[] filePaths = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Copy the playlist's settings to the expander
								expandTask.description = playlistToExpand.description;
								expandTask.author = playlistToExpand.author;
								expandTask.category = playlistToExpand.category;
								expandTask.imageUrl = playlistToExpand.imageUrl;
								// The four arrays go in this order; build() on the expander's
								// result gives the new playlist.
								playlist = expandTask.expand(filePaths, titles, descriptions, trackTypes).build();
							}
							else {
								playlist = null;
							}
						}
						else {
							playlist = null;
						}
					}
					else {
						playlist = null;
					}
					// A cancelled expander wins over a built playlist, which is then dropped.
					if (expandTask != null && expandTask.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told first; then currentPlaylist is replaced and the
						// EXPANDED broadcast is sent.
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcast);
						}
						// The save runs after the EXPANDED broadcast, so receivers get that
						// broadcast before the SAVED or ERROR one.
						if (saveAfterwards) {
							savePlaylist(playlist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// No current playlist is set, so the error broadcast carries neither a
					// playlist id nor a filename.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Set before the inputs are checked; savePlaylist changes it to ERROR_SAVING when
				// the playlist or filename is missing.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// No action needed
			}
		}
	}

	/**
	 * Returns the cached playlist only if the load was not cancelled, did not fail and passed the
	 * age check; in every other case it returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		playlistTask = new Playlist.PlaylistCache();
		Playlist playlist = null;
		if (playlistTask != null) {
			try {
				// Taken before the load, so the time spent loading is not counted in the age.
				final long now = System.currentTimeMillis();
				playlistTask.load(this, filename);
				if (
								playlistTask != null &&
												playlistTask.isCancelled() ||
												playlistTask.hasFailed()) {
					// Cancelled or failed
				}
				else {
					// Example: maxAgeMillis 86400000 with a timestamp two days old gives an age of
					// 172800000, which is more than the maximum, so the status is STALE and null
					// is returned; a timestamp in the future gives a negative age, which is also
					// treated as stale.
					final long age = now - playlistTask.timestamp;
					if (
									maxAgeMillis > 0 &&
													(
																	(age < 0) ||
																					(
																									age > maxAgeMillis
																					)
													)
							) {
						setStatus(PlaylistStatus.STALE);
					}
					else { // Load from cache
						// Only this branch yields a playlist, reports FRESH and notifies
						// AudioService.
						playlist = playlistTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * On success it sets SAVED, broadcasts the filename and returns early; a null playlist, a null
	 * or empty filename or an IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces playlistTask, so a later cancel or onDestroy acts on this save task rather
			// than on an earlier load.
			playlistTask = new Playlist.PlaylistCache(playlist);
			if (playlistTask == null) {
				return;
			}
			else try {
				playlistTask.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Field and preference are updated together, so broadcasts from this instance and getStatus
	 * calls from other components report the same value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the new value can be read
				// as soon as setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has been stored; a stored name that PlaylistStatus does not
	 * contain makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains(STATUS_KEY)) {
				final String statusName = settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return status;
	}

	static boolean isExpanding(final ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		// EXPANDING counts as loading here.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Sets a maximum age of 0, which turns the age check off, so any cached playlist is accepted
	 * whatever its timestamp.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589549394_01b2e1ba40_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void broadcastSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Reads the status field, so callers set the status first; the filename and playlist id are
	 * added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	public static String getActionPrefix() {
		return PREFIX;
	}
}
