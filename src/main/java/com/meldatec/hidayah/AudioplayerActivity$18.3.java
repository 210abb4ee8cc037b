package com.meldatec.hidayah;

/**
 * Same steps as the listener with null info, except that prepareTrackInfoDialog runs before the
 * fields are set.
 */
final class AudioplayerActivity$18 implements Runnable {
	final AudioplayerActivity activity;
	final AudioItem item;

	AudioplayerActivity$18 (AudioplayerActivity activity,AudioItem item)
	{
		this.activity = activity;
		this.item=item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		AudioplayerActivity.clearTrackInfo(this.activity);
		AudioplayerActivity.prepareTrackInfoDialog(this.activity);
		this.activity.infoTitle = this.item.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoComment = "";
		this.activity.infoNotes = "";
		this.activity.infoDescription = this.item.description;
		AudioplayerActivity.updateTrackInfo(this.activity);
		this.activity.trackInfoShown = true;
		this.activity.showDialog(2);
	}
}
