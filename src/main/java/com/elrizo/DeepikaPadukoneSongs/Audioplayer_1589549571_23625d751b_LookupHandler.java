/*
 * Receives the outcome of a song lookup for one AudioItem on behalf of the activity that started
 * it. Results go, with the item, to the activity's static onLookupResult. Errors only set the
 * activity's errorMessage for some codes; all other errors are dropped.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class Audioplayer_1589549571_23625d751b_LookupHandler implements SongLookup.AudioLoadListener {

	final Audioplayer_1589549571_23625d751b outer;
	final AudioItem item;
	
	Audioplayer_1589549571_23625d751b_LookupHandler(final Audioplayer_1589549571_23625d751b activity, final AudioItem item)
	{
		outer = activity;
		this.item = item;
	}

	@Override
	public final void onResult(final LookupResult result) {
		Audioplayer_1589549571_23625d751b.onLookupResult(outer, item, result);
	}

	@Override
	public final void onError(final String errorMessage, final int errorCode) {
		// Only the error codes -3 and -1 keep their message.
		if((errorCode == -3) || (errorCode == -1))
		{
			outer.errorMessage = errorMessage;
		}
	}

}
