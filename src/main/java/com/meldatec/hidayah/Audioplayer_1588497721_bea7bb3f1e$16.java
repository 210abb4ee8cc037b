/*
 * Passes a track download result for one audio item to the player activity's fetchTrackInfo. It
 * keeps an HTML message as the activity's lastHtml only when its code is -3 or -1, and ignores
 * other codes.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_bea7bb3f1e$16
  implements Downloader.TrackListener
{
  final Audioplayer_1588497709_e6c289f625 playerActivity;
  final AudioItem trackItem;

  Audioplayer_1588497721_bea7bb3f1e$16(Audioplayer_1588497709_e6c289f625 activity, AudioItem audioItem)
  {
    this.playerActivity = activity;
    this.trackItem = audioItem;
  }

  @Override
  public final void onDownloadResult(DownloadResult result)
  {
    this.playerActivity.fetchTrackInfo(this.trackItem, result);
  }

  @Override
  public final void onHtmlReceived(String message, int code)
  {
    if ((code == -3) || (code == -1))
      this.playerActivity.lastHtml = message;
  }
}
