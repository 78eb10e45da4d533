/*
 * Receives a TrackInfo, copies it into the owner's details fields and shows the details dialog in
 * place of the progress dialog. Title and location always come from the item; artist, album and
 * comment come from the info.
 */
package com.elrizo.DeepikaPadukoneSongs;

final class TrackInfoLoadListener implements TrackInfoListener
{
	final Audioplayer_1589549422_bad859550c owner;
	final AudioItem                           item;

	TrackInfoLoadListener(final Audioplayer_1589549422_bad859550c owner, final AudioItem item)
	{
		super();

		this.owner = owner;
		this.item = item;
	}

	@Override public final void onTrackInfo(final TrackInfo info)
	{
		owner.removeDialog(3); // track info progress dialog
		owner.buildTrackDetailsDialog();
		owner.detailsTitle = item.title;
		// A null info leaves artist, album and comment empty, the same as ShowTrackInfoTask shows.
		if (info != null)
		{
			owner.detailsArtist = info.artist;
			owner.detailsAlbum = info.album;
			owner.detailsComment = info.comment;
		}
		else
		{
			owner.detailsArtist = "";
			owner.detailsAlbum = "";
			owner.detailsComment = "";
		}
		// Genre is always blank, even when the info is present.
		owner.detailsGenre = "";
		owner.detailsLocation = item.path;
		owner.showTrackDetails();
		owner.trackDetailsShowing = true;
		owner.setButtonStates();
		owner.showDialog(2); // track details dialog
	}
}
