/*
 * Answers whether a feature may be used by combining three sources: license features reported by
 * the native license, switches in the PdfConfiguration, and the permissions and read-only state of
 * the open document. License lookups go through hasLicenseFeature, which stores each answer in
 * licenseCache until release() clears it, while signature availability is read from the native
 * license on every call. Checks are layered, so canEditAnnotation first runs the per-annotation
 * license check and then canEditAnnotationType, which requires canEditAnnotationsAndIsEnabled and
 * so the general license check. Most methods are @Synchronized on the instance, and the cache is
 * only touched from release() and hasLicenseFeature, both under that lock.
 */
package com.pspdfkit.internal.utilities

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.shapedetector.ShapeDetector
import com.pspdfkit.internal.audio.recording.canRecordAudio
import com.pspdfkit.internal.jni.NativeLicense
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.jni.NativeSignatureFeatureAvailability
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import java.util.EnumSet

@StabilityInferred(parameters = 0)
internal open class Features {
    /**
     * Filled lazily, one entry per queried feature; later calls return the stored answer even if
     * the native license would now answer differently, until release() empties the map.
     */
    private val licenseCache = mutableMapOf<NativeLicenseFeatures, Boolean>()

    @Synchronized
    fun release() {
        licenseCache.clear()
    }

    /**
     * Determines whether the document license contains a given feature or not.
     *
     * @param feature The [NativeLicenseFeatures] to test against.
     * @return `true` if the document license permits the feature, `false` otherwise.
     */
    @Synchronized
    open fun hasLicenseFeature(feature: NativeLicenseFeatures) = licenseCache.getOrPut(feature) {
        // The native license is asked about a one-element set, so each cached entry reflects
        // exactly one feature.
        NativeLicense.license().supportsFeatures(EnumSet.of(feature))
    }

    /** Does the license include annotation editing or electronic signatures? */
    @Synchronized
    open fun canEditAnnotationsOrSignaturesWithLicense() =
        hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING) || hasLicenseFeature(
            NativeLicenseFeatures.ELECTRONIC_SIGNATURES,
        )

    /** Is the license good enough to edit this annotation? */
    @Synchronized
    open fun canEditAnnotationWithLicense(annotation: Annotation): Boolean {
        // With ANNOTATION_EDITING licensed, the annotation is editable unless it is a measurement
        // lacking MEASUREMENT_TOOLS or a redaction lacking REDACTION. Without it, only signatures
        // can pass, and only if ELECTRONIC_SIGNATURES is licensed; on an
        // ELECTRONIC_SIGNATURES-only license a signature returns true, while a note falls through
        // to return false.
        val canEditAnnotationsAndSignatures =
            hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING)
        if (canEditAnnotationsAndSignatures) {
            if (annotation.isMeasurement && !hasLicenseFeature(NativeLicenseFeatures.MEASUREMENT_TOOLS)) {
                return false
            }
            if (annotation.type == AnnotationType.REDACT && !hasLicenseFeature(NativeLicenseFeatures.REDACTION)) {
                return false
            }
        } else {
            if (annotation.isSignature) {
                return hasLicenseFeature(NativeLicenseFeatures.ELECTRONIC_SIGNATURES)
            }
        }
        return canEditAnnotationsAndSignatures
    }

    @Synchronized
    open fun canEditAnnotationsAndIsEnabled(configuration: PdfConfiguration) =
        canEditAnnotationsOrSignaturesWithLicense() && configuration.isAnnotationEditingEnabled

    @Synchronized
    fun canEditAnnotationsAndIsEnabled(configuration: PdfConfiguration, document: PdfDocument?): Boolean {
        // A null document yields false, and a document that is not an InternalPdfDocument has no
        // read-only flag to read, so the elvis default of true treats it as read-only and also
        // yields false, even with full permissions.
        val internalDocument = document as? InternalPdfDocument
        val canEditAnnotationsInDocument = when (document) {
            null -> false
            else -> document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS) == true &&
                !(internalDocument?.isReadOnly ?: true)
        }

        // The document check comes first, so license and configuration are only consulted for a
        // writable document with the annotations-and-forms permission.
        return canEditAnnotationsInDocument && canEditAnnotationsAndIsEnabled(configuration)
    }

    @Synchronized
    fun hasAnnotationsLicenseAndIsEnabled(configuration: PdfConfiguration) =
        hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING) && configuration.isAnnotationEditingEnabled

    fun hasContentEditingLicenseAndIsEnabled(configuration: PdfConfiguration) =
        hasLicenseFeature(NativeLicenseFeatures.CONTENT_EDITING) && configuration.isContentEditingEnabled

    @Synchronized
    open fun canEditAnnotationType(configuration: PdfConfiguration, annotationType: AnnotationType): Boolean {
        if (!canEditAnnotationsAndIsEnabled(configuration)) {
            return false
        }
        if (annotationType == AnnotationType.REDACT && !hasLicenseFeature(NativeLicenseFeatures.REDACTION)) {
            return false
        }

        val editableAnnotationTypes = configuration.editableAnnotationTypes
        // An empty editableAnnotationTypes set means no restriction: with an empty set every type
        // passes, while with {INK} an INK annotation passes and a NOTE is rejected.
        return editableAnnotationTypes.isEmpty() || editableAnnotationTypes.contains(annotationType)
    }

    @Synchronized
    open fun canEditAnnotation(configuration: PdfConfiguration, annotation: Annotation): Boolean {
        if (!canEditAnnotationWithLicense(annotation)) {
            return false
        }

        val annotationType = annotation.type
        return canEditAnnotationType(configuration, annotationType)
    }

    /**
     * The checks run in a fixed order and the first match decides: the global editing gate, NONE,
     * eraser, multi-selection, signature, the editable-type filter, then per-tool extras. Moving
     * the eraser, multi-selection or signature branches below the type filter would make them
     * depend on editableAnnotationTypes.
     */
    fun canUseAnnotationTool(configuration: PdfConfiguration, annotationTool: AnnotationTool): Boolean {
        if (!canEditAnnotationsAndIsEnabled(configuration)) {
            return false
        }
        if (annotationTool == AnnotationTool.NONE) {
            return true
        }

        val enabledAnnotationTypes = configuration.editableAnnotationTypes
        val enabledAnnotationTools = configuration.enabledAnnotationTools
        val annotationType = annotationTool.toAnnotationType()

        // If no annotation tools are set, enable all tools.
        val annotationToolEnabled = enabledAnnotationTools.isEmpty() || enabledAnnotationTools.contains(annotationTool)

        // Always enable the eraser tool here as the annotation eraser might be enabled.
        if (annotationTool === AnnotationTool.ERASER) {
            return annotationToolEnabled
        }

        // There is a special case for multi-selection where we always want to enable creation
        // independent to editable annotation types.
        if (annotationTool == AnnotationTool.ANNOTATION_MULTI_SELECTION) {
            return annotationToolEnabled
        }

        // We might have a signature widget added to our form.
        if (annotationTool == AnnotationTool.SIGNATURE) {
            return isElectronicSignaturesAvailable() && annotationToolEnabled
        }

        // Only tools that reach this point are filtered by type; with editableAnnotationTypes =
        // {INK}, a tool whose annotation type is not INK returns false even if it is listed in
        // enabledAnnotationTools.
        if (enabledAnnotationTypes.isNotEmpty() && !enabledAnnotationTypes.contains(annotationType)) {
            return false
        }

        return when (annotationTool) {
            // Custom handling of annotation tools depending on the annotation type:
            AnnotationTool.REDACTION -> annotationToolEnabled && hasLicenseFeature(NativeLicenseFeatures.REDACTION)
            AnnotationTool.MAGIC_INK -> annotationToolEnabled && ShapeDetector.isSupported
            AnnotationTool.SOUND -> annotationToolEnabled && canRecordAudio()
            AnnotationTool.MEASUREMENT_DISTANCE,
            AnnotationTool.MEASUREMENT_PERIMETER,
            AnnotationTool.MEASUREMENT_AREA_POLYGON,
            AnnotationTool.MEASUREMENT_AREA_ELLIPSE,
            AnnotationTool.MEASUREMENT_AREA_RECT,
            -> annotationToolEnabled && hasMeasurementsLicenseAndIsEnabled(configuration)
            // Scale calibration ignores annotationToolEnabled, so it stays usable whenever
            // measurements are licensed and enabled, even if it is absent from
            // enabledAnnotationTools.
            AnnotationTool.MEASUREMENT_SCALE_CALIBRATION -> {
                hasMeasurementsLicenseAndIsEnabled(configuration)
            }
            // Default handling based on if the annotation tool is enabled:
            else -> {
                annotationToolEnabled
            }
        }
    }

    @Synchronized
    fun hasAnnotationRepliesLicenseAndIsEnabled(configuration: PdfConfiguration) =
        hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_REPLIES) &&
            configuration.annotationReplyFeatures != AnnotationReplyFeatures.DISABLED

    @Synchronized
    fun hasFormsLicenseAndIsEnabled(configuration: PdfConfiguration) =
        hasLicenseFeature(NativeLicenseFeatures.ACRO_FORMS) && configuration.isFormEditingEnabled

    @Synchronized
    fun hasFormsLicenseAndIsEnabled(configuration: PdfConfiguration, document: PdfDocument?): Boolean {
        val internalDocument = document as? InternalPdfDocument
        // Forms need an InternalPdfDocument that is not read-only, plus either the full
        // annotations-and-forms permission or the narrower fill-forms permission; a null or
        // non-internal document gives false.
        val shouldShowForms = when (document) {
            null -> false
            else -> !(internalDocument?.isReadOnly ?: true) && (
                document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS) == true ||
                    document.hasPermission(DocumentPermissions.FILL_FORMS) == true
                )
        }

        return shouldShowForms && hasFormsLicenseAndIsEnabled(configuration)
    }

    @Synchronized
    fun hasMeasurementsLicenseAndIsEnabled(configuration: PdfConfiguration) =
        hasLicenseFeature(NativeLicenseFeatures.MEASUREMENT_TOOLS) && configuration.isMeasurementsEnabled

    /**
     * @return `true` if PSPDFKit can record audio, `false` otherwise.
     */
    private fun canRecordAudio(): Boolean {
        return canRecordAudio(ApplicationContextProvider.applicationContext)
    }

    /**
     * @return The electronic signature features available in this license.
     */
    @Synchronized
    open fun getElectronicSignatureFeatureAvailability(): NativeSignatureFeatureAvailability {
        // A license that offers ELECTRONICSIGNATURES is downgraded to LEGACYSIGNATURES when the
        // metadata forces legacy signatures; NONE and LEGACYSIGNATURES pass through unchanged.
        var electronicSignatureFeatureAvailability = NativeLicense.license().signatureFeatureAvailability()
        if (electronicSignatureFeatureAvailability == NativeSignatureFeatureAvailability.ELECTRONICSIGNATURES &&
            Modules.getMetaData().forceLegacySignaturesFlag
        ) {
            electronicSignatureFeatureAvailability = NativeSignatureFeatureAvailability.LEGACYSIGNATURES
        }

        return electronicSignatureFeatureAvailability
    }

    fun isElectronicSignaturesAvailable() = getElectronicSignatureFeatureAvailability() != NativeSignatureFeatureAvailability.NONE

    @Synchronized
    fun hasElectronicSignaturesButNotAnnotations() =
        !hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING) && isElectronicSignaturesAvailable()

    @Synchronized
    open fun isElectronicSignatureComponentAvailable() =
        getElectronicSignatureFeatureAvailability() == NativeSignatureFeatureAvailability.ELECTRONICSIGNATURES

    /**
     * Because of the downgrade, this is true both for licenses reporting legacy signatures and for
     * electronic-signature licenses with the force-legacy flag set.
     */
    fun isUsingLegacySignatures() =
        getElectronicSignatureFeatureAvailability() == NativeSignatureFeatureAvailability.LEGACYSIGNATURES
}
