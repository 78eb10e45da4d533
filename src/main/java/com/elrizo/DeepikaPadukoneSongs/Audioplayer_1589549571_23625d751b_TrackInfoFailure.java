/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.widget.Toast;

final class Audioplayer_1589549571_23625d751b_TrackInfoFailure implements Runnable {
	
		final Audioplayer_1589549571_23625d751b outer;
	
		Audioplayer_1589549571_23625d751b_TrackInfoFailure(final Audioplayer_1589549571_23625d751b activity)
		{
			outer = activity;
		}
		
		@Override
		public final void run() {
			outer.removeDialog(3);
			Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
		
	}
