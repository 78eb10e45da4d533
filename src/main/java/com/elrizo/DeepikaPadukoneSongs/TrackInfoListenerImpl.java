/*
 * Fills the player's track fields from a TrackInfo result, taking title and path from the item,
 * then replaces dialog 3 with dialog 2 after updating the button states.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class TrackInfoListenerImpl
    implements TrackInfoListener
{
    final Audioplayer_1589549627_6ce10c34ef owner;
    final AudioItem item;

   TrackInfoListenerImpl(Audioplayer_1589549627_6ce10c34ef player, AudioItem audioitem)
    {
        owner = player;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.itemTitle = item.title;
        // A null trackInfo blanks artist, album and year instead of reading them; genre is blanked
        // in both cases.
        if (trackInfo != null) {
            owner.itemArtist = trackInfo.artist;
            owner.itemAlbum = trackInfo.album;
            owner.itemYear = trackInfo.year;
        } else {
            owner.itemArtist = "";
            owner.itemAlbum = "";
            owner.itemYear = "";
        }
        owner.itemGenre = "";
        owner.itemPath = item.path;
        owner.refreshTrackFields();
        owner.itemInfoAvailable = true;
        owner.setButtonStates();
        owner.showDialog(2);
    }
}
