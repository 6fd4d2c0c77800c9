package com.pspdfkit.internal

import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.utilities.Features
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

/** What the running SDK offers: the license's features, read through [Features]. */
internal object PspdfkitRuntime {
    /** The features of this run; its checks synchronize on the returned object. */
    @JvmStatic
    fun getFeatureAvailability(): Features = Modules.getFeatures()
}

/** Does the license include annotation editing? */
internal fun Features.hasAnnotationEditingFeature(): Boolean =
    hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING)

/** Does the license include electronic signatures? */
internal fun Features.hasSignatureFeature(): Boolean =
    hasLicenseFeature(NativeLicenseFeatures.ELECTRONIC_SIGNATURES)

/** Can [tool] be used under the license and [configuration]? */
internal fun Features.isAnnotationToolEnabled(configuration: PdfConfiguration, tool: AnnotationTool): Boolean =
    canUseAnnotationTool(configuration, tool)
