/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. onHandleIntent picks a path by intent action:
 * loadPlaylist, an inline expand step, or savePlaylist. Results are kept in the static
 * lastPlaylist, which is also the input for EXPAND and SAVE, so it must be set first by a
 * successful LOAD or EXPAND or by setLastPlaylist. Each step writes a PlaylistStatus both to a
 * field and to shared preferences, where other components read it through getStatus without a
 * service instance. Cancel requests arrive on the main thread in onStartCommand and stop work
 * through volatile fields shared with the worker.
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
 * A {@link IntentService} subclass for handling asynchronous {@link Playlist} loading/expanding/saving
 * requests run in a background thread. Broadcasts an Intent when the playlist load, expand or save
 * completes.
 * 
 * Use the single static factory method Audioplayer_1589549478_4122a50a0e_PlaylistManager.createLoadIntent()
 * to create an intent that you can pass to context.startService(intent);
 * 
 * The loaded or newly expanded playlist will be available as a static variable in the
 * Audioplayer_1589549478_4122a50a0e_PlaylistManager class called lastPlaylist. 
 */
public class Audioplayer_1589549478_4122a50a0e_PlaylistManager extends IntentService {

	// the following are stored in config file
	public static final String CFG_FILE = "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549478_4122a50a0e.PlaylistManager";
	/**
	 * Preference key under which setStatus stores the status name in CFG_FILE.
	 */
	private static final String CFG_STATUS = "STATUS";
	
	/**
	 * Shared prefix for every action and broadcast action; the constants below call it while the
	 * class initializes.
	 */
	public static String getActionPrefix()
	{
		 return "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549478_4122a50a0e.PlaylistManager.";
	}
	
	public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	
	// Parameters for LOAD intent.
	private static final String EXTRA_FILENAME = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME";
	/**
	 * Read as a long; a value of 0 or less accepts a cached playlist of any age (see
	 * loadPlaylist).
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// Parameters for EXPAND intent.
	private static final String EXTRA_FILES_RES_ID = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Holds the same key string as EXTRA_FILENAME, so EXPAND, LOAD and SAVE intents all read their
	 * file name from the same extra.
	 */
	private static final String EXTRA_FILENAME_AFTER_EXPANDING = "com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME";
	
	// Broadcast actions and extras sent when a request completes.
	public static final String ACTION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	/**
	 * Sent when loading ends without a playlist, with EXTRA_STATUS giving the reason, for example
	 * NOT_FOUND or STALE.
	 */
	public static final String ACTION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	/**
	 * Error broadcasts carry EXTRA_STATUS and, when known, the file name and the playlist id.
	 */
	public static final String ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";
	
	public static final String EXTRA_STATUS =							"com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID =						"com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.PLAYLIST_ID";

	// Playlist
	static private Playlist lastPlaylist;
	
	/**
	 * Written by the worker thread and read by onStartCommand and onDestroy on the main thread,
	 * hence volatile; each load or save replaces it with a new cache.
	 */
	private volatile Playlist.PlaylistCache loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent and never cleared, so any later LOAD or EXPAND handled by the same
	 * service instance reports cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Created in onCreate; broadcasts reach only receivers registered with LocalBroadcastManager
	 * in this process.
	 */
	private LocalBroadcastManager broadcastManager;
	
	// Constructor
	public Audioplayer_1589549478_4122a50a0e_PlaylistManager()
	{
		super("Audioplayer_1589549478_4122a50a0e_PlaylistManager");
	}

	static void setLastPlaylist(Playlist playlist)
	{
		lastPlaylist = playlist;
	}
	
	static Playlist getLastPlaylist()
	{
		return lastPlaylist;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Cancels unfinished work when the service stops. The cache is left alone while saving so a
	 * write in progress can finish, but a pending or running expander is cancelled in every state.
	 */
	@Override
	public void onDestroy()
	{
		// Don't cancel the cache while saving.
		if(status != PlaylistStatus.SAVING)
		{
			if(loader != null)
			{
				if(loader.isLoading() || loader.isSaving())
					loader.state = Playlist.PlaylistCache.LoadState.CANCELLED;
			}
		}
		
		if(expander != null)
		{
			if(expander.isPending() || expander.isRunning())
				expander.cancel();
		}
		
    	super.onDestroy();
	}
	
    /**
     * Runs on the main thread before the intent is queued, so a CANCEL can reach work already
     * running on the worker thread. The cancel intent is still passed on and later reaches
     * onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// If we've been cancelled, terminate the service itself.
    	if((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
    	{
    		cancelled = true;
    		
			if(loader != null)
			{
				loader.state = Playlist.PlaylistCache.LoadState.CANCELLED;
			}
    		
			if(expander != null)
			{
				expander.cancel();
			}

    		this.stopSelf();
    	}
    	
        return super.onStartCommand(intent, flags, startId);
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the default is 24 hours: 24*60*60*1000 = 86,400,000 ms.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				
				// sendErrorBroadcast reads the status field, so setStatus has to come first.
				if((fileName == null) || "".equals(fileName))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(fileName, null);
					return;
				}

				final Playlist playlist = loadPlaylist(fileName, maxAge);
				
				// Checked after loading, because a CANCEL may arrive while loadPlaylist runs.
				if(cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);

					sendErrorBroadcast(fileName, null);
					return;
				}
				
				// A null result covers a stale cache, a missing file, a read error and a failed
				// load. EXTRA_STATUS carries the status that was set, which stays LOADING when the
				// cache reported failure.
				if(playlist == null)
				{
					final Intent broad = new Intent();
					broad.setAction(ACTION_PLAYLIST_NOT_LOADED);
					broad.addCategory(Intent.CATEGORY_DEFAULT);
					broad.putExtra(EXTRA_STATUS, status.name());
					broad.putExtra(EXTRA_FILENAME, fileName);
					
					broadcastManager.sendBroadcast(broad);
				}
				else
				{
					if(playlist != null)
					{
						final Intent broad = new Intent();
						broad.setAction(ACTION_PLAYLIST_LOADED);
						broad.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Published before the broadcast so that receivers can read it through
						// getLastPlaylist.
						this.lastPlaylist = playlist;
						
						broad.putExtra(EXTRA_FILENAME, fileName);
						broad.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						
						broadcastManager.sendBroadcast(broad);
					}
				}
			
				return;
			}
			else
			if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// EXPAND works on whatever lastPlaylist holds; when there is none, the request
				// fails at once.
				final Playlist sourcePlaylist = this.lastPlaylist;
				
				if(sourcePlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
					return;
				}
				
				final String playlistId = sourcePlaylist.id;
				
				// Each id must name a string-array resource; a missing extra gives 0.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME_AFTER_EXPANDING);
				
				// An empty name turns saving off. A null name keeps the flag, and savePlaylist
				// then reports ERROR_SAVING.
				final boolean shouldSave = ("".equals(fileName) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				
				if(cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, sourcePlaylist.id);
					return;
				}
				else
				if(sourcePlaylist != null)
				{
					final Resources res = this.getResources();
					
					if(res != null)
					{
						// Assigned to the field before expanding so that onStartCommand and
						// onDestroy can cancel it mid-run.
						this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
				
						if(expander != null)
						{
							final String[] files = res.getStringArray(filesResId);
							final String[] titles = res.getStringArray(titlesResId);
							final String[] descriptions = res.getStringArray(descriptionsResId);
							final String[] trackTypes = res.getStringArray(trackTypesResId);
							
							// copy over sourcePlaylist entities.
							expander.description = sourcePlaylist.description;
							expander.author = sourcePlaylist.author;
							expander.category = sourcePlaylist.category;
							expander.imageUrl = sourcePlaylist.imageUrl;
							
							playlist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				
				// A CANCEL that arrives during expand() shows up here rather than in the cancelled
				// check above.
				if((expander != null) && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					sendErrorBroadcast(null, playlistId);		
				}
				else
				{
					if(playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						// AudioService is told before the broadcast goes out and before any save.
						AudioService.onPlaylistExpanded(playlist);
						
						if(playlist != null)
						{
							final Intent broad = new Intent();
							broad.setAction(ACTION_PLAYLIST_EXPANDED);
							broad.addCategory(Intent.CATEGORY_DEFAULT);
							
							this.lastPlaylist = playlist;
							
							broad.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							
							broadcastManager.sendBroadcast(broad);
						}
						
						// Saving runs on this same worker thread, so its SAVED or error broadcast
						// follows the EXPANDED one.
						if(shouldSave)
							savePlaylist(playlist, fileName);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
				}
				
				return;
			}
			else
			if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				// Saves lastPlaylist under the intent's file name; with no playlist or no name,
				// the result is ERROR_SAVING.
				savePlaylist(lastPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				
				return;
			}
			else
			{
				// Cancel requests are handled in onStartCommand.
				ACTION_CANCEL.equals(action);
			}
		}
	}

	/**
	 * Reads the cached playlist for fileName and returns it only when its timestamp is recent
	 * enough, setting FRESH, STALE, NOT_FOUND or ERROR_LOADING along the way. On cancel or cache
	 * failure it returns null and leaves the status unchanged.
	 */
	private Playlist loadPlaylist(String fileName, final long maxAge)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistCache();
		
		if(loader != null)
		{
	        try {
	        	// Taken before reading, so the age runs from when the cache was written to the
	        	// start of this load.
	        	final long now = System.currentTimeMillis();
	        	
	    		loader.load(this, fileName);

				if(loader.isCancelled() || loader.hasFailed())
					return null;
				
	    		final long age = now - loader.timestamp;
	    		// Example: with maxAge 86,400,000 and a cache written 1 hour earlier, age is
	    		// 3,600,000, so the playlist is fresh. A timestamp in the future gives a negative
	    		// age, which counts as stale unless maxAge is 0 or less.
	    		if((maxAge <= 0) || ((age >= 0) && (age <= maxAge)))
	    		{
	    			playlist = loader.getPlaylist(this);

	    			setStatus(PlaylistStatus.FRESH);
	    			
	    			AudioService.onPlaylistLoaded(playlist);
	    		}
	    		else
	    		{
	    			setStatus(PlaylistStatus.STALE);
	    		}
					
	        } catch (FileNotFoundException e) {
		    	// Caught before IOException, its superclass, so a missing file gets NOT_FOUND
		    	// instead of ERROR_LOADING.
		    	setStatus(PlaylistStatus.NOT_FOUND);
	        } catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
	        }
		}
		
		return playlist;
	}

	/**
	 * Writes the playlist to fileName through a new cache that wraps it. Success sets SAVED and
	 * sends the saved broadcast. Anything else, including a null playlist or a null or empty name,
	 * ends in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		if((playlist != null) && (fileName != null) && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);

			loader = new Playlist.PlaylistCache(playlist);
	
			if(loader == null)
				return;

			try
			{
				loader.save(this, fileName);
				
				setStatus(PlaylistStatus.SAVED);
				
				sendSavedBroadcast(fileName);
				
				// Returning here skips the error path below.
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);

		sendErrorBroadcast(fileName, null);
	}

	/**
	 * Every status change goes through here so that the field and the stored copy match.
	 */
	private void setStatus(PlaylistStatus stat)
	{
		status = stat;
		
		saveStatus(CFG_STATUS, stat);
	}
	
	private void saveStatus(String key, PlaylistStatus stat)
	{
		SharedPreferences pref = this.getSharedPreferences(CFG_FILE, MODE_PRIVATE);
		
		if(pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			
			if(editor != null)
			{
				editor.putString(key, stat.name());
				// commit finishes the write before returning, so a following getStatus reads the
				// new value.
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the stored status and gives UNKNOWN when none has been saved. It needs only a
	 * context's shared preferences, not a running service.
	 */
	static PlaylistStatus getStatus(ContextWrapper packCon)
	{
		PlaylistStatus stat = PlaylistStatus.UNKNOWN;

		SharedPreferences pref = packCon.getSharedPreferences(CFG_FILE, MODE_PRIVATE);
		
		if(pref != null)
		{
			if(pref.contains(CFG_STATUS))
				stat = PlaylistStatus.valueOf(pref.getString(CFG_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return stat;
	}	
	
	static boolean isExpanding(ContextWrapper packCon)
	{
		return (getStatus(packCon) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper packCon)
	{
		PlaylistStatus status = getStatus(packCon);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper packCon)
	{
		PlaylistStatus status = getStatus(packCon);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * A max age of 0 makes loadPlaylist accept the cached playlist however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		// load the playlist
		final Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589549478_4122a50a0e_PlaylistManager.class);
		
		loadIntent.putExtra(EXTRA_FILENAME, filename);		
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return loadIntent;
	}

	private void sendSavedBroadcast(String fileName)
	{
		final Intent broad = new Intent();
		broad.setAction(ACTION_PLAYLIST_SAVED);
		broad.addCategory(Intent.CATEGORY_DEFAULT);
		broad.putExtra(EXTRA_FILENAME, fileName);
		broadcastManager.sendBroadcast(broad);
	}

	/**
	 * The status extra is taken from the status field at the moment of sending.
	 */
	private void sendErrorBroadcast(String fileName, String playlistId)
	{
		final Intent broad = new Intent();
		broad.setAction(ACTION_ERROR);
		broad.addCategory(Intent.CATEGORY_DEFAULT);
		broad.putExtra(EXTRA_STATUS, status.name());
		
		if(fileName != null)
			broad.putExtra(EXTRA_FILENAME, fileName);

		if(playlistId != null)
			broad.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(broad);
	}
	
}
