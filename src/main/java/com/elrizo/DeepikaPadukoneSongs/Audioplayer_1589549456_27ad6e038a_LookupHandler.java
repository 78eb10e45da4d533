package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549456_27ad6e038a_LookupHandler implements SongLookup.AudioLoadListener
{
	final Audioplayer_1589549456_27ad6e038a player;
	final AudioItem audioItem;
	
	//---------------------------------------------- ctor
	Audioplayer_1589549456_27ad6e038a_LookupHandler (Audioplayer_1589549456_27ad6e038a audioplayer, AudioItem item)
	{
		this.player    	  = audioplayer;
		this.audioItem     = item;
	}
	
	//---------------------------------------------- onLoaded
    @Override
    public final void onResult(LookupResult e)
    {	 
		// The item given at construction is passed back so the player knows which request this
		// result belongs to.
		this.player.onAudioLoaded( this.audioItem, e );
    }    	
    
	//---------------------------------------------- onStatus
    @Override
    public final void onError(String list, int result)
    {
        // only these two results keep the returned list
        switch(result) 
        {
            case -3:
            case -1:
                	this.player.lookupList = list;
                	break;
            default:
        	break;
        }
    }
    
}
