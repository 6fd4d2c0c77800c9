/*
 * Declares two listener interfaces, one for playback and one for recording, each told when its
 * mode is entered, changed and exited, and the add and remove calls that register them. Each
 * callback receives the controller of that mode.
 */
package com.pspdfkit.ui.audio

/**
 * Registers listeners of the audio playback and recording modes.
 */
interface AudioModeListeners {

    interface AudioPlaybackModeChangeListener {
        fun onEnterAudioPlaybackMode(controller: AudioPlaybackController)

        fun onChangeAudioPlaybackMode(controller: AudioPlaybackController)

        fun onExitAudioPlaybackMode(controller: AudioPlaybackController)
    }

    interface AudioRecordingModeChangeListener {
        fun onEnterAudioRecordingMode(controller: AudioRecordingController)

        fun onChangeAudioRecordingMode(controller: AudioRecordingController)

        fun onExitAudioRecordingMode(controller: AudioRecordingController)
    }

    fun addAudioPlaybackModeChangeListener(listener: AudioPlaybackModeChangeListener)

    fun removeAudioPlaybackModeChangeListener(listener: AudioPlaybackModeChangeListener)

    fun addAudioRecordingModeChangeListener(listener: AudioRecordingModeChangeListener)

    fun removeAudioRecordingModeChangeListener(listener: AudioRecordingModeChangeListener)
}
