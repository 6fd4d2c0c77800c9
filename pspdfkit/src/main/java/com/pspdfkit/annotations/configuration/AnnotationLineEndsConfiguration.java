/*
 * Declares the line-end types offered and a default given as a pair of types, one per line end,
 * with builder setters for both.
 */
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;

import java.util.List;

/** Line ends offered, and the default pair. */
public interface AnnotationLineEndsConfiguration extends AnnotationConfiguration {
    /**
     * The two ends are chosen independently, so the two types in the pair may differ.
     */
    @NonNull
    Pair<LineEndType, LineEndType> getDefaultLineEnds();

    @NonNull
    List<LineEndType> getAvailableLineEnds();

    interface Builder<T> extends AnnotationConfiguration.Builder<T> {
        @NonNull
        T setDefaultLineEnds(@NonNull Pair<LineEndType, LineEndType> lineEnds);

        @NonNull
        T setAvailableLineEnds(@NonNull List<LineEndType> lineEnds);
    }
}
