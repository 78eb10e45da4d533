/*
 * Fills the player's track fields from an AudioItem alone, keeping only its title and path and
 * blanking artist, album, year and genre, then swaps dialog 3 for dialog 2.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class ShowTrackRunnable
    implements Runnable
{
    final Audioplayer_1589549627_6ce10c34ef owner;
    final AudioItem item;

    ShowTrackRunnable(Audioplayer_1589549627_6ce10c34ef player, AudioItem audioitem)
    {
        owner = player;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.setButtonStates();
        owner.itemTitle = item.title;
        owner.itemArtist = "";
        owner.itemAlbum = "";
        owner.itemYear = "";
        owner.itemGenre = "";
        owner.itemPath = item.path;
        owner.refreshTrackFields();
        // The flag is set after the fields are refreshed and before dialog 2 is shown.
        owner.itemInfoAvailable = true;
        owner.showDialog(2);
    }
}
