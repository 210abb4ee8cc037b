package com.meldatec.hidayah;

/**
 * Listener for one download of val$a.
 */
final class Audioplayer_1588497721_b0b1aa296c$16
    implements Downloader.DownloadListener
{

    final Audioplayer_1588497721_b0b1aa296c this$0;
    final AudioItem val$a;

    @Override
    public final void onLoaded(LoadResult loadresult)
    {
        // Passes the result on together with the item that started the download.
        Audioplayer_1588497721_b0b1aa296c.access$3300(this$0, val$a, loadresult);
    }

    @Override
    public final void onStatus(String s, int i)
    {
        // Only codes -3 and -1 store their message. Any other code leaves the previous
        // downloadErrorMessage unchanged.
        if (i == -3 || i == -1)
            this$0.downloadErrorMessage = s;
    }

    Audioplayer_1588497721_b0b1aa296c$16(Audioplayer_1588497721_b0b1aa296c audioplayer_1588497721_b0b1aa296c, AudioItem audioitem)
    {
        this$0 = audioplayer_1588497721_b0b1aa296c;
        val$a = audioitem;
    }
}
