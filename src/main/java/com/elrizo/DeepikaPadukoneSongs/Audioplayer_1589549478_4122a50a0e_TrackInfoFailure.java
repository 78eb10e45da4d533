/*
 * Ends a failed track-info request by removing dialog 3 and showing a long toast with the
 * unable_to_get_track_info string, without opening the track dialog.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.widget.Toast;

final class Audioplayer_1589549478_4122a50a0e_TrackInfoFailure implements Runnable {
    final Audioplayer_1589549478_4122a50a0e activity;


    Audioplayer_1589549478_4122a50a0e_TrackInfoFailure(Audioplayer_1589549478_4122a50a0e hostActivity) {
        activity = hostActivity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
