/*
 * Builds the sound configuration without a context or tool, with only the annotation note as a
 * supported property. Two extra setters store the recording time limit and the sample rate in
 * properties and return the builder for chaining. build wraps the map directly.
 */
package com.pspdfkit.internal.annotations.configuration

import androidx.annotation.IntRange
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.SoundAnnotationConfiguration

/** The [SoundAnnotationConfiguration] builder. */
internal class SoundAnnotationConfigurationBuilder :
    AnnotationConfigurationBuilder<SoundAnnotationConfiguration.Builder>(
        arrayOf(
            AnnotationProperty.ANNOTATION_NOTE,
        ),
    ),
    SoundAnnotationConfiguration.Builder {

    /**
     * The IntRange bound of 1 ms is a lint hint, not a runtime check, so zero or negative values
     * are stored as given.
     */
    override fun setAudioRecordingTimeLimit(@IntRange(from = 1) recordingTimeLimitMs: Int): SoundAnnotationConfiguration.Builder {
        properties.put(AnnotationConfigurationKey.AUDIO_RECORDING_TIME_LIMIT, recordingTimeLimitMs)
        return this
    }

    override fun setAudioRecordingSampleRate(@IntRange(from = 8_000) sampleRate: Int): SoundAnnotationConfiguration.Builder {
        properties.put(AnnotationConfigurationKey.AUDIO_RECORDING_SAMPLE_RATE, sampleRate)
        return this
    }

    override fun build(): SoundAnnotationConfiguration {
        return SoundAnnotationConfigurationImpl(properties)
    }
}
