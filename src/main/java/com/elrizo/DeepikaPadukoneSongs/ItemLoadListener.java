/*
 * Passes the outcome of a song lookup for one item back to the owner: a result goes to
 * lookupFinished together with the item, an error with status -3 or -1 stores its message on the
 * owner, and any other status is dropped.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class ItemLoadListener implements SongLookup.AudioLoadListener
{
	final Audioplayer_1589549422_bad859550c owner;
	final AudioItem                           item;

	ItemLoadListener(final Audioplayer_1589549422_bad859550c owner, final AudioItem item)
	{
		super();

		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(final LookupResult result)
	{
		owner.lookupFinished(item, result);
	}

	@Override
	public final void onError(final String message, final int status)
	{
		switch (status)
		{
			case -3:
			case -1:
				owner.lookupErrorMessage = message;
				break;
			default: // Other statuses are ignored
				break;
		}
	}
}
