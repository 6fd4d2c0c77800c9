/*
 * Holds a sound annotation's audio in two places: the raw samples in the audioData field, and
 * their format in the property map (encoding under 10004, sample rate 10002, sample size 10001,
 * channels 10003). setAudioSource writes both parts in one call, and passing null clears all of
 * them. getCopy rebuilds from the property map and then carries the samples across by hand.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.sound.AudioEncoding;
import com.pspdfkit.annotations.sound.EmbeddedAudioSource;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

/**
 * A sound clip shown as an icon on the page. The sample format is stored in the properties; the
 * samples themselves are kept with the annotation.
 */
public class SoundAnnotation extends Annotation {

    /**
     * The samples are kept outside the property map, so copying the map alone would drop them.
     */
    @Nullable private byte[] audioData;

    public SoundAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF boundingBox) {
        super(pageIndex);
        setBoundingBox(boundingBox);
    }

    public SoundAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF boundingBox, @NonNull EmbeddedAudioSource audioSource) {
        this(pageIndex, boundingBox);
        setAudioSource(audioSource);
    }

    public SoundAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    @Override
    SoundAnnotation getCopy() {
        SoundAnnotation copy = new SoundAnnotation(properties, true);
        copy.getInternal().prepareForCopy();
        // The copy is given the same array reference, since the property map passed to the copy
        // does not carry the samples.
        copy.audioData = audioData;
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.SOUND;
    }

    /** Replaces the audio samples and their format; null removes the audio. */
    public void setAudioSource(@Nullable EmbeddedAudioSource audioSource) {
        // A null source sets the samples and all four format keys to null, so nothing of an older
        // source remains.
        audioData = audioSource != null ? audioSource.getAudioData() : null;
        properties.put(10004, audioSource != null ? audioSource.getAudioEncoding() : null);
        properties.put(10002, audioSource != null ? (Integer) audioSource.getSampleRate() : null);
        properties.put(10001, audioSource != null ? (Integer) audioSource.getSampleSize() : null);
        properties.put(10003, audioSource != null ? (Integer) audioSource.getChannels() : null);
    }

    @Nullable
    public byte[] getAudioData() {
        return audioData;
    }

    @NonNull
    public AudioEncoding getAudioEncoding() {
        // Falls back to SIGNED when no encoding is stored; the numeric getters below fall back to
        // 0 instead.
        return properties.get(10004, AudioEncoding.class, AudioEncoding.SIGNED);
    }

    public int getSampleRate() {
        return properties.getInteger(10002, 0);
    }

    public int getSampleSize() {
        return properties.getInteger(10001, 0);
    }

    public int getChannels() {
        return properties.getInteger(10003, 0);
    }

    /** Sounds are shown as fixed-size icons. */
    @Override
    public boolean isResizable() {
        return false;
    }
}
