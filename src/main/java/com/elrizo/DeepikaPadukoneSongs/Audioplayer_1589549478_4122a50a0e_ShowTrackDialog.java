package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549478_4122a50a0e_ShowTrackDialog implements Runnable {
    final Audioplayer_1589549478_4122a50a0e this$0;
    final AudioItem val$audioItem;


    Audioplayer_1589549478_4122a50a0e_ShowTrackDialog(Audioplayer_1589549478_4122a50a0e hostActivity, AudioItem tmpAudioItem) {
        this$0 = hostActivity;
        val$audioItem = tmpAudioItem;
    }

    @Override
    public final void run() {
        // Dismiss the progress dialog
        this$0.removeDialog(3);
        // Show the user the track information.
        this$0.clearTrackFields();
        this$0.setButtonStates();
        this$0.trackTitle = val$audioItem.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackYear = "";
        this$0.trackComment = "";
        this$0.trackPath = val$audioItem.path;
        this$0.refreshTrackFields();
        this$0.trackInfoReady = true;
        this$0.showDialog(2);

    }

}
