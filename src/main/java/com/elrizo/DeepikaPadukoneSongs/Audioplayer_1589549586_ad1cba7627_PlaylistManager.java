/*
 * An IntentService that loads, expands and saves playlists on its worker thread, reporting each
 * outcome through app-local broadcasts and writing a status to private shared preferences that
 * other components read through the static helpers. onHandleIntent dispatches on the action:
 * loading goes through a PlaylistCache with an age check, expanding builds a new playlist from
 * four string-array resources through a PlaylistExpander, and saving writes a playlist through a
 * new cache. The static currentPlaylist is the shared state: successful load and expand broadcasts
 * set it, and the expand and save actions read it. Cancel requests are caught in onStartCommand on
 * the main thread, which sets a volatile flag and cancels the cache and expander fields that the
 * worker checks after its long steps.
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

public class Audioplayer_1589549586_ad1cba7627_PlaylistManager extends IntentService
{
	static final String ACTION_PREFIX = "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549586_ad1cba7627.PlaylistManager.";
	static final String ACTION_LOAD_PLAYLIST		= ACTION_PREFIX + "action.LOAD";
	static final String ACTION_EXPAND_PLAYLIST		= ACTION_PREFIX + "action.EXPAND";
	static final String ACTION_SAVE_PLAYLIST		= ACTION_PREFIX + "action.SAVE";
	static final String ACTION_CANCEL				= ACTION_PREFIX + "action.CANCEL";

	/**
	 * Receivers register for these names; every broadcast goes through LocalBroadcastManager, so
	 * it stays inside the app process.
	 */
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * Extra keys are built by constructExtraName under a prefix of their own, not ACTION_PREFIX,
	 * so senders and receivers must use these constants rather than rebuilding the strings.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = constructExtraName("MAX_AGE_MILLISECS");
	static final String EXTRA_FILENAME = constructExtraName("FILENAME");
	static final String EXTRA_PLAYLIST_ID = constructExtraName("PLAYLIST_ID");
	static final String EXTRA_SAVE_AFTER_EXPANDING = constructExtraName("SAVE_AFTER_EXPANDING");
	static final String EXTRA_FILES_RES_ID = constructExtraName("FILES_RES_ID");
	static final String EXTRA_TITLES_RES_ID = constructExtraName("TITLES_RES_ID");
	static final String EXTRA_DESCRIPTIONS_RES_ID = constructExtraName("DESCRIPTIONS_RES_ID");
	static final String EXTRA_TRACK_TYPES_RES_ID = constructExtraName("TRACK_TYPES_RES_ID");
	static final String EXTRA_STATUS = constructExtraName("STATUS");

	/**
	 * The status is kept under this preferences file and key so getStatus can read it from any
	 * ContextWrapper without a reference to the running service.
	 */
	static final String PREFS_PLAYLIST_MANAGER = "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549586_ad1cba7627.PlaylistManager";
	static final String PREFS_KEY_STATUS = "STATUS";

	/**
	 * Mirrors the last setStatus value; broadcastError and broadcastPlaylistNotLoaded send its
	 * name, and onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives service instances; it is set by broadcastPlayListLoaded,
	 * broadcastExpanded and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;


	// The playlist cache is at the class scale so that the cache can be cancelled.
	private volatile Playlist.PlaylistCache cache;

	// The playlist expander is at the class scale so that it can be cancelled.
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Written on the main thread in onStartCommand and read by the worker; once set it stays true
	 * for this instance, so a later queued load reports CANCELLED_LOADING and a later expand
	 * returns early.
	 */
	private volatile boolean cancelled;


	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}


	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}


	public Audioplayer_1589549586_ad1cba7627_PlaylistManager() {
		super("Audioplayer_1589549586_ad1cba7627_PlaylistManager");
	}


	@Override
	public void onCreate() {
		super.onCreate();

		// IntentService calls onCreate before any onHandleIntent, so every broadcast helper can
		// rely on this field.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// When the service is stopped, cancel any long lasting activities
		// that may be in progress...

		// Don't cancel saving...
		if ((status != PlaylistStatus.SAVING) && (cache != null) && (cache.isLoading() || cache.isSaving())) {
			cache.state = Playlist.PlaylistCache.LoadState.CANCELLED;
		}

		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handle cancel requests here so that they can be processed right away...

		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;

			// If any long-running operations are in process, cancel them...
			if (cache != null) {
				cache.state = Playlist.PlaylistCache.LoadState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			stopSelf();
		}

		// Super still queues the intent, so a cancel intent also reaches onHandleIntent, where its
		// branch does nothing.
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// One day unless the intent says otherwise.
				final long maxCacheAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if ((playlistFilename != null) && (!"".equals(playlistFilename))) {
					Playlist playlist = loadPlaylist(playlistFilename, maxCacheAgeMillisecs);

					// Cancellation is checked before the result, so a playlist loaded just before
					// a cancel is not broadcast; a failed load sends NOT_LOADED carrying the
					// status left by loadPlaylist, such as STALE or NOT_FOUND.
					if (cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, null);

					} else if (playlist != null) {
						broadcastPlayListLoaded(playlist, playlistFilename);

					} else {
						// The status set while loading is left as it is.
						broadcastPlaylistNotLoaded(playlist, playlistFilename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
				}

			} else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The static field is read once, so the whole expansion works from one source
				// playlist.
				final Playlist sourcePlaylist = currentPlaylist;

				if (sourcePlaylist != null) {
					final String sourcePlaylistId  = sourcePlaylist.id;

					// Callers must supply all four IDs; with the default 0, getStringArray throws
					// Resources.NotFoundException.
					final int filesResId					  = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId					  = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId				  = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId				  = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String expandedPlaylistFilename	  = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off; a null filename follows the extra, and
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding		  = (!"".equals(expandedPlaylistFilename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					Playlist expandedPlaylist = null;

					// A cancel that arrived before this intent ran returns before any expander is
					// created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					} else if (sourcePlaylist != null) {
						Resources resources = getResources();

						if (resources != null) {
							// Kept in the field so onStartCommand and onDestroy can cancel it
							// while expand() runs.
							expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);

							if (expander != null) {
								final String[] files				= resources.getStringArray(filesResId);
								final String[] titles				= resources.getStringArray(titlesResId);
								final String[] descriptions			= resources.getStringArray(descriptionsResId);
								final String[] trackTypes			= resources.getStringArray(trackTypesResId);

								// Carry the source playlist's attributes over to the expanded one.
								expander.description = sourcePlaylist.description;
								expander.category = sourcePlaylist.category;
								expander.imageUrl = sourcePlaylist.imageUrl;
								expander.author = sourcePlaylist.author;

								expandedPlaylist = expander.expand(files, titles,
										descriptions, trackTypes).build();
							}
						}
					}

					// Cancellation takes precedence over a built result.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistId);

					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService is told first; broadcastExpanded then sets currentPlaylist,
						// so a later save action writes the expanded list.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							broadcastExpanded(expandedPlaylist);
						}

						if (saveAfterExpanding) {
							// This runs on the same worker thread, and the EXPANDED status is
							// replaced by SAVING and then by SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, expandedPlaylistFilename);
						}

					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					}
				} else {
					// With no current playlist, the error broadcast carries neither a filename nor
					// a playlist ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// A null currentPlaylist or a missing filename ends in ERROR_SAVING and an error
				// broadcast.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancel requests are handled in onStartCommand().
			}
		}
	}

	/**
	 * Returns the playlist only when the cache loads without being cancelled or failing and is
	 * fresh enough; otherwise it returns null, with the status set to STALE, NOT_FOUND or
	 * ERROR_LOADING, or left at LOADING after a cancelled or failed load.
	 */
	private Playlist loadPlaylist(final String playlistFilename, final long maxCacheAgeMillisecs) {
		Playlist playlist = null;

		// The PlaylistCache object can be cancelled while it loads.
		cache = new Playlist.PlaylistCache();

		if (cache != null) {
			try {
				boolean useCache = true;
				// The time is taken before the load, so the load's own duration is not added to
				// the cache age.
				long currentTimestamp = System.currentTimeMillis();

				cache.load(this, playlistFilename);
				
				if (cache.isCancelled() || cache.hasFailed()) {
					useCache = false;
				}

				// For example, with a maximum of 86400000 and a cache written two days ago, the
				// age is 172800000, which is over the limit, so the status becomes STALE and null
				// is returned; a maximum of 0 or less accepts any age, even a negative one.
				if (useCache) {
					// Calculate the cache age.
					long cacheAgeMillisecs = currentTimestamp - cache.timestamp;

					// A negative cache age counts as stale.
					if ((maxCacheAgeMillisecs > 0) &&
							((cacheAgeMillisecs < 0) || (cacheAgeMillisecs > maxCacheAgeMillisecs))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = cache.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						// AudioService gets the playlist before onHandleIntent sends the loaded
						// broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				}

			} catch (FileNotFoundException e) {
				// FileNotFoundException extends IOException, so it must be caught first to get its
				// own status.
				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	private void savePlaylist(Playlist playlist, String playlistFilename) {
		if (playlist != null &&
			playlistFilename != null && !"".equals(playlistFilename)) {

			// Set again here because the expand path calls this method directly.
			setStatus(PlaylistStatus.SAVING);
			// Storing the new cache in the field lets a cancel request from onStartCommand mark
			// it.
			cache = new Playlist.PlaylistCache(playlist);

			if (cache == null) {
				return;
			}

			try {
				cache.save(this, playlistFilename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(playlistFilename);
				// Returning here skips the error report below, which every other path reaches.
				return;

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Success was not reached above, so the save was unsuccessful for some reason...
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilename, null);
	}

	/**
	 * The field and the preferences are updated together; commit() writes synchronously, so
	 * getStatus elsewhere sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		saveStatus(PREFS_KEY_STATUS, s);
	}

	private void saveStatus(String key, PlaylistStatus s) {
		SharedPreferences prefs = getSharedPreferences(PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(key, s.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when nothing has been written yet; valueOf throws IllegalArgumentException
	 * for a stored name that is not a PlaylistStatus.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);

		if ((prefs != null) && prefs.contains(PREFS_KEY_STATUS) ) {
			s = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, s.name()));
		}

		return s;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * These checks read only the stored status, so they can report LOADING or EXPANDING after the
	 * service has stopped mid-operation without writing a final status.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus s = getStatus(contextWrapper);
		return ((s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus s = getStatus(contextWrapper);
		return ((s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING));
	}

	private static String constructExtraName(String extraName) {
		return "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra." + extraName;
	}

	static Intent createLoadIntent(Context context, String playlistFilename) {
		// A max age of 0 accepts a cached playlist of any age.
		final long maxAgeMillisecs = 0;
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST,
				null, context, Audioplayer_1589549586_ad1cba7627_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillisecs);
		return intent;
	}

	private void broadcastPlayListLoaded(Playlist playlist, String playlistFilename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		// Because the intent carries this category, a receiver's IntentFilter must also list
		// CATEGORY_DEFAULT to match.
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending, so receivers can call getCurrentPlaylist when the broadcast arrives.
		currentPlaylist = playlist;
		broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistNotLoaded(Playlist playlist, String playlistFilename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Tells receivers why nothing was loaded.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastExpanded(Playlist playlist) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastSaved(String playlistFilename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * The filename and playlist ID are added only when they are non-null, so receivers must allow
	 * for either being absent.
	 */
	private void broadcastError(String playlistFilename, String sourcePlaylistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());

		if (playlistFilename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
		}

		if (sourcePlaylistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, sourcePlaylistId);
		}

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
