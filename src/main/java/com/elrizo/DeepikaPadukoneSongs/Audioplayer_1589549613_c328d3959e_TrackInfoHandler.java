package com.elrizo.DeepikaPadukoneSongs;

/**
 * Fills the activity's track info fields for one item and then shows dialog 2 in place of dialog
 * 3.
 */
final class Audioplayer_1589549613_c328d3959e_TrackInfoHandler implements TrackInfoListener {
    final Audioplayer_1589549613_c328d3959e this$0;
    final AudioItem val$item;
    
    Audioplayer_1589549613_c328d3959e_TrackInfoHandler(final Audioplayer_1589549613_c328d3959e activity, final AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1589549613_c328d3959e.clearTrackFields(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        // Without track info, artist, album and year are set to empty strings, so stale values
        // from an earlier item never show.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoYear = trackInfo.year;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoPath = this.val$item.path;
        Audioplayer_1589549613_c328d3959e.refreshTrackFields(this.this$0);
        // The ready flag is set before showDialog(2), so the dialog can rely on the fields already
        // filled in.
        this.this$0.trackInfoReady = true;
        Audioplayer_1589549613_c328d3959e.setButtonStates(this.this$0);
        this.this$0.showDialog(2);
    }
}
