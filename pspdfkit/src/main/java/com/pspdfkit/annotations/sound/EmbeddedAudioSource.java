/*
 * Bundles audio samples with the format needed to play them: encoding, sample rate, sample size
 * and channel count. All values are set once in the constructor, and the getters return them
 * without change.
 */
package com.pspdfkit.annotations.sound;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Audio samples with the format they are stored in. */
public final class EmbeddedAudioSource {
    /**
     * The array is stored and returned as the same object, so anyone who changes it after
     * construction changes what getAudioData() returns.
     */
    @NonNull private final byte[] audioData;
    @NonNull private final AudioEncoding audioEncoding;
    private final int sampleRate;
    private final int sampleSize;
    private final int channels;
    @Nullable private final String description;

    public EmbeddedAudioSource(@NonNull byte[] audioData, @NonNull AudioEncoding audioEncoding, int sampleRate,
                               int sampleSize, int channels, @Nullable String description) {
        this.audioData = audioData;
        this.audioEncoding = audioEncoding;
        this.sampleRate = sampleRate;
        this.sampleSize = sampleSize;
        this.channels = channels;
        this.description = description;
    }

    @NonNull
    public byte[] getAudioData() {
        return audioData;
    }

    @NonNull
    public AudioEncoding getAudioEncoding() {
        return audioEncoding;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public int getChannels() {
        return channels;
    }
}
