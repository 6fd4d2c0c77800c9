package com.pspdfkit.document

/**
 * How a go-to destination shows its target page.
 */
enum class DestinationType {
    FitPage,
    OriginAndZoom,
    FitWidth,
    FitHeight,
    FitRectangle,
    FitPageBoundingBox,
    FitPageBoundingBoxWidth,
    FitPageBoundingBoxHeight
}
