/*
 * Decides which annotation types the document view draws as overlays, and caps the memory budget
 * for overlay views. The type set depends on whether the device supports annotation overlay mode,
 * whether annotation editing is enabled, and whether form editing is enabled.
 */
package com.pspdfkit.internal.views.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.DeviceUtils;
import com.pspdfkit.internal.views.page.helpers.OverlayModeUtils;

import java.util.EnumSet;

public class RenderingPolicy {

    /**
     * 1024 * 1024 * 512 bytes, that is 512 MiB.
     */
    private static final int MAX_OVERLAY_MEMORY_BYTE = 1024 * 1024 * 512;

    /** Returns default overlaid annotation types for the document view. */
    @NonNull
    public EnumSet<AnnotationType> getDefaultOverlaidAnnotationTypes(
        @NonNull final Context context,
        @NonNull final PdfConfiguration configuration) {
        final boolean annotationEditingEnabled =
            Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration);
        final boolean formEditingEnabled =
            Modules.getFeatures().hasFormsLicenseAndIsEnabled(configuration);

        EnumSet<AnnotationType> types;

        // Without device overlay support, the default types are used no matter what editing is
        // enabled.
        if (DeviceUtils.supportsAnnotationOverlayMode(context)) {

            if (annotationEditingEnabled) {
                // copyOf returns a new set each call, so callers can change the result without
                // touching the shared constant sets.
                types = EnumSet.copyOf(OverlayModeUtils.OVERLAY_ANNOTATION_TYPES);

                // Remove widgets if form editing is not enabled
                if (!formEditingEnabled) {
                    // Widget annotations stay in the overlay set only when form editing is
                    // enabled; in the branch below they are added under that same condition.
                    types.remove(AnnotationType.WIDGET);
                }
            } else {
                types = EnumSet.copyOf(OverlayModeUtils.DEFAULT_OVERLAY_TYPES);
                // Add widgets if form editing is enabled
                if (formEditingEnabled) {
                    types.add(AnnotationType.WIDGET);
                }
            }
        } else {
            types = EnumSet.copyOf(OverlayModeUtils.DEFAULT_OVERLAY_TYPES);
        }

        return types;
    }

    /** Returns high memory overlay limit in bytes. */
    public int getOverlayViewsMemoryLimit() {
        // Half the maximum heap, capped at 512 MiB; for example, a 256 MiB heap gives 128 MiB.
        // Because of the cap, the value fits in an int.
        return (int) Math.min(MAX_OVERLAY_MEMORY_BYTE, DeviceUtils.getMaximumHeapSize() / 2);
    }
}
