package com.pspdfkit.annotations.actions;

/** Playback options of media annotations; stored as bits by ordinal. */
public enum MediaOptions {
    AUTO_PLAY,
    CONTROLS_ENABLED,
    LOOP
}
