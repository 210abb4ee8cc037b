package com.meldatec.hidayah;

/**
 * Forwards finished downloads to the owner. Status codes -3 and -1 store the message in
 * trackError, and other codes are ignored.
 */
final class AudioItemDownloadListener
    implements Downloader.TrackListener
{

    AudioItemDownloadListener(Audioplayer_1588497721_d1065be6fb audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onDownloaded(DownloadResult downloadresult)
    {
        Audioplayer_1588497721_d1065be6fb.access$3300(owner, item, downloadresult);
    }

    @Override
    public final void onStatus(String message, int code)
    {
        if (code == -3 || code == -1)
        {
            owner.trackError = message;
        }
    }

    final Audioplayer_1588497721_d1065be6fb owner;
    final AudioItem item;
}
