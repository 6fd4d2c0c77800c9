package com.pspdfkit.internal.views.page.handler.utils

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import com.pspdfkit.R
import com.pspdfkit.internal.jni.NativePDFSnapper
import com.pspdfkit.internal.jni.NativeSnapPointType
import com.pspdfkit.internal.jni.NativeSnapperConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.preferences.PSPDFKitPreferences
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import java.util.EnumSet

/**
 * Wraps around [NativePDFSnapper] to make using it easier. Its main job is to keep core snapper state and transformations in sync.
 */
internal class MeasurementSnappingHandler constructor(
    context: Context,
    pageIndex: Int,
    document: InternalPdfDocument,
    private var pdfToViewTransformation: Matrix,
    private val pspdfKitPreferences: PSPDFKitPreferences = PSPDFKitPreferences.get(context),
) {
    private val snapThresholdPx = context.resources.getDimensionPixelSize(R.dimen.pspdf__measurement_snapping_threshold)
    /**
     * Stays zero until the first threshold update, and snapping stays disabled until then.
     */
    private var currentSnapThresholdPdfPt = 0f
    /**
     * Fails construction if the page cannot be loaded, so the snapper is never used without a
     * page.
     */
    private val corePdfSnapper: NativePDFSnapper = NativePDFSnapper.create(document.nativeDocument.getPage(pageIndex) ?: error("Measurement snapper could not get page $pageIndex from document."))

    fun updateSnappingThreshold(pdfToViewMatrix: Matrix) {
        pdfToViewTransformation = pdfToViewMatrix

        // This threshold is in view coordinates, but the snapping helpers in core use PDF coordinates, so convert.
        val newThresholdPdfPoints = TransformationUtils.convertViewSizeToPdfSize(snapThresholdPx.toFloat(), pdfToViewTransformation)
        // Only pushes a new configuration to core when the converted threshold actually changes,
        // which avoids reconfiguring on every call at the same zoom.
        if (currentSnapThresholdPdfPt != newThresholdPdfPoints) {
            currentSnapThresholdPdfPt = newThresholdPdfPoints
            // Uses the same threshold for width and height and enables every snap point type.
            corePdfSnapper.setConfiguration(NativeSnapperConfiguration(Size(currentSnapThresholdPdfPt, currentSnapThresholdPdfPt), EnumSet.allOf(NativeSnapPointType::class.java)))
        }
    }

    /**
     * Snap a point in view coordinates using the snapper of this handler's page.
     */
    fun snapViewPoint(viewPoint: PointF): PointF {
        if (!isSnappingEnabled()) {
            return viewPoint
        }

        // Copies the point because the conversion mutates it in place, leaving the caller's point
        // unchanged.
        val pdfPoint = PointF(viewPoint.x, viewPoint.y)
        TransformationUtils.convertViewPointToPdfPoint(pdfPoint, pdfToViewTransformation)
        // The result is converted back to view coordinates in place, whether it is the snapped
        // point or the unsnapped PDF copy.
        return snapPdfPoint(pdfPoint).also { snappedViewPoint ->
            TransformationUtils.convertPdfPointToViewPoint(snappedViewPoint, pdfToViewTransformation)
        }
    }

    /**
     * Snap a point in PDF coordinates using the snapper of this handler's page.
     */
    fun snapPdfPoint(pdfPoint: PointF): PointF {
        if (!isSnappingEnabled()) {
            return pdfPoint
        }

        val pdfPointSnapResult = corePdfSnapper.snap(pdfPoint)
        // A snapper error is logged and the input point is returned, so callers always get a
        // usable point.
        if (pdfPointSnapResult.hasError) {
            PdfLog.w("PSPDFKit.Annotations", "Measurement tools: Couldn't snap point $pdfPoint: ${pdfPointSnapResult.error}")
            return pdfPoint
        } else {
            val pdfPointSnapResultPoint = pdfPointSnapResult.snapPoint?.point

            // Having no snap point in range is not an error, so the original point is returned.
            return pdfPointSnapResultPoint ?: pdfPoint
        }
    }

    private fun isSnappingEnabled(): Boolean {
        // Requires both the user preference and a positive threshold, so a missing or zero-sized
        // threshold never snaps.
        return pspdfKitPreferences.isMeasurementSnappingEnabled && currentSnapThresholdPdfPt > 0f
    }
}
