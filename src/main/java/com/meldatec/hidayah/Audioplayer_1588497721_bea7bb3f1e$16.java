package com.meldatec.hidayah;

/**
 * Forwards the download result for the captured item to the activity.
 */
final class Audioplayer_1588497721_bea7bb3f1e$16
  implements TrackDownloader.TrackListener
{
  final Audioplayer_1588497721_bea7bb3f1e this$0;
  final AudioItem val$audioItem;

  Audioplayer_1588497721_bea7bb3f1e$16(Audioplayer_1588497721_bea7bb3f1e activity, AudioItem audioItem)
  {
    this.this$0 = activity;
    this.val$audioItem = audioItem;
  }

  @Override
  public final void onResult(DownloadResult result)
  {
    Audioplayer_1588497721_bea7bb3f1e.access$3300(this.this$0, this.val$audioItem, result);
  }

  @Override
  public final void onStatus(String message, int code)
  {
    // Only codes -3 and -1 update the message. Any other code is ignored.
    if ((code == -3) || (code == -1))
      this.this$0.downloadMessage = message;
  }
}
