/*
 * Called with a track info lookup result for one item; fills the activity's track info fields and
 * then swaps dialog 3 for dialog 2.
 */
package com.meldatec.hidayah;

/**
 * Shows the track info dialog for one item. A null result still shows it, with blank artist,
 * description and year.
 */
final class Audioplayer_1588497724_03528e3f69$17 implements TrackInfoListener {
    final Audioplayer_1588497709_e6c289f625 activity;
    final AudioItem item;
    
    Audioplayer_1588497724_03528e3f69$17(final Audioplayer_1588497709_e6c289f625 activity, 
    		final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
	@Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
    	activity.removeDialog(3);
    	// Cleared first, so no value from an earlier item survives in the fields set below.
    	Audioplayer_1588497709_e6c289f625.clearTrackInfo(activity);
    	// Title and description always come from the item, not from the result, and the Shoutcast
    	// field is always blank.
    	activity.trackInfoTitle = this.item.title;
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
	    	activity.trackInfoAlbum = trackInfo.album;
	    	activity.trackInfoYear = trackInfo.year;
		} else {
	    	activity.trackInfoArtist = "";
	    	activity.trackInfoAlbum = "";
	    	activity.trackInfoYear = "";
		}
    	activity.trackInfoShoutcast = "";
    	activity.trackInfoDescription = item.description;
    	// Runs after all fields are set; refreshTrackInfoView then uses them with showingTrackInfo
    	// already true.
    	Audioplayer_1588497709_e6c289f625.populateTrackInfo(activity);
    	activity.showingTrackInfo = true;
    	Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(activity);
    	activity.showDialog(2);
    }
}
