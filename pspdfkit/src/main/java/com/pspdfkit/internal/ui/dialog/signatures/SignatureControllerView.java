/*
 * A compact three-color ink picker drawn as a stack of floating action buttons that share one
 * position. `init` reads three colors from the theme, falling back to black, red and blue. It
 * creates one button per color, records each color in a map, and leaves only the first button
 * opaque and on top. While the picker is collapsed, a click on a button fans the buttons out by
 * animating translation and alpha. While it is expanded, a click selects that button, reports its
 * color to the listener and collapses the stack so only the selection stays visible.
 */
package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.ViewUtils;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.subjects.CompletableSubject;

import java.util.HashMap;
import java.util.Map;

/**
 * UI component that lets the user pick one of 3 ink colors. By default these are black, red and
 * blue. The colors are read from the following style attributes:
 * <p><p>
 * <b>
 * <li>pspdf__signatureInkColorPrimary</li>
 * <li>pspdf__signatureInkColorSecondary</li>
 * <li>pspdf__signatureInkColorTertiary</li>
 * </b>
 */
public class SignatureControllerView extends ViewGroup implements View.OnClickListener {

    /**
     * Duration in milliseconds used by both the expand and the collapse animations.
     */
    static final int COLOR_PICKER_EXPAND_ANIMATION_MS = 300;

    private static final int[] ATTRS = R.styleable.pspdf__SignatureLayout;
    private static final int DEF_STYLE_ATTR = R.attr.pspdf__signatureLayoutStyle;
    private static final int DEF_STYLE_RES = R.style.PSPDFKit_SignatureLayout;

    private int colorCircleSizePx;
    private int paddingPx;
    private int colorCirclesSeparationPx;

    /**
     * Lets `onClick` report the clicked button's color and lets `setCurrentlySelectedColor` find a
     * button by its color.
     */
    private final Map<FloatingActionButton, Integer> buttonToColor = new HashMap<>(3);

    /**
     * Set by `expandColorButtons` and cleared by `collapseColorButtons`; it decides whether a
     * click selects a color or only expands the picker.
     */
    private boolean isColorPickerExpanded = false;

    /**
     * The button that stays opaque when the stack is collapsed; it starts as the first button.
     */
    FloatingActionButton currentlySelectedButton;

    private FloatingActionButton colorButton1;
    private FloatingActionButton colorButton2;
    private FloatingActionButton colorButton3;

    /**
     * Cleared in `onDetachedFromWindow`, so no color changes are reported after detaching.
     */
    @Nullable Listener listener;

    /** Listener for ink color changes. */
    public interface Listener {
        /** Called whenever the current color of the ink changes. */
        void onInkColorChange(@ColorInt final int color);
    }

    public SignatureControllerView(Context context) {
        super(context);
        init(context);
    }

    public SignatureControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SignatureControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        paddingPx = (int) getResources().getDimension(R.dimen.pspdf__signature_layout_padding);
        colorCirclesSeparationPx = (int) getResources()
                .getDimension(R.dimen.pspdf__signature_canvas_controller_picker_circles_padding);
        colorCircleSizePx = (int) getResources()
                .getDimension(R.dimen.pspdf__signature_canvas_controller_picker_circles_size);

        // No AttributeSet is passed, so the colors come only from the theme's
        // `pspdf__signatureLayoutStyle` or the `PSPDFKit_SignatureLayout` default style, never
        // from XML attributes set on this view.
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(null, ATTRS, DEF_STYLE_ATTR, DEF_STYLE_RES);
        @ColorInt int colorPrimary = a.getColor(R.styleable.pspdf__SignatureLayout_pspdf__signatureInkColorPrimary,
                0xff000000);
        @ColorInt int colorSecondary = a.getColor(R.styleable.pspdf__SignatureLayout_pspdf__signatureInkColorSecondary,
                0xffff0000);
        @ColorInt int colorTertiary = a.getColor(R.styleable.pspdf__SignatureLayout_pspdf__signatureInkColorTertiary,
                0xff0000ff);
        // The TypedArray is recycled only after all three colors have been read from it.
        a.recycle();

        colorButton1 = new FloatingActionButton(context);
        colorButton1.setBackgroundTintList(ColorStateList.valueOf(colorPrimary));
        colorButton1.setOnClickListener(this);
        buttonToColor.put(colorButton1, colorPrimary);
        addView(colorButton1);

        colorButton2 = new FloatingActionButton(context);
        colorButton2.setBackgroundTintList(ColorStateList.valueOf(colorSecondary));
        colorButton2.setOnClickListener(this);
        buttonToColor.put(colorButton2, colorSecondary);
        addView(colorButton2);

        colorButton3 = new FloatingActionButton(context);
        colorButton3.setBackgroundTintList(ColorStateList.valueOf(colorTertiary));
        colorButton3.setOnClickListener(this);
        buttonToColor.put(colorButton3, colorTertiary);
        addView(colorButton3);

        // Each button is measured once here to an exact square of `colorCircleSizePx`; `onMeasure`
        // never re-measures the children.
        final int buttonSize = MeasureSpec.makeMeasureSpec(colorCircleSizePx, MeasureSpec.EXACTLY);
        colorButton1.measure(buttonSize, buttonSize);
        colorButton2.measure(buttonSize, buttonSize);
        colorButton3.measure(buttonSize, buttonSize);

        currentlySelectedButton = colorButton1;
        currentlySelectedButton.bringToFront();

        // The other two buttons start fully transparent and become visible only when the picker
        // expands.
        colorButton2.setAlpha(0.0f);
        colorButton3.setAlpha(0.0f);
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width leaves room for every child side by side plus two gaps and padding on both sides.
        // For example, with 3 children, size 40, separation 8 and padding 16, this gives 120 + 16
        // + 32 = 168 wide and 40 + 32 = 72 high.
        final int w = colorCircleSizePx * getChildCount()
                + 2 * colorCirclesSeparationPx
                + 2 * paddingPx;
        final int h = colorCircleSizePx + 2 * paddingPx;
        // `resolveSizeAndState` lets the parent's measure spec clamp or override the desired size.
        final int wSize = resolveSizeAndState(w, widthMeasureSpec, 0);
        final int hSize = resolveSizeAndState(h, heightMeasureSpec, 0);
        setMeasuredDimension(wSize, hSize);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Just clear the listener as we need to make sure we don't leak activity instance.
        listener = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // All color buttons are laid out at the same position; expanding moves them apart via translation.
        // The y-position does not change.
        int x;
        final int y = paddingPx;
        if (ViewUtils.isLayoutDirectionRtl(getContext())) {
            // All buttons align to the right side, so the first one should be here.
            x = getMeasuredWidth() - paddingPx - colorCircleSizePx;
        } else {
            // All buttons align to the left side, so the first one should be left-most.
            x = paddingPx;
        }

        // Right and bottom edges of the shared square that all three buttons occupy.
        int xd = x + colorCircleSizePx;
        int yd = y + colorCircleSizePx;
        colorButton1.layout(x, y, xd, yd);
        colorButton2.layout(x, y, xd, yd);
        colorButton3.layout(x, y, xd, yd);
    }

    @Override
    public void onClick(View v) {
        if (v == colorButton1 || v == colorButton2 || v == colorButton3) {
            // While collapsed, the first click only expands the picker and reports no color.
            if (isColorPickerExpanded) {
                currentlySelectedButton = (FloatingActionButton) v;
                Integer color = buttonToColor.get(v);
                if (listener != null) {
                    // The boxed Integer from the map is unboxed here when passed to the listener.
                    listener.onInkColorChange(color);
                }
                collapseColorButtons();
            } else {
                expandColorButtons();
            }
        }
        // Bringing the clicked button to the front keeps it drawn above the others once they
        // collapse back onto the same position.
        v.bringToFront();
    }

    /**
     * Changes the currently selected ink color.
     *
     * @param color ink color to set.
     */
    public void setCurrentlySelectedColor(@ColorInt int color) {
        // The Integer is unboxed for the comparison, so matching is by color value. If nothing
        // matches, the selection is unchanged. If two buttons share a color, the one visited last
        // in HashMap order wins.
        for (Map.Entry<FloatingActionButton, Integer> pair : buttonToColor.entrySet()) {
            if (pair.getValue() == color) {
                // While collapsed, the stack is collapsed again so that only the newly matched
                // button stays visible.
                currentlySelectedButton = pair.getKey();
                currentlySelectedButton.bringToFront();
                // While the picker is expanded, only the selection and drawing order change, and
                // all buttons stay visible.
                if (!isColorPickerExpanded) {
                    collapseColorButtons();
                }
            }
        }
    }

    private void expandColorButtons() {
        isColorPickerExpanded = true;
        // Offsets step by one circle plus one gap; with size 40 and separation 8 the buttons move
        // to 0, 48 and 96. Merging and subscribing once starts all three animations together.
        expandButton(colorButton1, 0)
                .mergeWith(expandButton(colorButton2, colorCircleSizePx + colorCirclesSeparationPx))
                .mergeWith(expandButton(colorButton3, 2 * (colorCircleSizePx + colorCirclesSeparationPx)))
                .subscribe();
    }

    private void collapseColorButtons() {
        isColorPickerExpanded = false;
        // Every button slides back to translation 0, and only the selected one keeps alpha 1.
        collapseButton(colorButton1, colorButton1 == currentlySelectedButton)
                .mergeWith(collapseButton(colorButton2, colorButton2 == currentlySelectedButton))
                .mergeWith(collapseButton(colorButton3, colorButton3 == currentlySelectedButton))
                .subscribe();
    }

    /**
     * The animation starts only on subscription, and the returned Completable finishes when the
     * animation's end action completes the subject. In RTL the offset is negated so the buttons
     * fan out leftwards from the right edge.
     */
    private Completable expandButton(@NonNull FloatingActionButton button, int x) {
        final boolean isRtlLayout = ViewUtils.isLayoutDirectionRtl(getContext());
        CompletableSubject subject = CompletableSubject.create();
        return subject
                .doOnSubscribe((o) -> ViewCompat.animate(button)
                        .translationX(isRtlLayout ? -x : x)
                        .alpha(1.0f)
                        .setDuration(COLOR_PICKER_EXPAND_ANIMATION_MS)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .withEndAction(subject::onComplete));
    }

    /**
     * Works like `expandButton`, but targets translation 0 and an alpha of 1 or 0 depending on
     * `isVisible`.
     */
    private Completable collapseButton(@NonNull FloatingActionButton button, boolean isVisible) {
        CompletableSubject subject = CompletableSubject.create();
        return subject
                .doOnSubscribe((o) -> ViewCompat.animate(button)
                        .translationX(0.0f)
                        .alpha(isVisible ? 1.0f : 0.0f)
                        .setDuration(COLOR_PICKER_EXPAND_ANIMATION_MS)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .withEndAction(subject::onComplete));
    }
}
