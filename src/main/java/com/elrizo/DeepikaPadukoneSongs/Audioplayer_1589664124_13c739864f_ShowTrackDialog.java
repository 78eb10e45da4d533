/*
 * Shows the detail dialog using only what the item holds: it removes dialog 3, resets the fields,
 * sets button states, fills in title and path, blanks artist, album, year and comment, then
 * refreshes the fields and shows dialog 2.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589664124_13c739864f_ShowTrackDialog implements Runnable {
  final Audioplayer_1589664124_13c739864f activity;
  final AudioItem item;
  
  Audioplayer_1589664124_13c739864f_ShowTrackDialog(final Audioplayer_1589664124_13c739864f activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run() {
    this.activity.removeDialog(3);
    Audioplayer_1589664124_13c739864f.clearTrackFields(this.activity);
    Audioplayer_1589664124_13c739864f.setButtonStates(this.activity);
    this.activity.detailTitle = this.item.title;
    this.activity.detailArtist = "";
    this.activity.detailAlbum = "";
    this.activity.detailYear = "";
    this.activity.detailComment = "";
    this.activity.detailPath = this.item.path;
    Audioplayer_1589664124_13c739864f.refreshTrackFields(this.activity);
    // The flag is set before showDialog(2), so it is already on while the dialog is being created.
    this.activity.showingDetails = true;
    this.activity.showDialog(2);
  }
}
