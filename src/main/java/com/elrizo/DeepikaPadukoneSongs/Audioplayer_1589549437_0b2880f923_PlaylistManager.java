/*
 * A background IntentService that loads, expands and saves one shared playlist, handling queued
 * intents one at a time on its worker thread. onStartCommand catches the cancel action on the main
 * thread before the intent is queued: it sets a flag and cancels any cache or expander in flight,
 * and onHandleIntent checks those after the work returns. Each stage is recorded through
 * setStatus, which also writes the status name to private shared preferences so other components
 * can read it through the static getStatus helpers. Results go out as local broadcasts, and the
 * loaded or expanded playlist is kept in the static currentPlaylist, which the expand and save
 * actions read.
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

//-----------------------------------------------------
public class Audioplayer_1589549437_0b2880f923_PlaylistManager extends IntentService
{
    /**
     * Static, so it outlives this service instance while the process lives. Load and expand write
     * it; expand and save read it.
     */
    private static Playlist          	   currentPlaylist;
    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
     */
    private volatile   PlaylistStatus 	   status;
    /**
     * Holds the cache of the current load or save so the main thread can mark it cancelled from
     * onStartCommand or onDestroy.
     */
    private volatile   Playlist.PlaylistCache    cache;
    /**
     * Held in a field, like the cache, so a cancel on the main thread can reach an expansion
     * running on the worker thread.
     */
    private volatile   Playlist.PlaylistExpander expander;
    /**
     * Nothing in this class clears it, so once a cancel arrives it affects every later intent that
     * this instance handles.
     */
    private volatile boolean				cancelled;
    /**
     * Assigned in onCreate, which runs before any intent is handled, so every broadcast helper can
     * use it.
     */
    private LocalBroadcastManager broadcaster;
    
    //------------------------ getter and setter for currentPlaylist
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }
    static Playlist getCurrentPlaylist()              { return currentPlaylist;    }
	
	//------------------------------------------------ ctor   
	public Audioplayer_1589549437_0b2880f923_PlaylistManager()
	{
		// The string passed to super names the worker thread.
		super("Audioplayer_1589549437_0b2880f923_PlaylistManager");
		// Stays UNKNOWN in memory until the first action calls setStatus.
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * The action and broadcast strings below are this prefix followed by "action." or "broadcast."
	 * and a name.
	 */
	public static String getActionPrefix()
	{
		return "com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549437_0b2880f923.PlaylistManager.";
	}
    
    //----------------------------------------------------- onCreate
    @Override
    public void onCreate()
    {
    	super.onCreate();
    	// Local broadcasts stay inside this app's process.
    	broadcaster = LocalBroadcastManager.getInstance(this);		
    }
    
    //---------------------------------------------------- onDestroy
    @Override
    public void onDestroy()
    {
    	// A cache that is loading or saving is marked cancelled unless the stored status is
    	// SAVING, so an ongoing save is left to finish.
    	if((status != PlaylistStatus.SAVING) && (cache != null))
    		if((cache.isLoading()) || (cache.isSaving()))
    			cache.state = Playlist.PlaylistCache.LoadState.CANCELLED;
    	
    	// Only an expander that is still running or pending is cancelled.
    	if((expander != null) && ((expander.isRunning()) || (expander.isPending())))
    		expander.cancel();   		

    	super.onDestroy();
    }
    
    //---------------------------------------------------- onStartCommand
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	// intercept cancel action
    	if((intent != null) && ("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549437_0b2880f923.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    	{
    		// Set here on the main thread, so a load or expand that is busy on the worker thread
    		// sees it when it checks afterwards.
    		cancelled = true;
    		
    		if(cache != null) cache   .state = Playlist.PlaylistCache.LoadState.CANCELLED;
    		if(expander != null) expander.cancel();
    		
    		// After stopSelf the intent still goes to super, so the CANCEL intent is queued and
    		// reaches onHandleIntent, where it does nothing.
    		stopSelf();
    	}
    	
    	return super.onStartCommand(intent,flags,startId);
    }
    
    //---------------------------------------------------- onHandleIntent
    @Override
    protected void onHandleIntent(Intent intent) 
    {
        // A null intent is ignored and changes no status.
        if((intent != null))
        {        	
            final String action = intent.getAction();
            if ("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549437_0b2880f923.PlaylistManager.action.LOAD".equals(action))
            {
            	// LOADING is stored before the filename is checked, so readers see it even when
            	// validation fails.
            	setStatus(PlaylistStatus.LOADING);
            	
                final String filename     = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME");
                // Without the extra, the maximum age is 24*60*60*1000 = 86,400,000 ms, one day.
                final long   maxAgeMillis = intent.getLongExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.MAX_AGE_MILLISECS",(long)24 * (long)60 * (long)60 * (long)1000);
                
                // A null filename gives an error broadcast without a FILENAME extra; an empty one
                // includes it.
                if((filename == null) || ("".equals(filename)))
                {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename,null);
                }
                else
                {
                    // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself. If the
                    // cache reports failure without throwing, the status stays LOADING.
                    final Playlist playlist = loadPlaylist(filename,maxAgeMillis);
                    
                    // Cancellation wins over a result, so even a loaded playlist is dropped. The
                    // expander checked here may be one left over from an earlier EXPAND.
                    if((cancelled == true) || ((cache != null) && (cache.isCancelled()) || ((expander != null) && (expander.isCancelled())))) 
                    {
                    	setStatus(PlaylistStatus.CANCELLED_LOADING);
                    	broadcastError(filename,null);
                    }
                    else if(playlist != null)
                    {
                        // broadcast success (playlist is valid) 
                        if(playlist != null)
                        {
                            Intent msg = new Intent();
                            msg.setAction  ("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549437_0b2880f923.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            msg.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // currentPlaylist is set before sending, so receivers that call
                            // getCurrentPlaylist see the new playlist.
                            currentPlaylist = playlist;
                            msg.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME",filename);
                            msg.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.PLAYLIST_ID",playlist.id);
                            broadcaster.sendBroadcast(msg);                        	
                        }
                    }
                    else
                    {
                    	Intent msg = new Intent();
                    	// The STATUS extra lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
                    	// apart.
                    	msg.setAction  ("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549437_0b2880f923.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    	msg.addCategory(Intent.CATEGORY_DEFAULT);
                    	msg.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.STATUS",status.name());
                    	msg.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME",filename);
                    	broadcaster.sendBroadcast(msg);
                    }
                }
            }
            else if ("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549437_0b2880f923.PlaylistManager.action.EXPAND".equals(action))
            {
            	// Stays null unless an expansion completes, which selects the error branch below.
            	Playlist expanded = null;
            	
            	setStatus(PlaylistStatus.EXPANDING);
            	
                final Playlist  playlist          = currentPlaylist;
                // Expanding needs a playlist from an earlier load or expand.
                if(playlist == null)
                {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null,null);
                	return;
                }
                
                // The id is copied now so later error broadcasts can name the playlist.
                final String    playlistId        = playlist.id;
                final int       filesResid        = intent.getIntExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILES_RES_ID"       ,0);
                final int       titlesResid       = intent.getIntExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.TITLES_RES_ID"      ,0);
                final int       descrResid        = intent.getIntExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0);
                final int       typesResid        = intent.getIntExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.TRACK_TYPES_RES_ID"  ,0);
                final String    filename          = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME");
                // An empty filename turns saving off. A null filename still reads the extra, and
                // savePlaylist then reports ERROR_SAVING.
                final boolean   saveAfterExpanding= (("".equals(filename)) ? false : intent.getBooleanExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.SAVE_AFTER_EXPANDING",false));
                
                // The flag is checked before any resources are read, so a cancelled expand does no
                // work.
                if(cancelled == true)
                {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null,playlist.id);
                	return;
                }
                else 
                {
                    final Resources r = getResources();
                    if(r != null)
                    {
                        // The new expander goes into the field before expand runs, so a cancel
                        // during the expansion can reach it.
                        expander = new Playlist.PlaylistExpander(playlist.id,playlist.name);
                        if(expander != null)
                        {
                            // The four resource arrays are passed to expand in the order files,
                            // titles, descriptions, types.
                            final String[] files        = r.getStringArray(filesResid );
                            final String[] titles       = r.getStringArray(titlesResid);
                            final String[] descriptions = r.getStringArray(descrResid);
                            final String[] types        = r.getStringArray(typesResid);
                            
                            // The metadata is copied because the constructor takes only the id and
                            // name.
                            expander.description     = playlist.description;
                            expander.author     = playlist.author;
                            expander.category  = playlist.category;
                            expander.imageUrl  	   = playlist.imageUrl;
                            
                            expanded = expander.expand(files,titles,descriptions,types).build();
                        }
                    }
                }
                
                // Checked after expand returns, so a result that finished despite a cancel is
                // discarded.
                if((expander != null) && (expander.isCancelled()))
                {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null,playlistId);                	
                }
                else if(expanded != null)
                {
                	setStatus(PlaylistStatus.EXPANDED);
                	
                	// AudioService gets the expanded playlist before receivers of the broadcast
                	// do.
                	AudioService.onPlaylistExpanded(expanded);
                	
                    // broadcast that the playlist has been expanded
                    if(expanded != null)
                    {
                        Intent msg = new Intent();
                        msg.setAction  ("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549437_0b2880f923.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        msg.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        // currentPlaylist is replaced before sending, as in the load branch.
                        currentPlaylist = expanded;
                        msg.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.PLAYLIST_ID",expanded.id);
                        broadcaster.sendBroadcast(msg);                    	
                    }
                    
                	// note, we don't do this unless it was expanded properly
                	if(saveAfterExpanding) 
                	{
                		// The save runs on the same worker thread and sends its own saved or error
                		// broadcast after the expanded one.
                		savePlaylist(expanded,filename);            		
                	}
                }
                else 
                {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null,playlistId);
                }            
            }
            else if ("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549437_0b2880f923.PlaylistManager.action.SAVE".equals(action))
            {
            	// SAVING is stored before the checks; savePlaylist sets it again when the input is
            	// valid.
            	setStatus(PlaylistStatus.SAVING);
            	
                // Saves whatever the last load or expand left; if nothing was left (null),
                // savePlaylist reports ERROR_SAVING.
                final Playlist  playlist = currentPlaylist;
                final String    filename = intent.getStringExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME");
                
                savePlaylist(playlist,filename);
            }
            else if ("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549437_0b2880f923.PlaylistManager.action.CANCEL".equals(action))
            {
            	// cancel action is handled in onStartCommand
            }
        }
    }
    
    //---------------------------------------------------- loadPlaylist
    private Playlist loadPlaylist(String filename,long maxAgeMillis)
    {        	
    	// Returns null unless the cache loads without failure or cancel and passes the age check.
    	Playlist playlist = null;

    	cache = new Playlist.PlaylistCache();
    	if(cache != null)
    	{
    		try
    		{
    			// The time is taken before loading, so the time spent reading the file does not
    			// count toward the age.
    			final long now = System.currentTimeMillis();    			
    			
    			cache.load(this,filename);
    			if((cache.isCancelled() == false) && (cache.hasFailed() == false))
    			{
    				final long ageMillis = (now - cache.timestamp); 

    				// With maxAgeMillis 0 any age is accepted. With the one-day default, a copy
    				// stamped 2 h ago gives 7,200,000 ms and is FRESH. A timestamp in the future
    				// gives a negative age and is STALE.
    				if((maxAgeMillis <= 0) || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis)))
    				{
    					playlist = cache.getPlaylist(this);
    					setStatus(PlaylistStatus.FRESH);
    					
    					// AudioService is told only about fresh playlists; a stale copy is never
    					// passed on.
    					AudioService.onPlaylistLoaded(playlist);
    				}
    				else
    				{
                        setStatus(PlaylistStatus.STALE);
    				}
    			}
    		}
    		catch(FileNotFoundException c)
    		{
    			// This catch must come before the IOException catch, since FileNotFoundException
    			// is a subclass and would otherwise be unreachable.
    			setStatus(PlaylistStatus.NOT_FOUND);
    		}
    		catch(IOException e)
    		{
    			e.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
    	
        return playlist;
    }
    
    //----------------------------------------------------- savePlaylist
    private void savePlaylist(Playlist playlist,String filename)
    {
    	if((playlist == null) || (filename == null) || ("".equals(filename)))
    	{
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    	}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			
			// Replaces the cache field, so onDestroy sees this save's cache and skips it while the
			// status is SAVING.
			cache = new Playlist.PlaylistCache(playlist);
			if(cache != null)
			{
				try
				{
					cache.save(this,filename);
					setStatus(PlaylistStatus.SAVED);
					// The saved broadcast is sent only after save returns without throwing.
					broadcastSaved(filename);
				}
				catch(IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}		       	
    }
    
    //--------------------------------------------------- setStatus
    private void setStatus(PlaylistStatus status)
    {
    	// Keeps the in-memory status and the stored copy in step; broadcastError reads the
    	// in-memory one.
    	this.status = status;
    	storeStatus("STATUS",status);
    }
    
    //-------------------------------------------------- storeStatus
    private void storeStatus(final String key,final PlaylistStatus status)
    {
    	// commit writes synchronously, so the new status can be read once this call returns.
    	final SharedPreferences prefs = getSharedPreferences("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549437_0b2880f923.PlaylistManager",Context.MODE_PRIVATE);
    	if(prefs != null)
    	{
    		final SharedPreferences.Editor editor = prefs.edit();
    		if(editor != null)
    		{
    			editor.putString(key,status.name());
    			editor.commit();
    		}
    	}
    }
    
    //-------------------------------------------------- getStatus
    static PlaylistStatus getStatus(ContextWrapper ctx)
    {
    	// Static, so callers can read the stored status without a running service. It returns
    	// UNKNOWN if nothing has been stored yet.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	final SharedPreferences prefs = ctx.getSharedPreferences("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549437_0b2880f923.PlaylistManager",Context.MODE_PRIVATE);
    	if(prefs != null)
    	{
    		if(prefs.contains("STATUS"))
    		{
    			// Only names written by storeStatus are expected here, because valueOf throws on
    			// any other string.
    			status = PlaylistStatus.valueOf(prefs.getString("STATUS",PlaylistStatus.UNKNOWN.name()));
    		}
    	}
    	
    	return status;
    }
    
    //----------------------------------------------- isExpanding
    static boolean isExpanding(ContextWrapper ctx)
    {
    	return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }
    
    //----------------------------------------------- isLoading
    static boolean isLoading(ContextWrapper ctx)
    {
    	final PlaylistStatus status = getStatus(ctx);
    	
    	// EXPANDING also counts as loading.
    	return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    //----------------------------------------------- isSaving
    static boolean isSaving(ContextWrapper ctx)
    {
    	final PlaylistStatus status = getStatus(ctx);
    	
    	// EXPANDING also counts as saving.
    	return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);    	
    }
    
    //----------------------------------------------- createLoadIntent
    static Intent createLoadIntent(Context c,String filename)
    {
    	// An explicit intent aimed at this class, with the LOAD action.
    	final Intent intent = new Intent("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549437_0b2880f923.PlaylistManager.action.LOAD",null,c,Audioplayer_1589549437_0b2880f923_PlaylistManager.class);
    	intent.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME",filename);
    	// 0 disables the age check, so any cached copy is used
    	intent.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.MAX_AGE_MILLISECS",0L);
    	return intent;    	
    }
    
    //---------------------------------------------- broadcastSaved
    private void broadcastSaved(String filename)
    {
        Intent msg = new Intent();
        // Only the filename goes with this broadcast; receivers read the playlist through
        // getCurrentPlaylist.
        msg.setAction  ("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549437_0b2880f923.PlaylistManager.broadcast.PLAYLIST_SAVED");
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        msg.putExtra   ("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME",filename);
        broadcaster.sendBroadcast(msg);                        	
    }
    
    //---------------------------------------------- broadcastError
    private void broadcastError(String filename,String playlistId)
    {
    	Intent msg = new Intent();
    	msg.setAction  ("com.elrizo.DeepikaPadukoneSongs.Audioplayer_1589549437_0b2880f923.PlaylistManager.broadcast.ERROR");
    	msg.addCategory(Intent.CATEGORY_DEFAULT);
    	// Sends the current status, so every caller runs setStatus first. FILENAME and PLAYLIST_ID
    	// are left out when null.
    	msg.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.STATUS",status.name());
    	if(filename   != null) msg.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.FILENAME"    ,filename  );
    	if(playlistId != null) msg.putExtra("com.elrizo.DeepikaPadukoneSongs.PlaylistManager.extra.PLAYLIST_ID",playlistId);
    	broadcaster.sendBroadcast(msg);    	
    }
    
} // end Audioplayer_1589549437_0b2880f923_PlaylistManager

//-----------------------------------------------------
