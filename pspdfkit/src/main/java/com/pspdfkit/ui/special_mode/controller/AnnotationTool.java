/*
 * Lists the tools of the annotation creation mode and gives each one, through toAnnotationType,
 * the annotation type it produces. Several tools share one type, so a type cannot be turned back
 * into a tool.
 */
package com.pspdfkit.ui.special_mode.controller;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;

/**
 * The tools of the annotation creation mode, each with the annotation type it creates.
 */
public enum AnnotationTool {
    /**
     * NONE, ERASER and ANNOTATION_MULTI_SELECTION all map to AnnotationType.NONE.
     */
    NONE(AnnotationType.NONE),
    HIGHLIGHT(AnnotationType.HIGHLIGHT),
    STRIKEOUT(AnnotationType.STRIKEOUT),
    UNDERLINE(AnnotationType.UNDERLINE),
    SQUIGGLY(AnnotationType.SQUIGGLY),
    /**
     * The tool REDACTION maps to the type REDACT.
     */
    REDACTION(AnnotationType.REDACT),
    FREETEXT(AnnotationType.FREETEXT),
    /**
     * Same type as FREETEXT; only the tool tells the callout apart.
     */
    FREETEXT_CALLOUT(AnnotationType.FREETEXT),
    NOTE(AnnotationType.NOTE),
    INK(AnnotationType.INK),
    /**
     * INK, MAGIC_INK and SIGNATURE all produce ink annotations, just as STAMP, IMAGE and CAMERA
     * all produce stamps.
     */
    MAGIC_INK(AnnotationType.INK),
    SIGNATURE(AnnotationType.INK),
    STAMP(AnnotationType.STAMP),
    IMAGE(AnnotationType.STAMP),
    CAMERA(AnnotationType.STAMP),
    SOUND(AnnotationType.SOUND),
    LINE(AnnotationType.LINE),
    SQUARE(AnnotationType.SQUARE),
    CIRCLE(AnnotationType.CIRCLE),
    POLYGON(AnnotationType.POLYGON),
    POLYLINE(AnnotationType.POLYLINE),
    ERASER(AnnotationType.NONE),
    INSTANT_COMMENT_MARKER(AnnotationType.NOTE),
    INSTANT_HIGHLIGHT_COMMENT(AnnotationType.HIGHLIGHT),
    /**
     * Measurement tools reuse the shape types: distance and calibration give lines, perimeter
     * gives a polyline, and the areas give a polygon, circle or square.
     */
    MEASUREMENT_DISTANCE(AnnotationType.LINE),
    MEASUREMENT_PERIMETER(AnnotationType.POLYLINE),
    MEASUREMENT_AREA_POLYGON(AnnotationType.POLYGON),
    MEASUREMENT_AREA_ELLIPSE(AnnotationType.CIRCLE),
    MEASUREMENT_AREA_RECT(AnnotationType.SQUARE),
    MEASUREMENT_SCALE_CALIBRATION(AnnotationType.LINE),
    ANNOTATION_MULTI_SELECTION(AnnotationType.NONE);

    @NonNull private final AnnotationType annotationType;

    AnnotationTool(@NonNull AnnotationType annotationType) {
        this.annotationType = annotationType;
    }

    /** The type of annotation this tool creates; NONE for tools that create none. */
    @NonNull
    public AnnotationType toAnnotationType() {
        return annotationType;
    }
}
