package com.pspdfkit.annotations;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

/**
 * Base class of the geometric annotations (squares, circles, lines, polylines and polygons),
 * which can also carry measurements.
 */
public abstract class ShapeAnnotation extends Annotation {
    ShapeAnnotation(int pageIndex) {
        super(pageIndex);
    }

    ShapeAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }
}
