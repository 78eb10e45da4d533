/*
 * Passes a song lookup's outcome back to the player for the one audio item it was built with. A
 * result goes to the player's onAudioLoaded together with that item. An error only stores its
 * message on the player, and only for codes -1 and -3.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549456_27ad6e038a_LookupHandler implements SongLookup.AudioLoadListener
{
	/**
	 * Each handler is tied to one item, so results from different lookups don't get mixed up.
	 */
	final Audioplayer_1589549456_27ad6e038a player;
	final AudioItem audioItem;
	
	//---------------------------------------------- ctor
	Audioplayer_1589549456_27ad6e038a_LookupHandler (Audioplayer_1589549456_27ad6e038a audioplayer, AudioItem item)
	{
		this.player    	  = audioplayer;
		this.audioItem     = item;
	}
	
	//---------------------------------------------- onResult
    @Override
    public final void onResult(LookupResult result)
    {	 
		// The stored item is passed along, so the player knows which item the result is for.
		this.player.onAudioLoaded( this.audioItem, result );
    }    	
    
	//---------------------------------------------- onError
    @Override
    public final void onError(String message, int code)
    {
        // only these two codes keep the message
        switch(code) 
        {
            case -3:
            case -1:
                	this.player.lookupMessage = message;
                	break;
            // For any other code the message is dropped and the player's lookupMessage keeps its
            // earlier value.
            default:
        	break;
        }
    }
    
}
