/*
 * Forwards a song lookup's result, together with the item it was created for, to the player's
 * static onLookupResult.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549586_ad1cba7627_LookupHandler implements SongLookup.AudioLoadListener {
    final Audioplayer_1589549586_ad1cba7627 player;
    final AudioItem item;

    Audioplayer_1589549586_ad1cba7627_LookupHandler(Audioplayer_1589549586_ad1cba7627 player, AudioItem audioItem) {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void onResult(LookupResult result) {
        Audioplayer_1589549586_ad1cba7627.onLookupResult(this.player, this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 keep their message in lookupMessage; other errors are dropped and
        // the previous message stays.
        if (code == -3 || code == -1) {
            this.player.lookupMessage = message;
        }
    }
}
