/*
 * Takes the result of a track info request for one audio item and fills the player's fields. The
 * title and path come from the item, and the artist, album and genre from the result. It then
 * removes dialog 3 and shows dialog 2.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549456_27ad6e038a_TrackInfoHandler implements TrackInfoListener
{
	final Audioplayer_1589549456_27ad6e038a player;
	final AudioItem audioItem;
    
	//---------------------------------------------- ctor
	Audioplayer_1589549456_27ad6e038a_TrackInfoHandler ( Audioplayer_1589549456_27ad6e038a audioplayer, AudioItem item )
	{
		this.player    	  = audioplayer;
		this.audioItem     = item;
	}
	
	           	
    /**
     * A null trackInfo still fills the fields and shows the dialog, with blank artist, album and
     * genre.
     */
    @Override
	public final void onTrackInfo( TrackInfo trackInfo )
	{
		this.player.removeDialog(3);
		
		this.player.clearTrackFields();
		// The title always comes from the audio item, not from trackInfo.
		this.player.trackTitle = this.audioItem.title;
		
		if(trackInfo  != null)		
		{
			this.player.trackArtist = trackInfo.artist;
			this.player.trackAlbum = trackInfo.album;
			this.player.trackGenre = trackInfo.genre;
		}
		else 
		{
			this.player.trackArtist = "";
			this.player.trackAlbum = "";
			this.player.trackGenre = "";
		}
		
	    this.player.trackComment = "";
	    // The source is the item's path; the comment field is always blanked.
	    this.player.trackSource = this.audioItem.path;		
		this.player.refreshTrackFields();
		// The flag is set before the buttons are set and dialog 2 is shown.
		this.player.trackInfoLoaded = true;
		this.player.setButtonStates();
		
	   	this.player.showDialog( 2 );
	}
	
}
