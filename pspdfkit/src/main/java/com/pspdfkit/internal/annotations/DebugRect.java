/*
 * Outlines a rectangle given in PDF page coordinates as a thin red stroke on a canvas;
 * updateDisplay maps it into view coordinates, and draw paints the mapped rectangle, so draw shows
 * an empty rectangle until updateDisplay has run once.
 */
package com.pspdfkit.internal.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.model.PageDrawable;
import com.pspdfkit.internal.utilities.TransformationUtils;

public class DebugRect implements PageDrawable {

    /**
     * One static paint shared by every instance.
     */
    @NonNull
    private final static Paint debugPaint = new Paint();

    static {
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setColor(Color.RED);
    }

    private final RectF pageRect;
    @NonNull
    private final RectF drawRect;

    public DebugRect(RectF rect) {
        // Stored by reference, so later changes to the caller's rectangle appear after the next
        // updateDisplay.
        pageRect = rect;
        drawRect = new RectF();
    }

    @Override
    public void updateDisplay(@NonNull Matrix pageToDisplayMatrix) {
        // Overwrites drawRect in place on each matrix change.
        TransformationUtils.convertPdfRectToViewRect(pageRect, drawRect, pageToDisplayMatrix);
    }

    @Override
    public void draw(Context ctx, @NonNull Canvas canvas) {
        canvas.drawRect(drawRect, debugPaint);
    }
}
