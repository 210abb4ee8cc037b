package com.meldatec.hidayah;

/**
 * Shows dialog 2 for val$a with only the item's own title and description, and every tag field
 * blank.
 */
final class Audioplayer_1588497721_b0b1aa296c$18
    implements Runnable
{

    final Audioplayer_1588497709_e6c289f625 this$0;
    final AudioItem val$a;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(this$0);
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this$0);
        this$0.trackInfoTitle = val$a.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$a.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(this$0);
        // Set before showDialog, as in the trackinfo path.
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Audioplayer_1588497721_b0b1aa296c$18(Audioplayer_1588497709_e6c289f625 audioplayer_1588497721_b0b1aa296c, AudioItem audioitem)
    {
        this$0 = audioplayer_1588497721_b0b1aa296c;
        val$a = audioitem;
    }
}
