package com.meldatec.hidayah;

final class Audioplayer$18 implements Runnable {
    final /* synthetic */ Audioplayer activity;
    final /* synthetic */ AudioItem item;

    Audioplayer$18(Audioplayer this$0, AudioItem audioItem) {
        this.activity = this$0;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer.access$5300(this.activity);
        Audioplayer.access$5500(this.activity);
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackComment = "";
        this.activity.trackUrl = this.item.url;
        Audioplayer.access$5100(this.activity);
        this.activity.trackInfoAvailable = true;
        this.activity.showDialog(2);
        return;
    }
}
