/*
 * Keeps two separate sets of listeners, one for audio playback mode events and one for audio
 * recording mode events, and fans each event out to them. Add and remove calls change the sets at
 * once on the caller's thread. Each notify call starts a fresh coroutine on the main dispatcher
 * and calls every listener in the matching set there. Listeners therefore run on the main thread,
 * and they run after the notify call has returned.
 */
package com.pspdfkit.internal.audio.manager

import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.ui.audio.AudioModeListeners
import com.pspdfkit.ui.audio.AudioPlaybackController
import com.pspdfkit.ui.audio.AudioRecordingController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AudioListenersCollection : AudioEventDispatcher {

    /**
     * Read only by the three playback notify methods; recording listeners never receive playback
     * events.
     */
    private val audioPlaybackModeChangeListeners =
        ListenerCollection<AudioModeListeners.AudioPlaybackModeChangeListener>()

    /**
     * Read only by the three recording notify methods.
     */
    private val audioRecordingModeChangeListener =
        ListenerCollection<AudioModeListeners.AudioRecordingModeChangeListener>()

    override fun addAudioPlaybackModeChangeListener(listener: AudioModeListeners.AudioPlaybackModeChangeListener) {
        audioPlaybackModeChangeListeners.add(listener)
    }

    override fun removeAudioPlaybackModeChangeListener(listener: AudioModeListeners.AudioPlaybackModeChangeListener) {
        audioPlaybackModeChangeListeners.remove(listener)
    }

    override fun addAudioRecordingModeChangeListener(listener: AudioModeListeners.AudioRecordingModeChangeListener) {
        audioRecordingModeChangeListener.add(listener)
    }

    override fun removeAudioRecordingModeChangeListener(listener: AudioModeListeners.AudioRecordingModeChangeListener) {
        audioRecordingModeChangeListener.remove(listener)
    }

    /**
     * The set is walked inside the coroutine, so a listener added or removed after this call but
     * before the coroutine runs is already counted. The controller passed in is handed unchanged
     * to each listener.
     */
    override fun notifyAudioPlaybackModeEntered(controller: AudioPlaybackController) {
        CoroutineScope(Dispatchers.Main).launch {
            audioPlaybackModeChangeListeners.forEach { listener ->
                listener.onEnterAudioPlaybackMode(controller)
            }
        }
    }

    /**
     * Same delivery path as entry; only the callback differs.
     */
    override fun notifyAudioPlaybackModeChanged(controller: AudioPlaybackController) {
        CoroutineScope(Dispatchers.Main).launch {
            audioPlaybackModeChangeListeners.forEach { listener ->
                listener.onChangeAudioPlaybackMode(controller)
            }
        }
    }

    override fun notifyAudioPlaybackModeExited(controller: AudioPlaybackController) {
        CoroutineScope(Dispatchers.Main).launch {
            audioPlaybackModeChangeListeners.forEach { listener ->
                listener.onExitAudioPlaybackMode(controller)
            }
        }
    }

    /**
     * Recording events follow the same pattern as playback, with one new coroutine per event.
     */
    override fun notifyAudioRecordingModeEntered(controller: AudioRecordingController) {
        CoroutineScope(Dispatchers.Main).launch {
            audioRecordingModeChangeListener.forEach { listener ->
                listener.onEnterAudioRecordingMode(controller)
            }
        }
    }

    override fun notifyAudioRecordingModeChanged(controller: AudioRecordingController) {
        CoroutineScope(Dispatchers.Main).launch {
            audioRecordingModeChangeListener.forEach { listener ->
                listener.onChangeAudioRecordingMode(controller)
            }
        }
    }

    /**
     * Exit is delivered like entry and change.
     */
    override fun notifyAudioRecordingModeExited(controller: AudioRecordingController) {
        CoroutineScope(Dispatchers.Main).launch {
            audioRecordingModeChangeListener.forEach { listener ->
                listener.onExitAudioRecordingMode(controller)
            }
        }
    }
}
