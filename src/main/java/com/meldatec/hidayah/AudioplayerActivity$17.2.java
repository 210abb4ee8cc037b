package com.meldatec.hidayah;

/**
 * Fills owner's info fields from trackInfo and the item, then swaps dialog 3 for dialog 2.
 */
final class AudioplayerActivity$17
	implements TrackInfoListener
{
	
	final AudioplayerActivity owner;
	final AudioItem audioItem;
	
	AudioplayerActivity$17(AudioplayerActivity someActivity, AudioItem someItem)
	{
		owner = someActivity;
		audioItem = someItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		owner.removeDialog(3);
		
		AudioplayerActivity.access$5300(owner);
		owner.infoTitle = audioItem.title;
		// A null trackInfo still shows the dialog, with artist, album and year blank.
		if (trackInfo != null)
		{
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoYear = trackInfo.year;
		}
		else
		{
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		owner.infoComment = "";
		owner.infoPath = audioItem.path;
		
		AudioplayerActivity.access$5100(owner);
		// This is set before showDialog(2) runs.
		owner.trackInfoShown = true;
		
		AudioplayerActivity.access$5500(owner);
		owner.showDialog(2);
	}

}
