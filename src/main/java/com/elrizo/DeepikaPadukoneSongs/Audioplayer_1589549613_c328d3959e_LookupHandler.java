/*
 * Receives the song lookup callbacks for one item and routes them back to the activity: each
 * result goes to the activity's static onLookupResult together with the item, while an error only
 * stores its message, and only for codes -3 and -1.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549613_c328d3959e_LookupHandler implements SongLookup.AudioLoadListener {
    final Audioplayer_1589549613_c328d3959e activity;
    final AudioItem item;
    
    Audioplayer_1589549613_c328d3959e_LookupHandler(final Audioplayer_1589549613_c328d3959e activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onResult(final LookupResult lookupResult) {
        Audioplayer_1589549613_c328d3959e.onLookupResult(this.activity, this.item, lookupResult);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Any other code leaves lookupErrorMessage as it was.
        if (code == -3 || code == -1) {
            this.activity.lookupErrorMessage = message;
        }
    }
}
