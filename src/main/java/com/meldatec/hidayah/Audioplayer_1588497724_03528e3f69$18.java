/*
 * Shows dialog 2 for one item after removing dialog 3, with only its title and description filled
 * and every other track info field blank.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497724_03528e3f69$18 implements Runnable {
    final Audioplayer_1588497709_e6c289f625 activity;
    final AudioItem item;
    
    Audioplayer_1588497724_03528e3f69$18(final Audioplayer_1588497709_e6c289f625 activity, 
    		final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
	@Override
    public final void run() {
    	activity.removeDialog(3);
    	Audioplayer_1588497709_e6c289f625.clearTrackInfo(activity);
    	// The view is refreshed here, before the fields are filled, unlike the listener that
    	// handles a lookup result.
    	Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(activity);
    	activity.trackInfoTitle = this.item.title;
    	activity.trackInfoArtist = "";
    	activity.trackInfoAlbum = "";
    	activity.trackInfoYear = "";
    	activity.trackInfoShoutcast = "";
    	activity.trackInfoDescription = this.item.description;
    	Audioplayer_1588497709_e6c289f625.populateTrackInfo(activity);
    	activity.showingTrackInfo = true;
    	activity.showDialog(2);
    }
}
