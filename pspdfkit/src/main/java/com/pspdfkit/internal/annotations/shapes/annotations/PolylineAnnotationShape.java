/*
 * Pairs a PolylineShape with the shared polyline annotation base. It adds only constructors, so
 * creating and updating the annotation come entirely from the base class.
 */
package com.pspdfkit.internal.annotations.shapes.annotations;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.internal.annotations.shapes.PolylineShape;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

public class PolylineAnnotationShape extends BasePolylineAnnotationShape<PolylineShape> {

    public PolylineAnnotationShape() {
        super(new PolylineShape());
    }

    public PolylineAnnotationShape(int color,
                                   int fillColor,
                                   float borderWidth,
                                   float alpha,
                                   @NonNull BorderStylePreset borderStylePreset,
                                   @NonNull Pair<LineEndType, LineEndType> lineEnds) {
        // Color, fill, width, alpha, border preset and both line-end types are all passed
        // unchanged to the new PolylineShape.
        super(new PolylineShape(color, fillColor, borderWidth, alpha, borderStylePreset, lineEnds));
    }

    public PolylineAnnotationShape(@NonNull PolylineShape shape) {
        super(shape);
    }
}
