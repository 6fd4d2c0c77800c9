package com.pspdfkit.ui.audio

import com.pspdfkit.annotations.SoundAnnotation

/**
 * Controls the playback of a sound annotation.
 */
interface AudioPlaybackController {
    val soundAnnotation: SoundAnnotation

    fun exitAudioPlaybackMode()
}
