/*
 * Fills the activity's detail fields from received track info and shows dialog 2 after removing
 * dialog 3. Title and path always come from the item, while artist, album and year come from the
 * info when present.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589664124_13c739864f_TrackInfoHandler implements TrackInfoListener {
  final Audioplayer_1589664124_13c739864f activity;
  final AudioItem item;
  
  Audioplayer_1589664124_13c739864f_TrackInfoHandler(final Audioplayer_1589664124_13c739864f activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(final TrackInfo trackInfo) {
    this.activity.removeDialog(3);
    Audioplayer_1589664124_13c739864f.clearTrackFields(this.activity);
    this.activity.detailTitle = this.item.title;
    // A null trackInfo still opens the dialog, with the same blank fields ShowTrackDialog uses.
    if (trackInfo != null) {
      this.activity.detailArtist = trackInfo.artist;
      this.activity.detailAlbum = trackInfo.album;
      this.activity.detailYear = trackInfo.year;
    } else {
      this.activity.detailArtist = "";
      this.activity.detailAlbum = "";
      this.activity.detailYear = "";
    }
    // The comment is blanked in both branches because nothing here takes it from the TrackInfo.
    this.activity.detailComment = "";
    this.activity.detailPath = this.item.path;
    Audioplayer_1589664124_13c739864f.refreshTrackFields(this.activity);
    this.activity.showingDetails = true;
    // Unlike ShowTrackDialog, button states are set after the fields are filled and the details
    // flag is on.
    Audioplayer_1589664124_13c739864f.setButtonStates(this.activity);
    this.activity.showDialog(2);
  }
}
