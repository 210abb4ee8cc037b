package com.meldatec.hidayah;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: an asset path, a remote file or a live stream.
 */
public class AudioItem implements Parcelable {
    /** Track type of a live stream entry. */
    static final String TYPE_STREAM = "stream";

    /** Where a track comes from. */
    public enum Source {
        ASSET, REMOTE, LIVE_STREAM;

        public boolean isLiveStream() {
            return this == LIVE_STREAM;
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", "");

    public String uri;
    public String title;
    public String album;
    public String artist;
    public String year;
    public String description;
    public String type;
    public Source source;

    public AudioItem(String uri, String title, String description, String type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.source = TYPE_STREAM.equals(type) ? Source.LIVE_STREAM
                : (uri != null && uri.contains("://") ? Source.REMOTE : Source.ASSET);
    }

    /** An item that is the same track as no other. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return source == Source.ASSET;
    }

    /** A remote file that can be downloaded (live streams can't). */
    public boolean isRemote() {
        return source == Source.REMOTE;
    }

    /** Its uri means something outside the app. */
    public boolean isShareable() {
        return source != Source.ASSET;
    }

    public boolean isSameTrack(AudioItem other) {
        return other != null && this != EMPTY && other != EMPTY && uri != null && uri.equals(other.uri);
    }

    public static boolean sameTrack(AudioItem a, AudioItem b) {
        return a != null && a.isSameTrack(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type);
        out.writeString(album);
        out.writeString(artist);
        out.writeString(year);
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), in.readString());
            item.album = in.readString();
            item.artist = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
