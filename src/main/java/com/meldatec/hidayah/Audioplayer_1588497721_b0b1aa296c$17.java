package com.meldatec.hidayah;

/**
 * Fills the track info fields for val$a and then shows dialog 2.
 */
final class Audioplayer_1588497721_b0b1aa296c$17
    implements TrackInfoListener
{

    final Audioplayer_1588497721_b0b1aa296c this$0;
    final AudioItem val$a;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1588497721_b0b1aa296c.access$5300(this$0);
        this$0.infoTitle = val$a.title;
        // A null trackinfo still shows the dialog, with artist, album and genre blank. Title and
        // description always come from the item.
        if (trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        // Always cleared, so no comment from an earlier track stays on screen.
        this$0.infoComment = "";
        this$0.infoDescription = val$a.description;
        Audioplayer_1588497721_b0b1aa296c.access$5100(this$0);
        // Set before showDialog so the flag already holds while dialog 2 is being created.
        this$0.trackInfoDialogShown = true;
        Audioplayer_1588497721_b0b1aa296c.access$5500(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1588497721_b0b1aa296c$17(Audioplayer_1588497721_b0b1aa296c audioplayer_1588497721_b0b1aa296c, AudioItem audioitem)
    {
        this$0 = audioplayer_1588497721_b0b1aa296c;
        val$a = audioitem;
    }
}
