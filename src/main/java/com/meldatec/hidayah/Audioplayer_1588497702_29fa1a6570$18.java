package com.meldatec.hidayah;

final class Audioplayer_1588497702_29fa1a6570$18 implements Runnable {
	final Audioplayer_1588497709_e6c289f625 this$0;
	final AudioItem val$a;

	Audioplayer_1588497702_29fa1a6570$18(Audioplayer_1588497709_e6c289f625 activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void run()
    {
        // This fills the same fields as onTrackInfo with a null result, but calls refreshTrackInfoView
        // before assigning them.
        this$0.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(this$0);
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this$0);
        // Only the title and location come from the item; the other fields are cleared.
        this$0.trackInfoTitle = val$a.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$a.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
