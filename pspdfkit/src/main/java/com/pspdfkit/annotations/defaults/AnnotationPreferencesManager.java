/*
 * Declares a store for the style values a user last chose per annotation tool and tool variant, so
 * that new annotations can start from them. It also declares the creator name for new annotations.
 * Each style value has a getter and a setter that take the same tool and variant arguments, and
 * the two together name the slot that the value belongs to. Only the contract is declared here:
 * persistence, defaults for unset slots and thread use are left to implementations.
 */
package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.fonts.Font;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * Remembers the last annotation properties the user picked for each tool (and tool variant), and
 * the name new annotations are created under.
 */
public interface AnnotationPreferencesManager {

    /** The author name given to new annotations, if set. */
    @Nullable
    String getAnnotationCreator();

    /**
     * Tool and variant are both required, so two variants of one tool can hold different colors.
     */
    int getColor(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant);

    void setColor(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant, int color);

    /**
     * The fill color is a value of its own, next to the main color from getColor and the outline
     * color below.
     */
    int getFillColor(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant);

    void setFillColor(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant, int fillColor);

    int getOutlineColor(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant);

    void setOutlineColor(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant, int outlineColor);

    float getThickness(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant);

    void setThickness(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant, float thickness);

    float getTextSize(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant);

    void setTextSize(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant, float textSize);

    @NonNull
    BorderStylePreset getBorderStylePreset(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant);

    /**
     * The setter accepts only non-null presets and the getter promises a non-null one, so callers
     * never need a null branch here.
     */
    void setBorderStylePreset(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant, @NonNull BorderStylePreset preset);

    @NonNull
    Pair<LineEndType, LineEndType> getLineEnds(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant);

    /**
     * Both line ends are set in a single call, and the getter returns them together as one Pair.
     */
    void setLineEnds(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant,
                     @NonNull LineEndType lineEnd1, @NonNull LineEndType lineEnd2);

    float getAlpha(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant);

    void setAlpha(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant, float alpha);

    /**
     * getFont may return null while setFont accepts only non-null fonts, so readers need their own
     * fallback font and a stored font cannot be cleared through setFont.
     */
    @Nullable
    Font getFont(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant);

    void setFont(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant, @NonNull Font font);

    @Nullable
    String getOverlayText(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant);

    /**
     * Unlike the font, overlay text may be set to null as well as read back as null.
     */
    void setOverlayText(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant, @Nullable String overlayText);

    /**
     * This flag is stored next to the overlay text under the same tool and variant, but it is set
     * and read on its own.
     */
    boolean getRepeatOverlayText(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant);

    void setRepeatOverlayText(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant, boolean repeatOverlayText);

    /**
     * The note icon is identified by its name string, which is never null in either direction.
     */
    @NonNull
    String getNoteAnnotationIcon(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant);

    void setNoteAnnotationIcon(@NonNull AnnotationTool tool, @NonNull AnnotationToolVariant variant, @NonNull String iconName);
}
