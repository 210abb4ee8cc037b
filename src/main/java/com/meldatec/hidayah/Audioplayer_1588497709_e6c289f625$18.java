/*
 * Shows the track-info dialog with only the item's title and description, blanking artist, album,
 * year and shoutcast. Unlike the fetched-info path, it refreshes the view right after clearing and
 * before the new fields are set.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497709_e6c289f625$18 implements Runnable {
final Audioplayer_1588497709_e6c289f625 outer;
final AudioItem item;

Audioplayer_1588497709_e6c289f625$18(Audioplayer_1588497709_e6c289f625 playerActivity, AudioItem trackItem) {
	outer = playerActivity;
	item = trackItem;
}

@Override
public final void run() {
	outer.removeDialog(3);
	Audioplayer_1588497709_e6c289f625.clearTrackInfo(outer);
	Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(outer);
	outer.trackInfoTitle = item.title;
	outer.trackInfoArtist = "";
	outer.trackInfoAlbum = "";
	outer.trackInfoYear = "";
	outer.trackInfoShoutcast = "";
	outer.trackInfoDescription = item.description;
	Audioplayer_1588497709_e6c289f625.populateTrackInfo(outer);
	outer.showingTrackInfo = true;
	outer.showDialog(2);
}
}
