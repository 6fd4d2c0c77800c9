package com.pspdfkit.internal.utilities.measurements

/**
 * All values here are in PDF points, so labels keep their size relative to the page at any zoom.
 */
internal object MeasurementRenderValueHelpers {
    /** A text size for measurement label rendering. This is defined in PDF points. */
    internal const val textSizePt = 18f

    /** Offset used for rendering label lines. This is defined in PDF points. */
    internal const val lineTextOffsetPt = 14f

    /** A constant defining the padding of the text in simple shape annotations. This is defined in PDF points. */
    internal const val simpleShapeTextPaddingPt = 7f

    /** A constant defining an offset to nudge measurement labels for simple shape annotations along the y axis. */
    internal const val simpleShapeYAxisNudge = 3f

    /** A constant defining an offset to nudge measurement labels for polyline annotations down along the y axis. */
    internal const val polylineYAxisDownNudge = -6f
}
