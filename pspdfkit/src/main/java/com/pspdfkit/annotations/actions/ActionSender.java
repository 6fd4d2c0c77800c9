/*
 * Carries the annotation that triggered an action to ActionResolver.executeAction; the constructor
 * takes a non-null annotation, while the field and getter are marked nullable.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

/** What triggered an action: the annotation it belongs to. */
public final class ActionSender {
    @Nullable private final Annotation annotation;

    public ActionSender(@NonNull Annotation annotation) {
        this.annotation = annotation;
    }

    @Nullable
    public Annotation getAnnotation() {
        return annotation;
    }
}
