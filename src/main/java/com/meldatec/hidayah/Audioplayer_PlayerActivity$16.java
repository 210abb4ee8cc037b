package com.meldatec.hidayah;

final class Audioplayer_PlayerActivity$16 implements StreamMetadataTask.DownloadListener {
	final Audioplayer_PlayerActivity outer;
	final AudioItem item;
	
	Audioplayer_PlayerActivity$16(Audioplayer_PlayerActivity outer, AudioItem outer2) {
		this.outer = outer; this.item = outer2;
	}
	
	@Override
	public final void onResult(LoadResult loadResult) {
		// The result is forwarded together with the item it was requested for.
		Audioplayer_PlayerActivity.access$3300(this.outer, this.item, loadResult);
	}

	@Override
	public final void onError(String errMsg, int statusCode) {
		// The message is recorded only for statuses -3 and -1. Every other error code is ignored.
		if (statusCode == -3 || statusCode == -1) {
			this.outer.trackInfoError = errMsg;
		}
	}
}
