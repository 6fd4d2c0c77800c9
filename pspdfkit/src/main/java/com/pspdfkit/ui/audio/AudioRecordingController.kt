package com.pspdfkit.ui.audio

import com.pspdfkit.annotations.SoundAnnotation

/**
 * Controls the recording into a sound annotation.
 */
interface AudioRecordingController {
    val soundAnnotation: SoundAnnotation

    fun exitAudioRecordingMode()
}
