package com.meldatec.hidayah;

final class AudioItemRunnable
    implements Runnable
{

    AudioItemRunnable(Audioplayer_1588497721_d1065be6fb audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1588497721_d1065be6fb.access$5300(owner);
        Audioplayer_1588497721_d1065be6fb.access$5500(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Audioplayer_1588497721_d1065be6fb.access$5100(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    final Audioplayer_1588497721_d1065be6fb owner;
    final AudioItem item;
}
