package com.pspdfkit.ui.audio

import com.pspdfkit.annotations.SoundAnnotation

/**
 * Controls the playback of a sound annotation.
 */
interface AudioPlaybackController {
    val soundAnnotation: SoundAnnotation

    /** Whether the sound is playing. */
    val isResumed: Boolean

    /** Where the playback is in the sound, in milliseconds. */
    val currentPosition: Int

    /** Plays the sound from where it was paused. */
    fun resume()

    /** Pauses the playback where it is. */
    fun pause()

    /** Goes to the place of the sound, in milliseconds. */
    fun seekTo(positionMs: Int)

    fun exitAudioPlaybackMode()
}
