/*
 * Records a sound annotation's page and object number. When audio bytes are present, it also
 * records them with their encoding, sample rate, sample size and channel count as an
 * EmbeddedAudioSource.
 */
package com.pspdfkit.internal.undo.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.annotations.sound.EmbeddedAudioSource;

public class AudioResourceEdit extends AnnotationEdit {

    @Nullable public final EmbeddedAudioSource audioData;

    public AudioResourceEdit(@NonNull SoundAnnotation annotation) {
        super(annotation.getPageIndex(), annotation.getObjectNumber());

        // Annotations without audio data leave audioData null instead of building an empty source.
        byte[] internalAudioData = annotation.getAudioData();
        if (internalAudioData != null) {
            audioData = new EmbeddedAudioSource(
                    internalAudioData,
                    annotation.getAudioEncoding(),
                    annotation.getSampleRate(),
                    annotation.getSampleSize(),
                    annotation.getChannels(),
                    null);
        } else {
            audioData = null;
        }
    }
}
