package com.meldatec.hidayah;

/**
 * Fills the info fields from the result, blanking artist, album and comment when trackInfo is
 * null, then shows dialog 2.
 */
final class AudioplayerActivity$17 implements TrackInfoListener
{
	final AudioplayerActivity activity;
	final AudioItem item;

	AudioplayerActivity$17 (AudioplayerActivity activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.activity.removeDialog(3);
		// Cleared first so no field keeps a previous track's value.
		AudioplayerActivity.clearTrackInfo(this.activity);
		this.activity.infoTitle = this.item.title;
		if (null!=trackInfo) {
			this.activity.infoArtist = trackInfo.artist;
			this.activity.infoAlbum = trackInfo.album;
			this.activity.infoComment = trackInfo.comment;
		} else {
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
			this.activity.infoComment = ""; 
		}
		this.activity.infoNotes = "";
		this.activity.infoDescription = this.item.description;
		AudioplayerActivity.updateTrackInfo(this.activity);
		this.activity.trackInfoShown = true;
		AudioplayerActivity.prepareTrackInfoDialog(this.activity);
		this.activity.showDialog(2);
	}
}
