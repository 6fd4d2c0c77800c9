/*
 * Holds render options for one annotation as public final fields, which are filled only by passing
 * a Builder to the private constructor. The Builder's setters each store one value and return the
 * same Builder, so calls can be chained. build copies the Builder's current values, so one Builder
 * can yield several configurations, and setter calls made after build do not change those already
 * built. Every field is a primitive or an immutable Integer, so a built configuration cannot
 * change.
 */
package com.pspdfkit.configuration.rendering;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Options for rendering a single annotation to a bitmap. Created through {@link Builder}.
 */
public final class AnnotationRenderConfiguration {

    /**
     * The four color fields are nullable boxed ints: null means the color was never set on the
     * Builder, while a non-null value holds an ARGB color int.
     */
    @Nullable @ColorInt public final Integer formHighlightColor;
    @Nullable @ColorInt public final Integer formItemHighlightColor;
    @Nullable @ColorInt public final Integer formRequiredFieldBorderColor;
    @Nullable @ColorInt public final Integer signHereOverlayBackgroundColor;
    public final boolean showSignHereOverlay;
    public final boolean toGrayscale;
    public final boolean invertColors;
    public final boolean drawRedactAsRedacted;

    /**
     * Copies each Builder field in turn; nothing is checked, so any combination of values is
     * accepted.
     */
    private AnnotationRenderConfiguration(@NonNull Builder b) {
        formHighlightColor = b.formHighlightColor;
        formItemHighlightColor = b.formItemHighlightColor;
        formRequiredFieldBorderColor = b.formRequiredFieldBorderColor;
        signHereOverlayBackgroundColor = b.signHereOverlayBackgroundColor;
        showSignHereOverlay = b.showSignHereOverlay;
        toGrayscale = b.toGrayscale;
        invertColors = b.invertColors;
        drawRedactAsRedacted = b.drawRedactAsRedacted;
    }

    /** Builder for {@link AnnotationRenderConfiguration}. */
    public static final class Builder {
        @Nullable private Integer formHighlightColor;
        @Nullable private Integer formItemHighlightColor;
        @Nullable private Integer formRequiredFieldBorderColor;
        @Nullable private Integer signHereOverlayBackgroundColor;
        /**
         * The only setting that starts true; the three other flags start false and the four colors
         * start null.
         */
        private boolean showSignHereOverlay = true;
        private boolean toGrayscale;
        private boolean invertColors;
        private boolean drawRedactAsRedacted;

        @NonNull public Builder formHighlightColor(@Nullable @ColorInt Integer color) { formHighlightColor = color; return this; }
        @NonNull public Builder formItemHighlightColor(@Nullable @ColorInt Integer color) { formItemHighlightColor = color; return this; }
        @NonNull public Builder formRequiredFieldBorderColor(@Nullable @ColorInt Integer color) { formRequiredFieldBorderColor = color; return this; }
        @NonNull public Builder signHereOverlayBackgroundColor(@Nullable @ColorInt Integer color) { signHereOverlayBackgroundColor = color; return this; }
        @NonNull public Builder showSignHereOverlay(boolean value) { showSignHereOverlay = value; return this; }
        @NonNull public Builder toGrayscale(boolean value) { toGrayscale = value; return this; }
        @NonNull public Builder invertColors(boolean value) { invertColors = value; return this; }
        @NonNull public Builder drawRedactAsRedacted(boolean value) { drawRedactAsRedacted = value; return this; }

        @NonNull
        public AnnotationRenderConfiguration build() {
            return new AnnotationRenderConfiguration(this);
        }
    }
}
