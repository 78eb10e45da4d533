/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string; it needs to
 * run on the UI thread because it touches dialogs and toasts.
 */
package com.elrizo.DeepikaPadukoneSongs;

import android.widget.Toast;

final class Audioplayer_1589664124_13c739864f_TrackInfoFailure implements Runnable {
  final Audioplayer_1589664124_13c739864f activity;
  
  Audioplayer_1589664124_13c739864f_TrackInfoFailure(final Audioplayer_1589664124_13c739864f activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
