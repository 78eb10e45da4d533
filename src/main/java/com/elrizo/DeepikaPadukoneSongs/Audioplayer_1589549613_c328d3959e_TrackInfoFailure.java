/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.widget.Toast;

final class Audioplayer_1589549613_c328d3959e_TrackInfoFailure implements Runnable {
    final Audioplayer_1589549613_c328d3959e activity;
    
    Audioplayer_1589549613_c328d3959e_TrackInfoFailure(final Audioplayer_1589549613_c328d3959e activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
