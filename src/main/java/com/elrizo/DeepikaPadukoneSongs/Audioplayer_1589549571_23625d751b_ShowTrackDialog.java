/*
 * Runnable that shows the track dialog for an AudioItem using only what the item holds. It removes
 * dialog 3 and resets the activity's track fields and buttons, then fills in title and path,
 * leaving artist, album, genre and note empty. Finally it marks the info ready and shows dialog 2.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549571_23625d751b_ShowTrackDialog implements Runnable
	{
		final Audioplayer_1589549571_23625d751b outer;
		final AudioItem item;
		
		Audioplayer_1589549571_23625d751b_ShowTrackDialog(final Audioplayer_1589549571_23625d751b activity, final AudioItem item)
		{
			outer = activity;
			this.item = item;
		}
		
		@Override
		public final void run() {
			outer.removeDialog(3);
			Audioplayer_1589549571_23625d751b.clearTrackFields(outer);
			Audioplayer_1589549571_23625d751b.setButtonStates(outer);
			
			outer.trackTitle = item.title;
			outer.artist = "";
			outer.album = "";
			outer.genre = "";
			outer.trackNote = "";
			outer.trackPath = item.path;
			
			Audioplayer_1589549571_23625d751b.refreshTrackFields(outer);
			outer.infoReady = true;
			outer.showDialog(2);
		}
		
	}
