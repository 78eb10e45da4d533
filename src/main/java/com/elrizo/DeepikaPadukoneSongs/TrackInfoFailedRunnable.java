/*
 * Dismisses the player's dialog 3 and shows a long toast that track info could not be obtained,
 * leaving the track fields untouched.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.widget.Toast;

final class TrackInfoFailedRunnable
    implements Runnable
{
    final Audioplayer_1589549627_6ce10c34ef owner;

    TrackInfoFailedRunnable(Audioplayer_1589549627_6ce10c34ef player)
    {
        owner = player;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
