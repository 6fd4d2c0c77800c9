package com.pspdfkit.internal.views.forms;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.ui.overlay.OverlayLayoutParams;

/**
 * The overlay view that draws the background showing the selected form.
 */
public class FormHighlightView extends View {

    @NonNull RectF highlightRect = new RectF();

    public FormHighlightView(@NonNull Context context, @ColorInt final int highlightColor) {
        super(context);
        setBackgroundColor(highlightColor);
    }

    public void setHighlightRect(@NonNull RectF highlightRect) {
        // Equality check avoids requesting a new layout when the rectangle is unchanged. The
        // passed rectangle is stored by reference, so changing it afterwards alters what later
        // calls compare against.
        if (!this.highlightRect.equals(highlightRect)) {
            this.highlightRect = highlightRect;
            // Set the new layout params so layout is requested again.
            this.setLayoutParams(new OverlayLayoutParams(highlightRect, OverlayLayoutParams.SizingMode.LAYOUT));
        }
    }
}
