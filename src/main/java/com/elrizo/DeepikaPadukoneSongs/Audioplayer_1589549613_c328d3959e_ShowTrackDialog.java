package com.elrizo.DeepikaPadukoneSongs;

/**
 * Fallback that shows dialog 2 with only the title and path, clearing the other info fields.
 */
final class Audioplayer_1589549613_c328d3959e_ShowTrackDialog implements Runnable {
    final Audioplayer_1589549613_c328d3959e this$0;
    final AudioItem val$item;
    
    Audioplayer_1589549613_c328d3959e_ShowTrackDialog(final Audioplayer_1589549613_c328d3959e activity, final AudioItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1589549613_c328d3959e.clearTrackFields(this.this$0);
        // Unlike the listener path, this runs before the fields are filled in.
        Audioplayer_1589549613_c328d3959e.setButtonStates(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoComment = "";
        this.this$0.infoPath = this.val$item.path;
        Audioplayer_1589549613_c328d3959e.refreshTrackFields(this.this$0);
        this.this$0.trackInfoReady = true;
        this.this$0.showDialog(2);
    }
}
