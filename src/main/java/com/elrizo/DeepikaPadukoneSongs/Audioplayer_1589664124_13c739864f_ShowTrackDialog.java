package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589664124_13c739864f_ShowTrackDialog implements Runnable {
  final Audioplayer_1589664124_13c739864f this$0;
  final AudioItem val$a;
  
  Audioplayer_1589664124_13c739864f_ShowTrackDialog(final Audioplayer_1589664124_13c739864f this$0, final AudioItem val$a) {
    this.this$0 = this$0;
    this.val$a = val$a;
  }
  
  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Audioplayer_1589664124_13c739864f.clearTrackFields(this.this$0);
    // The order differs from the track info listener: this call comes before the fields are set,
    // not after.
    Audioplayer_1589664124_13c739864f.setButtonStates(this.this$0);
    this.this$0.detailTitle = this.val$a.title;
    this.this$0.detailArtist = "";
    this.this$0.detailAlbum = "";
    this.this$0.detailYear = "";
    this.this$0.detailComment = "";
    this.this$0.detailPath = this.val$a.path;
    Audioplayer_1589664124_13c739864f.refreshTrackFields(this.this$0);
    this.this$0.showingDetails = true;
    this.this$0.showDialog(2);
  }
}
