/*
 * Shows the track-info dialog using only what the AudioItem holds: it removes dialog 3, clears the
 * fields and resets the buttons, sets the title and path from the item and blanks the other
 * fields, then refreshes them, marks the info ready and shows dialog 2.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549613_c328d3959e_ShowTrackDialog implements Runnable {
    final Audioplayer_1589549613_c328d3959e activity;
    final AudioItem item;
    
    Audioplayer_1589549613_c328d3959e_ShowTrackDialog(final Audioplayer_1589549613_c328d3959e activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1589549613_c328d3959e.clearTrackFields(this.activity);
        Audioplayer_1589549613_c328d3959e.setButtonStates(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
        this.activity.infoComment = "";
        this.activity.infoPath = this.item.path;
        Audioplayer_1589549613_c328d3959e.refreshTrackFields(this.activity);
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
