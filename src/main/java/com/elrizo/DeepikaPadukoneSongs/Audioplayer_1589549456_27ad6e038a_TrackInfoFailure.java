/*
 * A Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched; it leaves the track fields as they were.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.widget.Toast;

final class Audioplayer_1589549456_27ad6e038a_TrackInfoFailure implements Runnable
{
	final Audioplayer_1589549456_27ad6e038a player;
	
	//---------------------------------------------- ctor
	Audioplayer_1589549456_27ad6e038a_TrackInfoFailure ( Audioplayer_1589549456_27ad6e038a audioplayer  )
	{
		this.player    = audioplayer;
	}
	
	
	//---------------------------------------------- run
	@Override
	public final void run()
	{			
		player.removeDialog( 3 );
		// The player is passed as the Context for the toast.
		Toast.makeText( player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
	
}
