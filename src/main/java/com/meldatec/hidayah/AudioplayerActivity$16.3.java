package com.meldatec.hidayah;

/**
 * Download listener bound to one activity and item. Results go to handleDownloadResult.
 */
final class AudioplayerActivity$16 implements TrackDownloader.TrackListener
{
	final AudioplayerActivity activity;
	final AudioItem item;

	AudioplayerActivity$16 (AudioplayerActivity activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onResult(DownloadResult result)
	{
		AudioplayerActivity.handleDownloadResult (this.activity, this.item, result);
	}

	@Override
	public final void onStatus(String message, int code) {
		// Only these two codes keep the message
		switch (code) {
		case -3:
		case -1:
			// Other codes leave the previous downloadMessage in place.
			this.activity.downloadMessage = message;
			break;
		default:
			break;
		}
	}
}
