/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. onStartCommand acts on CANCEL at once on the main
 * thread by flagging the current loader and expander. onHandleIntent dispatches LOAD, EXPAND and
 * SAVE. Expansion and saving work on the static current playlist, which a successful load, an
 * expansion or setCurrentPlaylist replaces. Each step records a PlaylistStatus both in a field and
 * in a private preferences file, so other components can poll it through getStatus and the is…
 * helpers.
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

/**
 * <code>PlaylistManager</code> manages playlists.  More specifically, it can
 * load playlists from files, expand them if necessary, and save them to files.</p> 
 */
public class Audioplayer_1589549422_bad859550c_PlaylistManager extends IntentService {
	/**
	 * Set only by a CANCEL intent on the main thread and read on the worker thread; nothing here
	 * resets it, so it stays true for the rest of this service instance's life.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Replaced on each loadPlaylist and savePlaylist call, so a cancel reaches only the most
	 * recent load or save.
	 */
	private volatile Playlist.PlaylistCache playlistLoader;
	/**
	 * Created by the latest EXPAND request and kept so that CANCEL and onDestroy can stop it.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
	/**
	 * broadcastError reads this to fill the STATUS extra, so every error path sets it before
	 * broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	// only updated by this service's thread
	/**
	 * Static, so it outlives a service instance: a later EXPAND or SAVE can use a playlist loaded
	 * by an earlier run of the service.
	 */
	private static Playlist currentPlaylist = null;
	private static final String PREFERENCES_FILE =
							"com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549422_bad859550c.PlaylistManager" ;
	private static final String STATUS_KEY = "STATUS";
	
	/**
	 * Does nothing apart from construct the super class IntentService.
	 */
	public Audioplayer_1589549422_bad859550c_PlaylistManager() {
		super("Audioplayer_1589549422_bad859550c_PlaylistManager");
	}

	/**
	 * Lets other classes supply the playlist that EXPAND and SAVE work on.
	 */
	static void setCurrentPlaylist( final Playlist playlist ) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
    /**
     * Initialize the <code>PlaylistManager</code> by creating a
     * local broadcast manager. 
     */
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses this manager, and onCreate runs before any intent is
		// handled.
		localBroadcastManager = android.support.v4.content.
				LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Cancels a running load, unless a save is in progress, and a running
	 * expansion.
	 */
	@Override
	public void onDestroy() {
		if( status == PlaylistStatus.SAVING ) {
			// let it finish; no safe rollback...
		} else if( playlistLoader != null &&
				   ( playlistLoader.isLoading() || playlistLoader.isSaving() ) ) {
			// The loader is stopped by writing its state field directly; no cancel method is
			// called on it.
			playlistLoader.state = Playlist.PlaylistCache.LoadState.CANCELLED;
		}
		if( playlistExpander != null &&
			( playlistExpander.isPending() || playlistExpander.isRunning() ) ) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Handles a cancel request right away, before it reaches the worker
	 * thread, and stops the service.
	 */
	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// onStartCommand runs on the main thread while onHandleIntent may still be busy with an
		// earlier intent, so CANCEL takes effect here instead of waiting in the queue.
		if( intent != null ) {
			if( CANCEL.equals( intent.getAction() ) ) {
				cancelRequested = true;
				if( playlistLoader != null ) {
					playlistLoader.state = Playlist.PlaylistCache.LoadState.CANCELLED;
				}
				if( playlistExpander != null ) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		// The intent is still queued for onHandleIntent, including CANCEL, which does nothing
		// there.
		return super.onStartCommand( intent, flags, startId );
	}
	
	/**
	 * Handles intents to factor them into the appropriate tasks.
	 */
	@Override
	protected void onHandleIntent( Intent intent ) {
		if( intent != null ) {
			final String action = intent.getAction();
			if( LOAD.equals( action ) ) {
				// LOADING is stored before the filename check, so a missing filename goes straight
				// from LOADING to ERROR_LOADING.
				setStatus( PlaylistStatus.LOADING );
				final String filename = intent.getStringExtra( FILENAME );
				// The default is one day, 86,400,000 ms; createLoadIntent passes 0, which
				// loadPlaylist treats as accepting any age.
				final long maxAge = intent.getLongExtra( MAX_AGE_MILLISECS,
					86400000L ); // one day
				if( filename == null ||  "".equals( filename ) ) {
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( filename, null );
					return;
				}
				final Playlist playlist = loadPlaylist( filename, maxAge );
				// Checked after the load, so a cancel that arrived during it wins even if a
				// playlist was read.
				if( cancelRequested ||
					( playlistLoader != null && playlistLoader.isCancelled() ) ||
					( playlistExpander != null && playlistExpander.isCancelled() ) ) {
					setStatus( PlaylistStatus.CANCELLED_LOADING );
					broadcastError( filename, null );
					return;
				}
				// The broadcast carries the status loadPlaylist left, such as STALE or NOT_FOUND,
				// so receivers can tell why nothing was loaded; a failure reported without an
				// exception leaves it at LOADING.
				if( playlist == null ) {
					final Intent intent2 = new Intent();
					intent2.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
					intent2.addCategory( Intent.CATEGORY_DEFAULT );
					intent2.putExtra( STATUS, status.name() );
					intent2.putExtra( FILENAME, filename );
					localBroadcastManager.sendBroadcast(intent2);
				} else {
	                if( playlist != null ) {
						final Intent intent2 = new Intent();
						intent2.setAction( BROADCAST_PLAYLIST_LOADED );
						intent2.addCategory( Intent.CATEGORY_DEFAULT );
						// The loaded playlist becomes the one later EXPAND and SAVE requests use.
						currentPlaylist = playlist;
						intent2.putExtra(FILENAME, filename);
						intent2.putExtra( PLAYLIST_ID, playlist.id );
						localBroadcastManager.sendBroadcast(intent2);
	                }
				}
			} else if( EXPAND.equals( action ) ) { // Expand Playlist
                setStatus( PlaylistStatus.EXPANDING );
				// Read once into a local so the checks and the expansion below all use the same
				// playlist.
				Playlist currentPlaylist =
						Audioplayer_1589549422_bad859550c_PlaylistManager.currentPlaylist;
				if( currentPlaylist == null) {
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
					return;
				}
				// Kept for the error broadcasts below.
				String playlistId = currentPlaylist.id;
				// Expand and save the playlist
				final Playlist expandedPlaylist;
				// All four array resource ids must be supplied; the default 0 names no resource,
				// and getStringArray throws for it.
				final int songsResId =
						intent.getIntExtra( FILES_RES_ID, 0 );
				final int songTitlesResId =
						intent.getIntExtra( TITLES_RES_ID, 0 );
				final int songDescriptionsResId =
						intent.getIntExtra( DESCRIPTIONS_RES_ID, 0 );
				final int songTrackTypesResId =
						intent.getIntExtra( TRACK_TYPES_RES_ID, 0 );
				final String filename = intent.getStringExtra( FILENAME );
				// Needs both the extra set to true and a filename other than the empty string; a
				// missing filename passes this test, and savePlaylist then reports ERROR_SAVING.
				final boolean save =
						( ! "".equals( filename ) ) &&
						intent.getBooleanExtra(
								SAVE_AFTER_EXPANDING, false);
				// A CANCEL that arrived before the expansion started skips it.
				if( cancelRequested ) {
					setStatus( PlaylistStatus.CANCELLED_EXPANDING );
					broadcastError( null, currentPlaylist.id );
					return;
				} else {
					if( currentPlaylist == null ) {
						expandedPlaylist = null;
					} else {
						final Resources resources = getResources();
						if( resources != null ) {
							playlistExpander =
									new Playlist.PlaylistExpander( currentPlaylist.id,
														  currentPlaylist.name );
							if( playlistExpander == null ) {
								expandedPlaylist = null;
							} else {
								final String[] songPaths =
									resources.getStringArray( songsResId );
								
								final String[] songTitles =
									resources.getStringArray( songTitlesResId );
								
								final String[] songDescriptions =
									resources.getStringArray(
										songDescriptionsResId );
								
								final String[] songTrackTypes =
									resources.getStringArray(
										songTrackTypesResId );
								
								playlistExpander.description = currentPlaylist.description;
								playlistExpander.author = currentPlaylist.author;
								playlistExpander.category = currentPlaylist.category;
								playlistExpander.
									imageUrl = currentPlaylist.imageUrl;
								
								expandedPlaylist = playlistExpander
										.expand( songPaths,
												 songTitles,
												 songDescriptions,
												 songTrackTypes )
										.build();
							}
						} else {
							expandedPlaylist = null;
						}
					}
				}
				// A cancel during expansion wins over its result.
				if( playlistExpander != null &&
					playlistExpander.isCancelled() ) {
					setStatus( PlaylistStatus.CANCELLED_EXPANDING );
					broadcastError( null, playlistId );
					return;
				} else if( expandedPlaylist == null ) {
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, playlistId );
				} else {
					setStatus( PlaylistStatus.EXPANDED );
					// AudioService is told before the broadcast is sent and before the static
					// current playlist is replaced.
					AudioService.onPlaylistExpanded( expandedPlaylist );
					
		            // Broadcast the updated playlist
					if( expandedPlaylist != null ) {
						final Intent intent3 = new Intent();
						intent3.setAction(
								BROADCAST_PLAYLIST_EXPANDED );
						intent3.addCategory(
								Intent.CATEGORY_DEFAULT );
						// A later SAVE then writes the expanded version.
						Audioplayer_1589549422_bad859550c_PlaylistManager.currentPlaylist =
								expandedPlaylist;
						intent3.putExtra(
							PLAYLIST_ID, expandedPlaylist.id );
						localBroadcastManager.sendBroadcast(intent3);
					}
					// Runs on the same worker thread after the broadcast, so SAVED or ERROR_SAVING
					// replaces the EXPANDED status.
					if( save ) {
						savePlaylist( expandedPlaylist, filename );
					}
					return;
				}
			} else if( SAVE.equals( action ) ) {
				// Save a playlist
				setStatus( PlaylistStatus.SAVING );
				final String filename = intent.getStringExtra( FILENAME );
				// Saves whichever playlist is current; a null one ends in ERROR_SAVING.
				final Playlist playlist = currentPlaylist;
				savePlaylist( playlist, filename );
			} else if( CANCEL.equals( action ) ) {
				// handled in onStartCommand()
			}
		}
	}
	/**
	 * Loads a playlist from a cache file, provided that the cached data is
	 * not older than the given maximum age.
	 * 
	 * @param filename
	 * 		the name of the file to load.
	 * @param maxAge
	 * 		the maximum age of the cache data in milliseconds; zero or less
	 * 		accepts any age.
	 * @return
	 * 		the loaded playlist, or null if it was stale, not found, could
	 * 		not be read or loading got cancelled.
	 */
	private Playlist loadPlaylist( final String filename, final long maxAge ) {
		// Stored in the field so CANCEL and onDestroy can reach the loader while it loads.
		playlistLoader = new Playlist.PlaylistCache();
		if( playlistLoader != null ) {
			try {
				// Taken before loading, so the age is measured from the start of the load.
				final long currentTime = System.currentTimeMillis();
				playlistLoader.load( this, filename );
				final Playlist playlist;
				// A cancel or a failure without an exception returns null and leaves the status at
				// LOADING.
				if( playlistLoader.isCancelled() ||
					playlistLoader.hasFailed() ) {
					playlist = null;
				} else {
					final long ageInMillisecs =
							currentTime - playlistLoader.timestamp;
					// Example: a timestamp one hour old gives an age of 3,600,000, within the
					// 86,400,000 default, so FRESH; a timestamp in the future gives a negative
					// age, which is stale unless maxAge is zero or less.
					if( maxAge <= 0 ||
						( ageInMillisecs >= 0 && ageInMillisecs <= maxAge ) ) {
						playlist = playlistLoader.getPlaylist( this );
						setStatus( PlaylistStatus.FRESH );
						AudioService.onPlaylistLoaded(playlist);
					} else {
						playlist = null;
						setStatus( PlaylistStatus.STALE );
					}
				}
				return playlist;
			} catch (FileNotFoundException e) {
				setStatus( PlaylistStatus.NOT_FOUND );
			} catch (IOException e) {
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		return null;
	}
	
	private void savePlaylist(
			final Playlist playlist, final String filename ) {
		// A null playlist, or a null or empty filename, falls through to ERROR_SAVING and an error
		// broadcast.
		if( playlist != null
				&& filename != null && ! "".equals( filename ) ) {
			setStatus( PlaylistStatus.SAVING );
			// Replaces the loader field, so CANCEL during the save reaches this cache.
			playlistLoader = new Playlist.PlaylistCache( playlist );
			if( playlistLoader == null ) {
				return;
			}
			try {
				playlistLoader.save( this, filename );
				setStatus( PlaylistStatus.SAVED );
				broadcastSaved( filename );
				// Skips the error path below, which only an IOException from save or bad input
				// reaches.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( filename, null );
	}
	
	/**
	 * Sets the current status, both for this playlist manager and for user
	 * preferences where it can be read by others to check whether a playlist is
	 * loading, stale, etc.
	 * 
	 * @param status
	 * 		the status to set and store
	 */
	private void setStatus(
			final PlaylistStatus status ) {
		// The field is set first so a broadcastError that follows on this thread reports the new
		// value.
		this.status = status;
		putStatus( STATUS_KEY, status );
	}

	/**
	 * Applies a <code>PlaylistManager</code> status to a stored parameter,
	 * which may or may not already be present in the user preferences
	 * database.
	 * 
	 * @param key
	 * 		the key for the parameter's new value.
	 * @param status
	 * 		the status to set, which gets stored in the form of a human-
	 * 		legible enumerator name
	 */
	private void putStatus(
			final String key,
			final PlaylistStatus status ) {
		final SharedPreferences settings =
				getSharedPreferences( PREFERENCES_FILE, Context.MODE_PRIVATE );
		if( settings != null ) {
			final SharedPreferences.Editor editor = settings.edit();
			if( editor != null ) {
				editor.putString( key, status.name() );
				// commit writes synchronously, so getStatus called right after this sees the new
				// value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the last status stored by this service from its preferences file, from any
	 * ContextWrapper in the app.
	 */
	static PlaylistStatus getStatus( final ContextWrapper contextWrapper ) {
		// UNKNOWN when nothing has been stored; a stored string that is not a PlaylistStatus name
		// makes valueOf throw IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences settings =
				contextWrapper.getSharedPreferences(
						PREFERENCES_FILE, Context.MODE_PRIVATE
				);
		if( settings != null && settings.contains( STATUS_KEY ) ) {
			status = PlaylistStatus.
					valueOf( settings.getString(
							STATUS_KEY, PlaylistStatus.UNKNOWN.name() ) );
		}
		return status;
	}
	
	static boolean isExpanding(
			ContextWrapper contextWrapper ) {
		return
			   ( getStatus( contextWrapper ) == PlaylistStatus.EXPANDING );
	}
	
	static boolean isLoadingOrExpanding(
			ContextWrapper contextWrapper ) {
		final PlaylistStatus status = getStatus( contextWrapper );
		return
				( status == PlaylistStatus.LOADING ||
				    status == PlaylistStatus.EXPANDING );
	}
	
	static boolean isSavingOrExpanding(
			ContextWrapper contextWrapper ) {
		final PlaylistStatus status = getStatus( contextWrapper );
		return
				( status == PlaylistStatus.SAVING ||
				  status == PlaylistStatus.EXPANDING );
	}

	/**
	 * Prefix for the action and broadcast names; the extras use a different fixed prefix.
	 */
	private static String ACTION_PREFIX =
					"com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549422_bad859550c." +
					"PlaylistManager.";
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	public static final String LOAD =
			ACTION_PREFIX + "action.LOAD";
	
	public static final String MAX_AGE_MILLISECS =
			"com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Explicit intent to this service; a max age of 0 accepts cached data of any age.
	 */
	static Intent createLoadIntent(
			Context context, final String filename ) {
		final Intent intent = new Intent(
				LOAD, null,
				context,
				Audioplayer_1589549422_bad859550c_PlaylistManager.class );
		intent.putExtra(
				FILENAME,
				filename);
		intent.putExtra(
				MAX_AGE_MILLISECS, 0L );
		return intent;
	}
	
	public static final String SAVE =
			ACTION_PREFIX + "action.SAVE";
	public static final String SAVE_AFTER_EXPANDING =
			"com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXPAND =
			ACTION_PREFIX + "action.EXPAND";
	public static final String CANCEL =
			ACTION_PREFIX + "action.CANCEL";
	public static final String FILENAME =
			"com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME";
	public static final String PLAYLIST_ID =
			"com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.PLAYLIST_ID";
    public static final String STATUS =
    		"com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.STATUS";
	public static final String FILES_RES_ID =
			"com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILES_RES_ID";
	public static final String TITLES_RES_ID =
			"com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID =
			"com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID =
			"com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String BROADCAST_PLAYLIST_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR =
			ACTION_PREFIX + "broadcast.ERROR";
	
	private void broadcastSaved( final String filename ) {
		final Intent intent = new Intent();
		intent.setAction(
				BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(
			final String filename,
			final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR );
		intent.addCategory(Intent.CATEGORY_DEFAULT );
		intent.putExtra( STATUS, status.name() );
		// FILENAME and PLAYLIST_ID are added only when not null, so receivers must handle either
		// being absent.
		if( filename != null ) {
			intent.putExtra(
					FILENAME, filename);
		}
		if( playlistId != null ) {
			intent.putExtra(
					PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

}
