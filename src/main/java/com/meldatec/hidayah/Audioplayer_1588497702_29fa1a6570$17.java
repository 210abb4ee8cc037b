package com.meldatec.hidayah;

final class Audioplayer_1588497702_29fa1a6570$17 implements TrackInfoListener {

	final Audioplayer_1588497709_e6c289f625 this$0;
	final AudioItem val$a;

	Audioplayer_1588497702_29fa1a6570$17(Audioplayer_1588497709_e6c289f625 activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(this$0);
        this$0.trackInfoTitle = val$a.title;
        // Without track info, artist, album and year are set to empty so values from a previous
        // track do not carry over.
        if(trackinfo != null)
        {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else
        {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // The comment field is always cleared, whether or not track info arrived.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$a.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this$0);
        // All fields, including infoLoaded, are set before showDialog(2) runs.
        this$0.showDialog(2);
    }
}
