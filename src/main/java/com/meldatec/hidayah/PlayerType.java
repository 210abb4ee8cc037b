package com.meldatec.hidayah;

/** How the audio service plays tracks. */
public enum PlayerType {
    STREAM
}
