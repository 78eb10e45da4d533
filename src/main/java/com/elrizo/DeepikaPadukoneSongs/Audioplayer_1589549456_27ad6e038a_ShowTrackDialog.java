/*
 * A Runnable that fills the player's track fields for one audio item using only its title and
 * path. It blanks the artist, album, genre and comment fields, then removes dialog 3 and shows
 * dialog 2.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549456_27ad6e038a_ShowTrackDialog implements Runnable
{
	final Audioplayer_1589549456_27ad6e038a player;
	final AudioItem audioItem;

	//---------------------------------------------- ctor
	Audioplayer_1589549456_27ad6e038a_ShowTrackDialog ( Audioplayer_1589549456_27ad6e038a audioplayer, final AudioItem item )
	{
		this.player    = audioplayer;
		this.audioItem = item;
	}
	
	//---------------------------------------------- run
	@Override
	public final void run()
	{
		// Dialog 3 is removed before dialog 2 is shown, in the same order as in the track info
		// handler.
		player.removeDialog( 3 );
		player.clearTrackFields();
		player.trackTitle = this.audioItem.title;
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackGenre = "";
		
		player.trackComment = "";
		player.trackSource = this.audioItem.path;		
		player.refreshTrackFields();
		// trackInfoLoaded is set before setButtonStates runs, so that call sees the new value.
		player.trackInfoLoaded = true;
		player.setButtonStates();
		
		player.showDialog( 2 );
	}
	
}
