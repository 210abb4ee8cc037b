package com.meldatec.hidayah;

/**
 * Passes each download result to owner through access$3300, together with the item given at
 * construction.
 */
final class AudioplayerActivity$16
	implements Downloader.TrackListener
{
	
	final AudioplayerActivity owner;
	final AudioItem audioItem;
	
	AudioplayerActivity$16(AudioplayerActivity someActivity, AudioItem someItem)
	{
		owner = someActivity;
		audioItem = someItem;
	}
	
	@Override
	public final void onResult(DownloadResult downloadResult)
	{
		AudioplayerActivity.access$3300(owner, audioItem, downloadResult);
	}

	
	@Override
	public final void onStatus(String message, int level)
	{
		// Only levels -3 and -1 store the message in lastError; other levels are ignored.
		switch (level)
		{
			default:
				break;
			case -3:
			case -1:
				owner.lastError = message;
				break;
		}
	}

}
