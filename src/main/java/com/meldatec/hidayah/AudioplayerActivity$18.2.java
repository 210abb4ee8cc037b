package com.meldatec.hidayah;

/**
 * Shows dialog 2 with only the item's title and path; artist, album, year and comment are blank.
 */
final class AudioplayerActivity$18
	implements Runnable
{
	
	final AudioplayerActivity owner;
	final AudioItem audioItem;
	
	AudioplayerActivity$18(AudioplayerActivity someActivity, AudioItem someItem)
	{
		owner = someActivity;
		audioItem = someItem;
	}
	
	public final void run()
	{
		owner.removeDialog(3);
		
		AudioplayerActivity.access$5300(owner);
		AudioplayerActivity.access$5500(owner);
		owner.infoTitle = audioItem.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoPath = audioItem.path;
		
		AudioplayerActivity.access$5100(owner);
		owner.trackInfoShown = true;
		owner.showDialog(2);
	}

}
