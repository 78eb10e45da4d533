/*
 * Runnable that swaps dialog 3 for dialog 2 and fills the track fields from the item alone, with
 * title, artist, album and details left blank.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549586_ad1cba7627_ShowTrackDialog implements Runnable {
    final Audioplayer_1589549586_ad1cba7627 player;
    final AudioItem item;

    Audioplayer_1589549586_ad1cba7627_ShowTrackDialog(Audioplayer_1589549586_ad1cba7627 player, AudioItem audioItem) {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1589549586_ad1cba7627.clearTrackFields(this.player);
        // Called here before the fields are set, unlike the listener, which calls it after
        // refreshTrackFields.
        Audioplayer_1589549586_ad1cba7627.setButtonStates(this.player);
        this.player.trackName = this.item.title;
        // Blank strings rather than null are stored for fields that no lookup filled, as the track
        // info handler does when its result is null.
        this.player.trackTitle = "";
        this.player.trackArtist = "";
        this.player.trackAlbum = "";
        this.player.trackDetails = "";
        this.player.trackUri = this.item.path;
        Audioplayer_1589549586_ad1cba7627.refreshTrackFields(this.player);
        // The flag is set before dialog 2 is shown, the same order the track info handler uses.
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
