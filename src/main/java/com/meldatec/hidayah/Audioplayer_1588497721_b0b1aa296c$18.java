package com.meldatec.hidayah;

/**
 * Shows dialog 2 for val$a with only the item's own title and description, and every tag field
 * blank.
 */
final class Audioplayer_1588497721_b0b1aa296c$18
    implements Runnable
{

    final Audioplayer_1588497721_b0b1aa296c this$0;
    final AudioItem val$a;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1588497721_b0b1aa296c.access$5300(this$0);
        Audioplayer_1588497721_b0b1aa296c.access$5500(this$0);
        this$0.infoTitle = val$a.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = val$a.description;
        Audioplayer_1588497721_b0b1aa296c.access$5100(this$0);
        // Set before showDialog, as in the trackinfo path.
        this$0.trackInfoDialogShown = true;
        this$0.showDialog(2);
    }

    Audioplayer_1588497721_b0b1aa296c$18(Audioplayer_1588497721_b0b1aa296c audioplayer_1588497721_b0b1aa296c, AudioItem audioitem)
    {
        this$0 = audioplayer_1588497721_b0b1aa296c;
        val$a = audioitem;
    }
}
