package com.meldatec.hidayah;

final class Audioplayer_1588497702_29fa1a6570$18 implements Runnable {
	final Audioplayer_1588497702_29fa1a6570 this$0;
	final AudioItem val$a;

	Audioplayer_1588497702_29fa1a6570$18(Audioplayer_1588497702_29fa1a6570 activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public final void run()
    {
        // This fills the same fields as onTrackInfo with a null result, but calls access$5500
        // before assigning them.
        this$0.removeDialog(3);
        Audioplayer_1588497702_29fa1a6570.access$5300(this$0);
        Audioplayer_1588497702_29fa1a6570.access$5500(this$0);
        // Only the title and location come from the item; the other fields are cleared.
        this$0.infoTitle = val$a.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoLocation = val$a.location;
        Audioplayer_1588497702_29fa1a6570.access$5100(this$0);
        this$0.infoLoaded = true;
        this$0.showDialog(2);
    }
}
