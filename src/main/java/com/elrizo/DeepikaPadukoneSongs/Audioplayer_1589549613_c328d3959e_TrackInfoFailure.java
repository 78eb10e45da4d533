package com.elrizo.DeepikaPadukoneSongs;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying that track info could not be fetched.
 */
final class Audioplayer_1589549613_c328d3959e_TrackInfoFailure implements Runnable {
    final Audioplayer_1589549613_c328d3959e this$0;
    
    Audioplayer_1589549613_c328d3959e_TrackInfoFailure(final Audioplayer_1589549613_c328d3959e activity) {
        this.this$0 = activity;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
