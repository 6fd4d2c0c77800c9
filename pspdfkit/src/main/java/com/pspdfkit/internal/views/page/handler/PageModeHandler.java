package com.pspdfkit.internal.views.page.handler;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.views.page.SpecialModeView;

/**
 * Callbacks for one page while a special mode is active: entering and leaving the mode, touches,
 * transformation changes and drawing.
 */
public interface PageModeHandler {

    /**
     * Called before any other callback. Implementations take their page state from the view's
     * parent here.
     */
    void onEnterMode(@NonNull SpecialModeView specialModeView);

    /**
     * Handle an incoming touch event.
     *
     * @param event The gesture event to handle.
     * @return true if a gesture was handled.
     */
    boolean onTouchEvent(@NonNull MotionEvent event);

    /**
     * Called whenever the transformation matrix of the current page has changed.
     *
     * @param drawableToViewTransformation The new transformation matrix.
     */
    void onPageViewUpdated(@NonNull Matrix drawableToViewTransformation);

    /**
     * Allows custom drawing by the mode.
     *
     * @param canvas The canvas used for drawing.
     */
    void onDraw(Canvas canvas);

    /** Called when the mode is changed to another one (possibly the same one). */
    boolean onChangeMode();

    /** Called when the mode is exited. */
    boolean onExitMode();

    /**
     * Called when the page view is recycled, so the handler can release its mode.
     */
    boolean onRecycleMode();

    /**
     * @return Returns the page mode handler type.
     */
    @NonNull
    PageModeHandlerType getPageModeHandlerType();
}
