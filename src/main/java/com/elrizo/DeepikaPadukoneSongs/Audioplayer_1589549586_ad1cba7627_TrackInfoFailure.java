/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be fetched; the
 * player is passed to makeText as its Context.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.widget.Toast;

final class Audioplayer_1589549586_ad1cba7627_TrackInfoFailure implements Runnable {
    final Audioplayer_1589549586_ad1cba7627 player;

    Audioplayer_1589549586_ad1cba7627_TrackInfoFailure(Audioplayer_1589549586_ad1cba7627 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
