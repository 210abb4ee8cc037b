package com.meldatec.hidayah;

final class Audioplayer_1588497702_29fa1a6570$17 implements TrackInfoListener {

	final Audioplayer_1588497702_29fa1a6570 this$0;
	final AudioItem val$a;

	Audioplayer_1588497702_29fa1a6570$17(Audioplayer_1588497702_29fa1a6570 activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1588497702_29fa1a6570.access$5300(this$0);
        this$0.infoTitle = val$a.title;
        // Without track info, artist, album and year are set to empty so values from a previous
        // track do not carry over.
        if(trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoYear = trackinfo.year;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        // The comment field is always cleared, whether or not track info arrived.
        this$0.infoComment = "";
        this$0.infoLocation = val$a.location;
        Audioplayer_1588497702_29fa1a6570.access$5100(this$0);
        this$0.infoLoaded = true;
        Audioplayer_1588497702_29fa1a6570.access$5500(this$0);
        // All fields, including infoLoaded, are set before showDialog(2) runs.
        this$0.showDialog(2);
    }
}
