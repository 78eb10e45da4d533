/*
 * Runnable that closes dialog 3 on the owning activity and shows a long toast saying that track
 * info could not be got.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.widget.Toast;

final class Audioplayer_1589549437_0b2880f923_TrackInfoFailure
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1589549437_0b2880f923_TrackInfoFailure(Audioplayer_1589549437_0b2880f923 activity)
    {
        this.activity = activity;
    }

    // owner
    private final Audioplayer_1589549437_0b2880f923 activity;
}
