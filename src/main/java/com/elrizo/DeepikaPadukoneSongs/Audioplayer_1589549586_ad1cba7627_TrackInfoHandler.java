/*
 * Receives track info for one item, closes dialog 3, and fills the player's track fields before
 * showing dialog 2.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549586_ad1cba7627_TrackInfoHandler implements TrackInfoListener {
    final Audioplayer_1589549586_ad1cba7627 player;
    final AudioItem item;

    Audioplayer_1589549586_ad1cba7627_TrackInfoHandler(Audioplayer_1589549586_ad1cba7627 player, AudioItem audioItem) {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        Audioplayer_1589549586_ad1cba7627.clearTrackFields(this.player);
        this.player.trackName = this.item.title;
        // A null result still opens dialog 2, with only the item's title and path filled and blank
        // title, artist and album.
        if (trackInfo != null) {
            this.player.trackTitle = trackInfo.title;
            this.player.trackArtist = trackInfo.artist;
            this.player.trackAlbum = trackInfo.album;
        } else {
            this.player.trackTitle = "";
            this.player.trackArtist = "";
            this.player.trackAlbum = "";
        }
        // Details are always blank here, whichever branch ran above.
        this.player.trackDetails = "";
        this.player.trackUri = this.item.path;
        Audioplayer_1589549586_ad1cba7627.refreshTrackFields(this.player);
        this.player.showingTrackInfo = true;
        Audioplayer_1589549586_ad1cba7627.setButtonStates(this.player);
        this.player.showDialog(2);
    }
}
