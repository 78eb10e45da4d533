package com.elrizo.DeepikaPadukoneSongs;

import android.widget.Toast;

final class Audioplayer_1589664124_13c739864f_TrackInfoFailure implements Runnable {
  final Audioplayer_1589664124_13c739864f this$0;
  
  Audioplayer_1589664124_13c739864f_TrackInfoFailure(final Audioplayer_1589664124_13c739864f this$0) {
    this.this$0 = this$0;
  }
  
  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
