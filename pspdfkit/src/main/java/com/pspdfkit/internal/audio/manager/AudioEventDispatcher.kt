package com.pspdfkit.internal.audio.manager

import androidx.annotation.UiThread
import com.pspdfkit.ui.audio.AudioModeListeners
import com.pspdfkit.ui.audio.AudioPlaybackController
import com.pspdfkit.ui.audio.AudioRecordingController

/** The event dispatcher class used to receive mode changing notifications. */
internal interface AudioEventDispatcher : AudioModeListeners {
    /** Called when audio recording mode has been entered. */
    @UiThread
    fun notifyAudioRecordingModeEntered(controller: AudioRecordingController)

    /** Called when audio recording mode has changed. */
    @UiThread
    fun notifyAudioRecordingModeChanged(controller: AudioRecordingController)

    /** Called when audio recording mode has been exited. */
    @UiThread
    fun notifyAudioRecordingModeExited(controller: AudioRecordingController)

    /** Called when audio playback mode has been entered. */
    @UiThread
    fun notifyAudioPlaybackModeEntered(controller: AudioPlaybackController)

    /** Called when audio playback mode has changed. */
    @UiThread
    fun notifyAudioPlaybackModeChanged(controller: AudioPlaybackController)

    /** Called when audio playback mode has been exited. */
    @UiThread
    fun notifyAudioPlaybackModeExited(controller: AudioPlaybackController)
}
