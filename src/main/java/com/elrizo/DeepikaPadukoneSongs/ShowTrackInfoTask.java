/*
 * Runnable that swaps the track-info progress dialog for the details dialog, filling it only from
 * the item's title and path; artist, album, comment and genre are blank.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class ShowTrackInfoTask implements Runnable
{
	final Audioplayer_1589549422_bad859550c owner;
	final AudioItem                           item;

	ShowTrackInfoTask(final Audioplayer_1589549422_bad859550c owner, final AudioItem item)
	{
		super();

		this.owner = owner;
		this.item = item;
	}

	@Override public final void run()
	{
		owner.removeDialog(3); // track info progress dialog
		owner.buildTrackDetailsDialog();
		owner.setButtonStates();
		owner.detailsTitle = item.title;
		// Empty strings, not null, for details this task has no source for.
		owner.detailsArtist = "";
		owner.detailsAlbum = "";
		owner.detailsComment = "";
		owner.detailsGenre = "";
		owner.detailsLocation = item.path;
		owner.showTrackDetails();
		owner.trackDetailsShowing = true;
		owner.showDialog(2); // track details dialog
	}

}
