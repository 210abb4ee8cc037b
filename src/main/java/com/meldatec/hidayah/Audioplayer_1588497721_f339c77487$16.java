/*
 * Passes a download result to the player activity's fetchTrackInfo for the captured track, and
 * records certain server messages in its lastHtml field.
 */
package com.meldatec.hidayah;

final class Audioplayer_1588497721_f339c77487$16 implements Downloader.TrackListener {
  final Audioplayer_1588497709_e6c289f625 playerActivity;
  final AudioItem trackItem;
  
  Audioplayer_1588497721_f339c77487$16(final Audioplayer_1588497709_e6c289f625 playerActivity, AudioItem trackItem) {
    super();
    this.playerActivity = playerActivity;
    this.trackItem = trackItem;
  }
  
  @Override
  public final void onDownloadResult(DownloadResult loadResult) {
    // Both the track captured at construction and the result go to the activity, which gets on
    // with fetching track info.
    this.playerActivity.fetchTrackInfo(trackItem, loadResult);
  }
  
  @Override
  public final void onHtmlReceived(final String message, int statusCode) {
    // Only status codes -3 and -1 record the message as lastHtml; all other codes are ignored.
    if (statusCode == -3 || statusCode == -1) {
      playerActivity.lastHtml = message;
    }
  }
}
