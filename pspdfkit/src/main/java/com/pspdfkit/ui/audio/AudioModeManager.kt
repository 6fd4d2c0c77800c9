package com.pspdfkit.ui.audio

import com.pspdfkit.annotations.SoundAnnotation

/**
 * Starts playing or recording sound annotations; listeners get a controller of the mode.
 */
interface AudioModeManager : AudioModeListeners {
    fun canPlay(annotation: SoundAnnotation): Boolean

    fun canRecord(annotation: SoundAnnotation): Boolean

    fun enterAudioPlaybackMode(annotation: SoundAnnotation)

    fun enterAudioRecordingMode(annotation: SoundAnnotation)
}
