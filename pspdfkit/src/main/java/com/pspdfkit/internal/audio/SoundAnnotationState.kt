/*
 * Stopped, recording and playing states, with paused variants, for sound annotations.
 */
package com.pspdfkit.internal.audio

internal enum class SoundAnnotationState {
    STOPPED,
    RECORDING,
    RECORDING_PAUSED,
    PLAYING,
    PLAYING_PAUSED
}
