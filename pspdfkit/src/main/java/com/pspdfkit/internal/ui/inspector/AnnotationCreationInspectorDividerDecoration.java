/*
 * Draws the theme's list divider under the annotation preview at the top of a PropertyInspector
 * and reserves room for it. The divider drawable is resolved once in the constructor.
 * getItemOffsets adds space below any shape, ink or free-text preview view, and onDrawOver paints
 * the divider into that space when the first of at least two views is such a preview. If no
 * divider comes from the theme, both steps add nothing.
 */
package com.pspdfkit.internal.ui.inspector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.FreeTextAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.InkAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView;

/**
 * Decoration for the {@link PropertyInspector} that draws a divider below the annotation preview view.
 */
public class AnnotationCreationInspectorDividerDecoration extends PropertyInspector.ItemDecoration {

    @Nullable private final Drawable divider;

    public AnnotationCreationInspectorDividerDecoration(final @NonNull Context context,
                                                        final @Nullable AttributeSet attrs) {
        super();

        // Resolves android:listDivider from the attrs and the context theme. The TypedArray must
        // be recycled once the drawable is taken, and the drawable may be null if the attribute is
        // unset.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.listDivider});

        divider = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    @Override
    public void onDrawOver(@NonNull final Canvas canvas,
                           @NonNull final PropertyInspector parent) {
        if (divider == null) {
            super.onDrawOver(canvas, parent);
            return;
        }

        final int dividerLeft = parent.getPaddingLeft();
        final int dividerRight = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getInspectorViewCount();

        // Don't bother if we have less than 2 child views.
        if (childCount > 1) {
            PropertyInspectorView inspectorView = parent.getInspectorView(0);
            if (!isPreviewView(inspectorView)) {
                return;
            }

            // The divider spans the inspector width inside its padding and starts at the preview's
            // bottom edge. For a preview ending at y=120 and a 2px divider, the bounds run from
            // 120 to 122, which is the space getItemOffsets reserved.
            final int top = inspectorView.getView().getBottom();
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(dividerLeft, top, dividerRight, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull PropertyInspectorView inspectorView,
                               @NonNull PropertyInspector parent) {
        super.getItemOffsets(outRect, inspectorView, parent);

        if (divider == null) {
            return;
        }

        // We set the item bottom offset to the size of the divider.
        if (!isPreviewView(inspectorView)) {
            return;
        }

        // Reserving exactly the intrinsic height pushes the next view down, so the divider drawn
        // in onDrawOver does not overlap it.
        outRect.bottom = divider.getIntrinsicHeight();
    }

    private boolean isPreviewView(@NonNull final PropertyInspectorView inspectorView) {
        return inspectorView instanceof ShapeAnnotationPreviewInspectorView
                || inspectorView instanceof InkAnnotationPreviewInspectorView
                || inspectorView instanceof FreeTextAnnotationPreviewInspectorView;
    }
}
