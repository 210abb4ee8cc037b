package com.meldatec.hidayah;

/**
 * Listener for one download of val$a.
 */
final class Audioplayer_1588497721_b0b1aa296c$16
    implements Downloader.TrackListener
{

    final Audioplayer_1588497709_e6c289f625 this$0;
    final AudioItem val$a;

    @Override
    public final void onDownloadResult(DownloadResult loadresult)
    {
        // Passes the result on together with the item that started the download.
        this$0.fetchTrackInfo(val$a, loadresult);
    }

    @Override
    public final void onHtmlReceived(String s, int i)
    {
        // Only codes -3 and -1 store their message. Any other code leaves the previous
        // downloadErrorMessage unchanged.
        if (i == -3 || i == -1)
            this$0.lastHtml = s;
    }

    Audioplayer_1588497721_b0b1aa296c$16(Audioplayer_1588497709_e6c289f625 audioplayer_1588497721_b0b1aa296c, AudioItem audioitem)
    {
        this$0 = audioplayer_1588497721_b0b1aa296c;
        val$a = audioitem;
    }
}
