/*
 * Builds state-list drawables for color swatch buttons. When selected, the drawable is a filled
 * circle inset inside a bordered ring; otherwise it is the same inset circle with no ring. Border
 * color, border width and inset are read from resources once by initConstants and cached in static
 * fields. initConstants must run before create, which throws AssertionError otherwise. makeCircle
 * builds the oval shapes used for both the ring and the fill.
 */
package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

/**
 * Helper that can create a drawable for buttons containing a color.
 * The drawable allows for multiple states - unselected and selected (with a border).
 */
class ColorButtonDrawableCreator {
    /**
     * Static cache shared by every create call. Holds zero until initConstants fills it.
     */
    private static int borderColor = 0;
    private static int borderWidth = 0;
    private static int innerInset = 0;
    /**
     * Set true only by initConstants. create checks it before using the cached values.
     */
    static boolean constantsInitialised = false;


    public static void initConstants(@NonNull final Context context) {
        ColorButtonDrawableCreator.borderColor = ContextCompat.getColor(context, R.color.pspdf__color_electronic_signature_selected_border);
        // getDimension returns pixels as a float, and the cast truncates it, so 2.75 becomes 2.
        ColorButtonDrawableCreator.borderWidth = (int) context.getResources()
                .getDimension(R.dimen.pspdf__electronic_signature_canvas_controller_picker_circles_border_width);
        ColorButtonDrawableCreator.innerInset = (int) context.getResources()
                .getDimension(R.dimen.pspdf__electronic_signature_canvas_controller_picker_circles_inner_inset);
        ColorButtonDrawableCreator.constantsInitialised = true;
    }

    @NonNull
    public static Drawable create(@ColorInt final int color) {
        if (!constantsInitialised) {
            throw new AssertionError("ColorButtonDrawableCreator constants have not been initialized");
        }
        final GradientDrawable borderSelected = makeCircle(Color.TRANSPARENT, borderColor, borderWidth);
        // The fill circle gets a transparent stroke of width 0, so it shows no border.
        final GradientDrawable inner = makeCircle(color, Color.TRANSPARENT, 0);

        final Drawable[] layersSelected = {borderSelected, inner};
        final LayerDrawable selected = new LayerDrawable(layersSelected);
        // Layer 1 is the fill. Insetting it by innerInset on every side leaves a gap between it
        // and the ring in layer 0.
        selected.setLayerInset(1, innerInset, innerInset, innerInset, innerInset);

        // An empty GradientDrawable in layer 0 keeps the fill at the same index and inset as in
        // the selected state, so the swatch keeps its size when selection changes.
        final Drawable[] layersUnSelected = {new GradientDrawable(), inner};
        final LayerDrawable unselected = new LayerDrawable(layersUnSelected);
        unselected.setLayerInset(1, innerInset, innerInset, innerInset, innerInset);

        final StateListDrawable res = new StateListDrawable();
        // StateListDrawable uses the first entry that matches. The selected entry must come before
        // the wildcard, which matches any state.
        res.addState(new int[] {android.R.attr.state_selected}, selected);
        res.addState(StateSet.WILD_CARD, unselected);
        return res;
    }

    @NonNull
    private static GradientDrawable makeCircle(@ColorInt final int backgroundColor, @ColorInt final int borderColor,
                                               @Px final int borderWidth) {
        final GradientDrawable shape = new GradientDrawable();
        // An OVAL shape with solid fill color and an optional stroke; the callers give either a
        // border or a fill, never both.
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(backgroundColor);
        shape.setStroke(borderWidth, borderColor);
        return shape;
    }
}
