package com.meldatec.hidayah;

/**
 * Shows the track info dialog for one item. A null result still shows it, with blank artist,
 * description and genre.
 */
final class Audioplayer_1588497724_03528e3f69$17 implements TrackInfoListener {
    final Audioplayer_1588497724_03528e3f69 activity;
    final AudioItem item;
    
    Audioplayer_1588497724_03528e3f69$17(final Audioplayer_1588497724_03528e3f69 activity, 
    		final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
	@Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
    	// The old dialog and any pending request are dropped before the fields are refilled.
    	activity.removeDialog(3);
    	activity.cancelTrackInfoRequest();
    	activity.trackInfoUrl = this.item.url;
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
	    	activity.trackInfoDescription = trackInfo.description;
	    	activity.trackInfoGenre = trackInfo.genre;
		} else {
	    	activity.trackInfoArtist = "";
	    	activity.trackInfoDescription = "";
	    	activity.trackInfoGenre = "";
		}
    	activity.trackInfoComment = "";
    	activity.trackInfoTitle = item.title;
    	activity.prepareTrackInfoDialog();
    	// The flag is set and progress updates stop before dialog 2 is shown.
    	activity.showingTrackInfo = true;
    	activity.stopProgressUpdates();
    	activity.showDialog(2);
    }
}
