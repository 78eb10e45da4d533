/*
 * Runs playlist jobs on an IntentService worker thread: it loads a cached playlist file, expands
 * the current playlist from string-array resources, and saves a playlist back to a file. Each job
 * records its progress as a PlaylistStatus, which setStatus writes both to a field and to shared
 * preferences, so the static isLoading, isBusy and isExpanding helpers can read it from any
 * context. A loaded or expanded playlist is kept in the static currentPlaylist, which EXPAND and
 * SAVE start from, so a LOAD or an earlier EXPAND must have set it first. Results go out as local
 * broadcasts carrying filename, playlist id or status extras, and CANCEL is caught early in
 * onStartCommand, where it sets flags that running jobs check.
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

public class Audioplayer_1589549571_23625d751b_PlaylistManager extends IntentService {
	
	/**
	 * Every action and broadcast string below starts with this prefix; the extras use their own
	 * fixed strings instead.
	 */
	public static String getActionPrefix() {
		return "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549571_23625d751b.PlaylistManager."; 
	}
	
	// actions		
	private static final String
			ACTION_LOAD = getActionPrefix() + "action.LOAD",
			ACTION_EXPAND = getActionPrefix() + "action.EXPAND",			
			ACTION_SAVE = getActionPrefix() + "action.SAVE",
			ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	
	// broadcasts
	public static final String
			BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR",
			BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED",
			BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED",
			BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED",
			BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	
	// extras for the ACTION_LOAD intent
	public static final String
			EXTRA_FILENAME = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME",
			EXTRA_MAX_AGE = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	// extras for the ACTION_EXPAND intent
	public static final String
			EXTRA_FILES_RES_ID = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILES_RES_ID",
			EXTRA_TITLES_RES_ID = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.TITLES_RES_ID",
			EXTRA_DESCRIPTIONS_RES_ID = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			EXTRA_TRACK_TYPES_RES_ID = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			EXTRA_SAVE_AFTER_EXPANDING = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";						
	
	// extras used by broadcasts
	public static final String
			EXTRA_STATUS = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.STATUS",			
			EXTRA_PLAYLIST_ID = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Written by the worker thread and read from onDestroy on the main thread, so it is volatile
	 * to make the latest value visible there.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * The active cache and expander; onStartCommand and onDestroy run on the main thread and mark
	 * them cancelled while the worker is using them, hence volatile.
	 */
	private volatile Playlist.PlaylistCache loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never reset, so it stays true for the rest of this service
	 * instance's life.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager localBroadcastManager;
	
	// The playlist most recently loaded or expanded.
	private static Playlist currentPlaylist;
	
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}	
	
	public Audioplayer_1589549571_23625d751b_PlaylistManager() {
		super(Audioplayer_1589549571_23625d751b_PlaylistManager.class.getSimpleName());
	}
	
	@Override
	public void onCreate() {
		super.onCreate();		
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish; only loading work is marked cancelled here, and a
		// running or pending expander is cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isLoading() || loader.isSaving()))
			loader.state = Playlist.PlaylistCache.LoadState.CANCELLED;		
		
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the CANCEL action is handled here.
		if (intent != null) {
			String action = intent.getAction();
			// IntentService calls onStartCommand on the main thread while onHandleIntent may still
			// be busy on the worker, so this cancel reaches a running job; super still queues the
			// intent, and onHandleIntent ignores it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				
				if (loader != null)
					loader.state = Playlist.PlaylistCache.LoadState.CANCELLED;
				
				if (expander != null)
					expander.cancel();
				
				stopSelf();
			}			
		}
		return super.onStartCommand(intent, flags, startId);
	}	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		
		final String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without a MAX_AGE extra the limit is 1000*60*60*24 = 86,400,000 ms, one day;
			// createLoadIntent always passes 0, which turns the age check off.
			long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 1000 * 60 * 60 * 24);
			
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendErrorBroadcast(filename, null);
				return;
			}
			
			Playlist playlist = loadPlaylist(filename, maxAge);
			
			// Checked after loadPlaylist returns, so a CANCEL that arrived during the load reports
			// CANCELLED_LOADING even if a playlist was read.
			if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				sendErrorBroadcast(filename, null);
				return;
			}
			
			// A null result carries in EXTRA_STATUS whatever status loadPlaylist left, such as
			// STALE, NOT_FOUND or ERROR_LOADING, so receivers can tell the cases apart.
			if (playlist == null) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				localBroadcastManager.sendBroadcast(broadcastIntent);				
				return;
			}
			
			if (playlist != null) {				
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				
				// Stored before the broadcast goes out, so receivers can fetch it with
				// getCurrentPlaylist.
				setCurrentPlaylist(playlist);
				
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				localBroadcastManager.sendBroadcast(broadcastIntent);
			}			
		}
		
		else if (ACTION_EXPAND.equals(action)) {			
			setStatus(PlaylistStatus.EXPANDING);
			
			Playlist oldPlaylist = getCurrentPlaylist();
			if (oldPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, null);
				return;
			}
			// Kept for the error broadcasts below, which report the playlist being expanded.
			String oldPlaylistId = oldPlaylist.id;
			
			int fileRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titleRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int typeRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);						
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename disables the save; a null filename passes this test and later
			// makes savePlaylist report ERROR_SAVING.
			boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
			Playlist playlist;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendErrorBroadcast(null, oldPlaylist.id);
				return;
			}
			else if (oldPlaylist != null) {
				Resources res = getResources();
				if (res == null) {
					playlist = null;
				} else {
					// The new expander keeps the old id and name; the other metadata is copied
					// over below, and the four resource arrays are passed to expand in files,
					// titles, descriptions, types order.
					expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);					
					if (expander == null) {
						playlist = null;
					} else {
						String[] files = res.getStringArray(fileRes);
						String[] titles = res.getStringArray(titleRes);
						String[] descriptions = res.getStringArray(descriptionRes);
						String[] types = res.getStringArray(typeRes);
						
						expander.author = oldPlaylist.author;
						expander.category = oldPlaylist.category;
						expander.imageUrl = oldPlaylist.imageUrl;
						expander.description = oldPlaylist.description;
						playlist = expander.expand(files, titles, descriptions, types).build();
					}
				}
			} else {
				playlist = null;
			}
									
			// The expander can be cancelled from the main thread while expand runs; that case
			// reports CANCELLED_EXPANDING with the old playlist's id.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendErrorBroadcast(null, oldPlaylistId);
				return;
			}
			
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendErrorBroadcast(null, oldPlaylistId);
				return;
			}
			
			// AudioService is told about the new playlist before it becomes current and before the
			// broadcast is sent.
			setStatus(PlaylistStatus.EXPANDED);
			AudioService.onPlaylistExpanded(playlist);
			
			Intent broadcastIntent;
			if (playlist != null) {								
				broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				
				setCurrentPlaylist(playlist);
				
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				localBroadcastManager.sendBroadcast(broadcastIntent);
			}
			
			// Commit the changes to storage if asked to do so.
			if (save) {
				// The save runs in the same worker call, so a SAVED or ERROR broadcast follows the
				// EXPANDED one.
				savePlaylist(playlist, filename);
				return;
			}
			
		}
		
		else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// SAVE writes whatever is current; if nothing is, savePlaylist reports ERROR_SAVING.
			Playlist playlist = getCurrentPlaylist();
			
			savePlaylist(playlist, filename);
		}
		
		else if (ACTION_CANCEL.equals(action)) {
			// handled in onStartCommand
		}
	}
	
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;					
		// Assigned to the field before loading so onStartCommand and onDestroy can mark it
		// cancelled mid-load.
		loader = new Playlist.PlaylistCache();
		
		if (loader != null) {				
			try {					
				// Taken before the load, so the time the load itself takes is not counted in the
				// age.
				final long currentTime = System.currentTimeMillis();						
				loader.load(this, filename);					
				// On cancel or failure the method returns null and the status stays LOADING.
				if (loader.isCancelled() || loader.hasFailed()) return null;					
					
				final long age = currentTime - loader.timestamp;
				// A maxAge of 0 or less accepts any age. Example: with maxAge 86,400,000 and a
				// cache written 90,000,000 ms ago, age exceeds maxAge, so the status becomes STALE
				// and null is returned; a timestamp in the future (age < 0) also counts as stale.
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
					
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
				
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {							
		// A null playlist, a null or empty filename, or an IOException from save all fall through
		// to ERROR_SAVING and an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces loader so that a later CANCEL reaches the save; onDestroy leaves it alone
			// while the status is SAVING.
			loader = new Playlist.PlaylistCache(playlist);
			if (loader == null)
				return;
			
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendSavedBroadcast(filename);
				return;				
				
			} catch (IOException e) {
				e.printStackTrace();
			}									
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);			
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit writes synchronously, so getStatus called from another component sees the new
		// value once setStatus returns.
		storeStatus("STATUS", status);
	}
	
	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549571_23625d751b.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs == null) return;
		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) return;
		editor.putString(key, status.name());
		editor.commit();
	}
	
	/**
	 * Reads the persisted status, so it still reflects the last job after this service has
	 * stopped; returns UNKNOWN if nothing has been stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper c) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = c.getSharedPreferences("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549571_23625d751b.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs == null)
			return status;
		
		if (prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	static boolean isExpanding(ContextWrapper c) {
		return getStatus(c) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper c) {
		PlaylistStatus status = getStatus(c);
		// EXPANDING counts as loading too.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isBusy(ContextWrapper c) {
		PlaylistStatus status = getStatus(c);		
		// Busy means a save or expand is under way; a plain LOAD does not count.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1589549571_23625d751b_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, so any cached file is
		// accepted.
		long durationMillis = 0;
		i.putExtra(EXTRA_MAX_AGE, durationMillis);
		return i;
	}
		
	private void sendSavedBroadcast(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);			
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void sendErrorBroadcast(String filename, String playlistId) {
	    Intent broadcastIntent = new Intent();
	    broadcastIntent.setAction(BROADCAST_ERROR);
	    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    // EXTRA_STATUS tells the cause, such as ERROR_LOADING, CANCELLED_EXPANDING or
	    // ERROR_SAVING; filename and playlist id are added only when non-null.
	    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
	    if (filename != null)
	    	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	    if (playlistId != null)
	    	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	    localBroadcastManager.sendBroadcast(broadcastIntent);
	}	
}
