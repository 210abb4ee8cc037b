package com.meldatec.hidayah;

/**
 * Fills the track info fields for val$a and then shows dialog 2.
 */
final class Audioplayer_1588497721_b0b1aa296c$17
    implements TrackInfoListener
{

    final Audioplayer_1588497709_e6c289f625 this$0;
    final AudioItem val$a;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(this$0);
        this$0.trackInfoTitle = val$a.title;
        // A null trackinfo still shows the dialog, with artist, album and year blank. Title and
        // description always come from the item.
        if (trackinfo != null)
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
        // Always cleared, so no comment from an earlier track stays on screen.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$a.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(this$0);
        // Set before showDialog so the flag already holds while dialog 2 is being created.
        this$0.showingTrackInfo = true;
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1588497721_b0b1aa296c$17(Audioplayer_1588497709_e6c289f625 audioplayer_1588497721_b0b1aa296c, AudioItem audioitem)
    {
        this$0 = audioplayer_1588497721_b0b1aa296c;
        val$a = audioitem;
    }
}
