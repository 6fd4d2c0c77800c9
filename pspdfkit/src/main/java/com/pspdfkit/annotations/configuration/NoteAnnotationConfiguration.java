/*
 * Combines the color and note icon configurations; its builder chains the setters of both.
 */
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

/** Configuration of the note tool. */
public interface NoteAnnotationConfiguration extends AnnotationColorConfiguration, AnnotationNoteIconConfiguration {

    interface Builder extends AnnotationColorConfiguration.Builder<NoteAnnotationConfiguration.Builder>, AnnotationNoteIconConfiguration.Builder<NoteAnnotationConfiguration.Builder> {

        /**
         * Returns the note-specific type, so no cast is needed.
         */
        @NonNull
        @Override
        NoteAnnotationConfiguration build();
    }
}
