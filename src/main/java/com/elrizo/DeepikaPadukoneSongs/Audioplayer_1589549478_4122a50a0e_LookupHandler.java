/*
 * Relays a song lookup's outcome to the host activity: results go to its static onLookupResult
 * with the item given at construction, while errors can only set lookupError.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549478_4122a50a0e_LookupHandler implements SongLookup.AudioLoadListener {
    final Audioplayer_1589549478_4122a50a0e activity;
    final AudioItem item;


    Audioplayer_1589549478_4122a50a0e_LookupHandler(Audioplayer_1589549478_4122a50a0e hostActivity, AudioItem audioItem) {
        activity = hostActivity;
        item = audioItem;
    }

    @Override
    public final void onResult(LookupResult result) {
        Audioplayer_1589549478_4122a50a0e.onLookupResult(activity, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only failure codes -3 and -1 record a message; other failures leave the earlier
        // lookupError unchanged.
        if (code == -3 || code == -1) {
            // A later qualifying error overwrites the earlier message, so the most recent one
            // wins.
            activity.lookupError = message;
        }
    }

}
