package com.pspdfkit.internal.audio.manager

import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.audio.playback.AudioPlayer
import com.pspdfkit.internal.audio.recording.AudioRecorder
import com.pspdfkit.internal.audio.recording.canRecordAudio
import com.pspdfkit.internal.permission.AndroidPermissionHandler
import com.pspdfkit.internal.permission.PermissionProvider
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.audio.AudioModeListeners
import com.pspdfkit.ui.audio.AudioModeManager
import com.pspdfkit.ui.audio.AudioPlaybackController
import com.pspdfkit.ui.audio.AudioRecordingController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/**
 * The audio modes of a fragment: one sound annotation at a time is played or recorded, by
 * whichever listener takes the controller of the mode.
 */
internal class AudioModeManagerImpl @JvmOverloads constructor(
    private val fragment: PdfFragment,
    private val listeners: AudioListenersCollection = AudioListenersCollection(),
) : AudioModeManager, AudioModeListeners by listeners {

    private var playback: AudioPlaybackController? = null
    private var recording: AudioRecordingController? = null

    override fun canPlay(annotation: SoundAnnotation): Boolean = annotation.audioData?.isNotEmpty() == true

    override fun canRecord(annotation: SoundAnnotation): Boolean =
        Modules.getFeatures().canUseAnnotationTool(fragment.configuration, AnnotationTool.SOUND)

    override fun enterAudioPlaybackMode(annotation: SoundAnnotation) {
        if (!canPlay(annotation)) return
        exitModes()
        val controller = AudioPlayer(annotation, listeners::notifyAudioPlaybackModeChanged) {
            if (playback === it) playback = null
            listeners.notifyAudioPlaybackModeExited(it)
        }
        playback = controller
        listeners.notifyAudioPlaybackModeEntered(controller)
        controller.resume()
    }

    override fun enterAudioRecordingMode(annotation: SoundAnnotation) {
        if (!canRecord(annotation)) return
        exitModes()
        val recorder = AudioRecorder()
        val controller = object : AudioRecordingController {
            override val soundAnnotation = annotation

            override fun exitAudioRecordingMode() {
                if (recording !== this) return
                recording = null
                // The recorded audio becomes the annotation's sound.
                recorder.stop()?.let {
                    annotation.setAudioSource(it)
                    fragment.notifyAnnotationHasChanged(annotation)
                }
                listeners.notifyAudioRecordingModeExited(this)
            }
        }
        recording = controller
        listeners.notifyAudioRecordingModeEntered(controller)
        val context = fragment.requireContext()
        if (canRecordAudio(context)) {
            AndroidPermissionHandler.getRecordAudioPermissionHandler().requestPermissions(
                context,
                fragment.parentFragmentManager,
                PermissionProvider.implementation(context),
            ) { granted -> if (granted && recording === controller) recorder.start() }
        }
    }

    private fun exitModes() {
        playback?.exitAudioPlaybackMode()
        recording?.exitAudioRecordingMode()
    }
}
