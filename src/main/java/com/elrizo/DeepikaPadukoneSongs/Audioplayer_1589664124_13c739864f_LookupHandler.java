/*
 * Passes a SongLookup outcome back to the activity. A result is forwarded with its item to the
 * activity's static onLookupResult. An error with code -3 or -1 stores its message in
 * activity.errorMessage, and other codes are dropped.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589664124_13c739864f_LookupHandler implements SongLookup.AudioLoadListener {
  final Audioplayer_1589664124_13c739864f activity;
  final AudioItem item;
  
  Audioplayer_1589664124_13c739864f_LookupHandler(final Audioplayer_1589664124_13c739864f activity, final AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onResult(final LookupResult result) {
    Audioplayer_1589664124_13c739864f.onLookupResult(this.activity, this.item, result);
  }
  
  @Override
  public final void onError(final String message, final int code) {
    if (code == -3 || code == -1) {
      this.activity.errorMessage = message;
    }
  }
}
