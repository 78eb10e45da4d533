/*
 * Fills the activity's track-info fields once track info arrives for an item, then shows dialog 2.
 * The title and path come from the item; artist, album and year come from the TrackInfo, or are
 * blank when it is null; the comment is always blank. Unlike the item-only dialog, setButtonStates
 * runs after trackInfoReady is set.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549613_c328d3959e_TrackInfoHandler implements TrackInfoListener {
    final Audioplayer_1589549613_c328d3959e activity;
    final AudioItem item;
    
    Audioplayer_1589549613_c328d3959e_TrackInfoHandler(final Audioplayer_1589549613_c328d3959e activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1589549613_c328d3959e.clearTrackFields(this.activity);
        this.activity.infoTitle = this.item.title;
        // A null TrackInfo still opens the dialog, with just the title and path filled in.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoYear = "";
        }
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        Audioplayer_1589549613_c328d3959e.refreshTrackFields(this.activity);
        this.activity.trackInfoReady = true;
        Audioplayer_1589549613_c328d3959e.setButtonStates(this.activity);
        this.activity.showDialog(2);
    }
}
