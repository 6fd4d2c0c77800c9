/*
 * An image view that applies a color filter picked from a tint color state list read from XML, and
 * reapplies it whenever the view's drawable state changes.
 */
package com.pspdfkit.internal.views.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.pspdfkit.R;

/** StateTintImageView changes the tint of the image, depending on the view state. */
public class StateTintImageView extends AppCompatImageView {

    @Nullable private ColorStateList tintColorStateList;

    public StateTintImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateTintImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // defStyle is passed as the default style attribute, with no default style resource, when
        // reading the tint attribute.
        init(context.getTheme().obtainStyledAttributes(attrs, R.styleable.pspdf__StateTintImageView, defStyle, 0));
    }

    private void init(TypedArray typedArray) {
        // The list is null when the tint attribute is not set. The TypedArray is recycled right
        // after the read and is not used again.
        tintColorStateList = typedArray.getColorStateList(R.styleable.pspdf__StateTintImageView_pspdf__tint);
        typedArray.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateColorFilterFromState();
    }

    private void updateColorFilterFromState() {
        // Without a tint list, no filter is ever set. Otherwise the color for the current state is
        // applied, falling back to the list's default color for states it doesn't cover.
        if (tintColorStateList != null) {
            setColorFilter(
                tintColorStateList.getColorForState(
                    getDrawableState(), tintColorStateList.getDefaultColor()));
        }
    }
}
