package com.pspdfkit.internal.views.page.helpers;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A collection of utility functions used to adjust the behavior of annotations in overlay mode.
 */
public class OverlayModeUtils {

    /**
     * Set of allowed annotation types in overlay mode.
     */
    @NonNull
    public static final EnumSet<AnnotationType> OVERLAY_ANNOTATION_TYPES = EnumSet.noneOf(AnnotationType.class);

    /**
     * A list of annotations that are enabled by default for overlay mode.
     */
    @NonNull
    public static final EnumSet<AnnotationType> DEFAULT_OVERLAY_TYPES = EnumSet.of(
        AnnotationType.NOTE,
        AnnotationType.FILE,
        AnnotationType.SOUND
    );

    /**
     * Sanitizes a set of annotation types, selecting only the ones that will be available in overlay mode.
     * This will add the default types implicitly, which will always be added to the returned set.
     *
     * @param annotationTypes The raw set of annotation types supported.
     * @return A set of annotation types supported by the overlay mode.
     */
    @NonNull
    public static EnumSet<AnnotationType> sanitizeAnnotationTypesForOverlayMode(@NonNull EnumSet<AnnotationType> annotationTypes) {
        // The default types are added after the license-dependent filtering. For example, an input
        // of {INK} without an editing license still yields {NOTE, FILE, SOUND}.
        final EnumSet<AnnotationType> overlaySet = EnumSet.noneOf(AnnotationType.class);
        for (AnnotationType annotationType : annotationTypes) {
            if (supportsAnnotationOverlay(annotationType)) {
                overlaySet.add(annotationType);
            }
        }
        overlaySet.addAll(DEFAULT_OVERLAY_TYPES);
        return overlaySet;
    }

    /**
     * Sanitizes a set of annotations, filtering out the ones not supported by overlay mode.
     *
     * @param annotations The raw set of annotations supported.
     * @return A set of annotations supported by the overlay mode.
     */
    @NonNull
    public static List<Annotation> sanitizeAnnotationsForOverlayMode(@NonNull List<Annotation> annotations) {
        final List<Annotation> output = new ArrayList<>(annotations.size());
        for (Annotation annotation : annotations) {
            if (supportsAnnotationOverlay(annotation)) {
                output.add(annotation);
            }
        }
        return output;
    }

    /**
     * Returns true if the passed annotation's type is supported by annotation overlay.
     *
     * @param annotation The annotation to check support for.
     * @return {@code true} if annotation can be used in overlay mode, {@code false} otherwise.
     */
    public static boolean supportsAnnotationOverlay(@NonNull final Annotation annotation) {
        return supportsAnnotationOverlay(annotation.getType());
    }

    /**
     * Returns true if the passed annotation type is supported by annotation overlay.
     *
     * @param type The annotation type to check support for.
     * @return {@code true} if annotation type can be used in overlay mode, {@code false} otherwise.
     */
    public static boolean supportsAnnotationOverlay(@NonNull final AnnotationType type) {
        // Check to see if the annotation is supported by overlay mode.
        if (!OVERLAY_ANNOTATION_TYPES.contains(type)) {
            // Membership in the static set gates everything else, so a type outside it is rejected
            // even when the license would allow editing.
            return false;
        }

        // These types are always enabled by default.
        if (DEFAULT_OVERLAY_TYPES.contains(type)) {
            // Default types skip the license checks entirely.
            return true;
        }

        // Widgets follow the forms license. Every other supported type follows the annotation
        // editing license.
        if (type == AnnotationType.WIDGET) {
            // Form field widget support depends on the forms license feature.
            return Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.ACRO_FORMS);
        } else {
            // Editable annotations depend on editing licensing.
            return Modules.getFeatures().canEditAnnotationsOrSignaturesWithLicense();
        }
    }

    /**
     * Filters out any annotations which will be rendered to a view from a set of annotation types.
     * This is used for memory constrained contexts where we are trying to reduce the number of views required.
     *
     * @param types A set of annotation types.
     * @return A filtered set of annotation types which will only contain annotations rendered to the bitmap.
     */
    @NonNull
    public static EnumSet<AnnotationType> getLowMemoryAnnotationTypesForOverlayMode(@NonNull final EnumSet<AnnotationType> types) {
        final EnumSet<AnnotationType> filteredSet = EnumSet.noneOf(AnnotationType.class);

        for (AnnotationType type : types) {
            // The result keeps only the types drawn into the page bitmap, so overlay mode needs no
            // extra views. For example, {NOTE, INK} becomes {NOTE}.
            if (!hasRenderedAnnotationView(type)) {
                filteredSet.add(type);
            }
        }

        return filteredSet;
    }

    /**
     * Same as {@link #getLowMemoryAnnotationTypesForOverlayMode(EnumSet)} but for annotations.
     */
    public static boolean supportsLowMemoryAnnotationOverlay(@NonNull final Annotation annotation) {
        // This must also pass the overlay support and license checks, unlike the type-set variant,
        // which filters by rendering alone.
        return supportsAnnotationOverlay(annotation) && !hasRenderedAnnotationView(annotation.getType());
    }

    /**
     * Gets whether a certain annotation type will be rendered to an annotation view or to a bitmap.
     * If this returns true, it means the annotation type should be rendered to a view and not to the bitmap.
     *
     * @param annotationType The annotation type to check.
     * @return True if the annotation type is rendered to a view and false if to the bitmap.
     */
    public static boolean hasRenderedAnnotationView(@NonNull final AnnotationType annotationType) {
        // Note, file, free text and sound annotations are the exceptions.
        return annotationType != AnnotationType.NOTE && annotationType != AnnotationType.FILE
            && annotationType != AnnotationType.FREETEXT && annotationType != AnnotationType.SOUND;
    }

    static {
        // Filled in a static block. Of these types, only NOTE, FILE, FREETEXT and SOUND are drawn
        // to the bitmap and not to a view.
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.HIGHLIGHT);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.STRIKEOUT);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.UNDERLINE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.SQUIGGLY);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.FREETEXT);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.NOTE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.STAMP);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.INK);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.LINE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.SQUARE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.CIRCLE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.POLYGON);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.POLYLINE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.FILE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.SOUND);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.WIDGET);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.REDACT);
    }
}
