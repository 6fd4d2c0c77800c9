/*
 * Base for shape tools whose border style follows the tool variant. The cloudy and dashed presets
 * map to fixed border styles. Any other variant uses the creation handler's current border style
 * preset.
 */
package com.pspdfkit.internal.views.page.handler;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.shapes.annotations.AnnotationShape;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public abstract class VariantAwareBaseShapeAnnotationModeHandler<T extends AnnotationShape> extends BaseShapeAnnotationModeHandler<T> {

    VariantAwareBaseShapeAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler, @NonNull AnnotationToolVariant annotationToolVariant) {
        super(handler, annotationToolVariant);
    }

    BorderStylePreset getBorderStylePreset(){
        // Compared with variants built from the presets, so only variants equal to those presets
        // get the fixed styles.
        if (getAnnotationToolVariant().equals(AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.CLOUDY))){
            return BorderStylePreset.CLOUDY;
        }
        if (getAnnotationToolVariant().equals(AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.DASHED))){
            // The dashed preset always maps to this one dash pattern.
            return BorderStylePreset.DASHED_3_3;
        }
        // Default, custom or unknown variants defer to the border style held by the creation
        // handler.
        return handler.getBorderStylePreset();
    }
}
