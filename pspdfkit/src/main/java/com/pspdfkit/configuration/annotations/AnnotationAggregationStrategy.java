package com.pspdfkit.configuration.annotations;

/** How new strokes of a drawing tool are combined into annotations. */
public enum AnnotationAggregationStrategy {
    AUTOMATIC
}
