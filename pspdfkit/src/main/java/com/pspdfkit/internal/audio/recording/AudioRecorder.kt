package com.pspdfkit.internal.audio.recording

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioRecord
import android.media.MediaRecorder
import com.pspdfkit.annotations.sound.AudioEncoding
import com.pspdfkit.annotations.sound.EmbeddedAudioSource
import com.pspdfkit.internal.permission.PermissionProvider
import java.io.ByteArrayOutputStream

private const val AUDIO_FORMAT_ENCODING = 2

private const val AUDIO_FORMAT_CHANNEL = 16

private const val SAMPLE_SIZE = 16

private const val CHANNEL_COUNT = 1

// We will wait on the recording thread for this long.
private const val RECORDING_THREAD_JOIN_MS = 5000L

private const val SAMPLE_RATE = 22050

/**
 * Check whether the app declares the audio recording permission in its manifest and the device has a built in microphone.
 */
fun canRecordAudio(context: Context): Boolean {
    // This checks only the manifest declaration, not whether the runtime permission has been
    // granted, so recording can still be refused after this returns true.
    val hasPermission = PermissionProvider.implementation(context).hasPermissionInManifest(Manifest.permission.RECORD_AUDIO)
    // Both checks are needed, because a declared permission is useless on a device without a
    // microphone.
    val hasMicrophone = context.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
    return hasPermission && hasMicrophone
}

/**
 * Records mono 16-bit PCM from the microphone on a thread of its own, from [start] until [stop].
 * The caller has to hold the record audio permission.
 */
internal class AudioRecorder {
    private val recordedData = ByteArrayOutputStream()
    private var audioRecord: AudioRecord? = null
    private var recordingThread: Thread? = null

    @Volatile
    private var isRecording = false

    /** Starts recording; returns `false` if the microphone could not be opened. */
    @SuppressLint("MissingPermission")
    fun start(): Boolean {
        if (isRecording) return true
        val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AUDIO_FORMAT_CHANNEL, AUDIO_FORMAT_ENCODING)
        if (bufferSize <= 0) return false
        val record = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AUDIO_FORMAT_CHANNEL, AUDIO_FORMAT_ENCODING, bufferSize)
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            return false
        }
        audioRecord = record
        isRecording = true
        record.startRecording()
        recordingThread = Thread({
            val chunk = ByteArray(bufferSize)
            while (isRecording) {
                val read = record.read(chunk, 0, chunk.size)
                if (read > 0) {
                    synchronized(recordedData) { recordedData.write(chunk, 0, read) }
                }
            }
        }, "AudioRecorder").also { it.start() }
        return true
    }

    /** Stops recording; returns what was recorded, or `null` if nothing was. */
    fun stop(): EmbeddedAudioSource? {
        val record = audioRecord ?: return null
        isRecording = false
        recordingThread?.join(RECORDING_THREAD_JOIN_MS)
        recordingThread = null
        record.stop()
        record.release()
        audioRecord = null
        val data = synchronized(recordedData) { recordedData.toByteArray().also { recordedData.reset() } }
        if (data.isEmpty()) return null
        return EmbeddedAudioSource(data, AudioEncoding.SIGNED, SAMPLE_RATE, SAMPLE_SIZE, CHANNEL_COUNT, null)
    }
}
