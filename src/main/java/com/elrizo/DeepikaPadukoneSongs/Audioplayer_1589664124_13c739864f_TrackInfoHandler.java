package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589664124_13c739864f_TrackInfoHandler implements TrackInfoListener {
  final Audioplayer_1589664124_13c739864f this$0;
  final AudioItem val$a;
  
  Audioplayer_1589664124_13c739864f_TrackInfoHandler(final Audioplayer_1589664124_13c739864f this$0, final AudioItem val$a) {
    this.this$0 = this$0;
    this.val$a = val$a;
  }
  
  @Override
  public final void onTrackInfo(final TrackInfo trackInfo) {
    // Closes dialog 3 before the details dialog 2 opens.
    this.this$0.removeDialog(3);
    Audioplayer_1589664124_13c739864f.clearTrackFields(this.this$0);
    this.this$0.detailTitle = this.val$a.title;
    // When there is no track info, the artist, album and year are set to empty strings, so no
    // value is left over from an earlier item.
    if (trackInfo != null) {
      this.this$0.detailArtist = trackInfo.artist;
      this.this$0.detailAlbum = trackInfo.album;
      this.this$0.detailYear = trackInfo.year;
    } else {
      this.this$0.detailArtist = "";
      this.this$0.detailAlbum = "";
      this.this$0.detailYear = "";
    }
    this.this$0.detailComment = "";
    this.this$0.detailPath = this.val$a.path;
    Audioplayer_1589664124_13c739864f.refreshTrackFields(this.this$0);
    // The flag is set before the details dialog opens.
    this.this$0.showingDetails = true;
    Audioplayer_1589664124_13c739864f.setButtonStates(this.this$0);
    this.this$0.showDialog(2);
  }
}
