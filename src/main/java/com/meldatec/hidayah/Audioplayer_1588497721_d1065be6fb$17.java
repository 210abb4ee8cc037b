package com.meldatec.hidayah;

final class Audioplayer_1588497721_d1065be6fb$17
    implements TrackInfoListener
{

    Audioplayer_1588497721_d1065be6fb$17(Audioplayer_1588497709_e6c289f625 audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        Audioplayer_1588497709_e6c289f625.clearTrackInfo(owner);
        owner.trackInfoTitle = item.title;
        if (trackinfo != null)
        {
            owner.trackInfoArtist = trackinfo.artist;
            owner.trackInfoAlbum = trackinfo.album;
            owner.trackInfoYear = trackinfo.year;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1588497709_e6c289f625.populateTrackInfo(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1588497709_e6c289f625.refreshTrackInfoView(owner);
        owner.showDialog(2);
    }

    final Audioplayer_1588497709_e6c289f625 owner;
    final AudioItem item;
}
