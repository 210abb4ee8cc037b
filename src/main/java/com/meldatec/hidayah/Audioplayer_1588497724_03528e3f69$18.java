package com.meldatec.hidayah;

/**
 * Shows the track info dialog for an item with everything but its URL and title blank, as $17 does
 * for a null result.
 */
final class Audioplayer_1588497724_03528e3f69$18 implements Runnable {
    final Audioplayer_1588497724_03528e3f69 activity;
    final AudioItem item;
    
    Audioplayer_1588497724_03528e3f69$18(final Audioplayer_1588497724_03528e3f69 activity, 
    		final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
	@Override
    public final void run() {
    	activity.removeDialog(3);
    	activity.cancelTrackInfoRequest();
    	activity.stopProgressUpdates();
    	activity.trackInfoUrl = this.item.url;
    	activity.trackInfoArtist = "";
    	activity.trackInfoDescription = "";
    	activity.trackInfoGenre = "";
    	activity.trackInfoComment = "";
    	activity.trackInfoTitle = this.item.title;
    	activity.prepareTrackInfoDialog();
    	activity.showingTrackInfo = true;
    	activity.showDialog(2);
    }
}
