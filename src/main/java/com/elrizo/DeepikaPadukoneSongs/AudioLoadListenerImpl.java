/*
 * Receives the result of a song lookup for one AudioItem and hands it to the player; only some
 * error codes are passed on.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class AudioLoadListenerImpl
    implements SongLookup.AudioLoadListener {
    final Audioplayer_1589549627_6ce10c34ef owner;
  final AudioItem item;

    AudioLoadListenerImpl(Audioplayer_1589549627_6ce10c34ef player, AudioItem audioitem)
    {
        owner = player;
        item = audioitem;
    }

    @Override
    public final void onResult(LookupResult data)
    {
        owner.handleAudioLoaded(item, data);
    }

    @Override
    public final void onError(String message, int errorCode)
    {
        // Only error codes -3 and -1 store the message in the player's loadErrorMessage; any other
        // code leaves it unchanged.
        if(errorCode != -3 && errorCode != -1)
        {
            return;
        } else
        {
            owner.loadErrorMessage = message;
            return;
        }
    }
}
