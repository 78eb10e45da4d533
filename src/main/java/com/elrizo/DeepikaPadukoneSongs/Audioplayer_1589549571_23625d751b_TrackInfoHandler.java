/*
 * Receives track info for one AudioItem and shows it in the activity's dialog 2 after removing
 * dialog 3. The title and path always come from the item. Artist, album and genre come from the
 * info, or are empty when info is null. Fields are refreshed before infoReady is set, and button
 * states are updated after it.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549571_23625d751b_TrackInfoHandler implements TrackInfoListener {

	final Audioplayer_1589549571_23625d751b outer;
	final AudioItem item;
	
	Audioplayer_1589549571_23625d751b_TrackInfoHandler(final Audioplayer_1589549571_23625d751b activity, final AudioItem item)
	{
		outer = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		
		outer.removeDialog(3);
		Audioplayer_1589549571_23625d751b.clearTrackFields(outer);
		
		outer.trackTitle = item.title;
		
		if(info != null)
		{
			outer.artist = info.artist;
			outer.album = info.album;
			outer.genre = info.genre;
		}
		else
		{
			outer.artist = "";
			outer.album = "";
			outer.genre = "";
		}
		
		outer.trackNote = "";
		outer.trackPath = item.path;
		
		Audioplayer_1589549571_23625d751b.refreshTrackFields(outer);
		
		outer.infoReady = true;
		Audioplayer_1589549571_23625d751b.setButtonStates(outer);
		outer.showDialog(2);
	}

}
