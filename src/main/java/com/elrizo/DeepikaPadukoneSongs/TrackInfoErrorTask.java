/*
 * Runnable that closes the track-info progress dialog and shows a long toast, with the owner as
 * its context, saying that track info could not be obtained.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class TrackInfoErrorTask implements Runnable
{
	final Audioplayer_1589549422_bad859550c owner;

	TrackInfoErrorTask(final Audioplayer_1589549422_bad859550c owner)
	{
		super();

		this.owner = owner;
	}

	@Override public final void run()
	{
		owner.removeDialog(3); // track info progress dialog
		android.widget.Toast.makeText(owner, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();
	}
}
