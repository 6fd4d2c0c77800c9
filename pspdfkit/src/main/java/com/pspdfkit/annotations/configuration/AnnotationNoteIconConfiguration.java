/*
 * Declares note icons by name: a default name and the list of names offered, with builder setters
 * returning the concrete builder type.
 */
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

import java.util.List;

/** Note icons offered, and the default one. */
public interface AnnotationNoteIconConfiguration extends AnnotationConfiguration {
    @NonNull
    String getDefaultIconName();

    @NonNull
    List<String> getAvailableIconNames();

    interface Builder<T> extends AnnotationConfiguration.Builder<T> {
        @NonNull
        T setDefaultIconName(@NonNull String iconName);

        @NonNull
        T setAvailableIconNames(@NonNull List<String> iconNames);
    }
}
