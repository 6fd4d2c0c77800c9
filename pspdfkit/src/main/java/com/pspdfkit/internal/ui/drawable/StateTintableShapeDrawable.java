/*
 * Keeps a ShapeDrawable's paint color in step with its drawable state by taking the color from a
 * ColorStateList, first in the constructor and again on each state change.
 */
package com.pspdfkit.internal.ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import androidx.annotation.Nullable;

/** A {@link ShapeDrawable} that can be tinted based on the current state of the view. */
public class StateTintableShapeDrawable extends ShapeDrawable {

    private final @Nullable ColorStateList tintStateList;

    public StateTintableShapeDrawable(final Shape shape, final @Nullable ColorStateList tintStateList) {
        super(shape);
        this.tintStateList = tintStateList;
        updateTintColor();
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean change = super.onStateChange(stateSet);
        change |= updateTintColor();
        return change;
    }

    @Override
    public boolean isStateful() {
        // Reporting stateful only when a list exists is what makes the framework deliver state
        // changes to onStateChange.
        return tintStateList != null;
    }

    private boolean updateTintColor() {
        if (tintStateList != null) {
            // If the list has no entry for the current state, the current paint color is kept.
            final int tintColor = tintStateList.getColorForState(getState(), getPaint().getColor());
            getPaint().setColor(tintColor);
            invalidateSelf();
            return true;
        }
        return false;
    }
}
