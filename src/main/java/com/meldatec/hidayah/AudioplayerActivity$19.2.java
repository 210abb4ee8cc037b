package com.meldatec.hidayah;

import android.widget.Toast;

final class AudioplayerActivity$19
	implements Runnable
{
	
	final AudioplayerActivity owner;
	
	AudioplayerActivity$19(AudioplayerActivity someActivity)
	{
		owner = someActivity;
	}
	
	/**
	 * Removes dialog 3 and shows a long toast instead of a track info dialog.
	 */
	public final void run()
	{
		owner.removeDialog(3);
		
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
			.show();
	}

}
