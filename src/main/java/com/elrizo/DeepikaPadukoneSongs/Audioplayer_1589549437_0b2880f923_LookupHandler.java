/*
 * Passes a song lookup result for one audio item to the owning activity's handleLookupResult, and
 * on error keeps the message on the activity.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549437_0b2880f923_LookupHandler implements SongLookup.AudioLoadListener
{

    @Override
    public final void onResult(LookupResult result)
    {
        Audioplayer_1589549437_0b2880f923.handleLookupResult(activity, item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 store the message; other codes are ignored.
        if ((code == -3) || (code == -1))
            activity.lookupMessage = message;
    }

    Audioplayer_1589549437_0b2880f923_LookupHandler(Audioplayer_1589549437_0b2880f923 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    // owner
    private final Audioplayer_1589549437_0b2880f923 activity;

    // item
    private final AudioItem item;
}
