package com.meldatec.hidayah;

import android.content.Context;
import android.preference.PreferenceManager;

/** The user's audio settings. */
public class PodcastPreferences {
    /** The player type chosen in the settings, STREAM when none was chosen. */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("player_type", PlayerType.STREAM.name()));
    }
}
