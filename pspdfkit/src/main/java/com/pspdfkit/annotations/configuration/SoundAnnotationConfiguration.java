/*
 * Declares the settings that the sound recording tool reads: a time limit and a sample rate. Its
 * Builder sets both, and each setter returns the builder so that calls chain before build()
 * creates the configuration.
 */
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

/** Configuration of the sound recording tool. */
public interface SoundAnnotationConfiguration extends AnnotationConfiguration {
    /** The longest recording, in milliseconds. */
    int getAudioRecordingTimeLimit();

    int getAudioRecordingSampleRate();

    interface Builder extends AnnotationConfiguration.Builder<SoundAnnotationConfiguration.Builder> {
        @NonNull
        Builder setAudioRecordingTimeLimit(int recordingTimeLimitMs);

        @NonNull
        Builder setAudioRecordingSampleRate(int sampleRate);

        @NonNull
        @Override
        SoundAnnotationConfiguration build();
    }
}
