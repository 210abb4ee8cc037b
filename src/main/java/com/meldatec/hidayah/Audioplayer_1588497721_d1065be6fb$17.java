package com.meldatec.hidayah;

final class AudioItemTrackInfoListener
    implements TrackInfoListener
{

    AudioItemTrackInfoListener(Audioplayer_1588497721_d1065be6fb audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        Audioplayer_1588497721_d1065be6fb.access$5300(owner);
        owner.infoTitle = item.title;
        if (trackinfo != null)
        {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoYear = trackinfo.year;
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Audioplayer_1588497721_d1065be6fb.access$5100(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1588497721_d1065be6fb.access$5500(owner);
        owner.showDialog(2);
    }

    final Audioplayer_1588497721_d1065be6fb owner;
    final AudioItem item;
}
