/*
 * Animates the sheet's vertical translation: it slides in from below, slides out, and smooths
 * height changes so the whole sheet moves together. Each entry point first cancels the running
 * animation, so a new one starts from a known position. Show and hide finish by calling the
 * layout's onShow or onHide.
 */
package com.pspdfkit.internal.views.inspector.bottomsheet

import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

internal class BottomSheetAnimationCoordinator(private val parent: BottomSheetLayout<*>) {

    fun animateShow() {
        cancel()
        parent.animate()
            .setInterpolator(FastOutLinearInInterpolator())
            .duration = BOTTOM_SHEET_SHOW_HIDE_ANIMATION_DURATION_MS.toLong()
        parent.translationY = parent.height.toFloat()
        parent.animate().translationY(0f)
        ViewCompat.animate(parent).withEndAction { parent.onShow() }
    }

    fun animateHide() {
        cancel()
        parent.animate()
            .setInterpolator(FastOutSlowInInterpolator())
            .duration = BOTTOM_SHEET_SHOW_HIDE_ANIMATION_DURATION_MS.toLong()
        parent.animate().translationY(parent.height.toFloat())
        ViewCompat.animate(parent).withEndAction { parent.onHide() }
    }

    fun cancel() {
        parent.animate().cancel()
    }

    /**
     * The coordinator makes sure that the bottom sheet does not jump when its height changes.
     * The sheet is translated by the height difference and then animated to its new position,
     * so the bottom sheet moves as a whole.
     */
    fun animateLayoutHeightChange(originalHeight: Int, targetHeight: Int) {
        // When growing, the sheet is first pushed down by the added height and then rises to rest.
        // For example, going from 200 to 300 starts at 100. Equal heights do nothing.
        if (targetHeight > originalHeight) {
            cancel()
            parent.translationY = (targetHeight - originalHeight).toFloat()
            ViewCompat.animate(parent)
                .setInterpolator(DecelerateInterpolator())
                .translationY(0f)
        } else if (originalHeight > targetHeight) {
            cancel()
            // When shrinking, the sheet keeps its old height while it slides down by the
            // difference, for example 100 when going from 300 to 200. Only then is the smaller
            // height set and the translation cleared.
            parent.translationY = 0f
            ViewCompat.animate(parent)
                .setInterpolator(DecelerateInterpolator())
                .translationY((originalHeight - targetHeight).toFloat())
                .withEndAction {
                    parent.setMeasuredHeight(targetHeight)
                    parent.translationY = 0f
                }
        }
    }

    companion object {
        private const val BOTTOM_SHEET_SHOW_HIDE_ANIMATION_DURATION_MS = 150
    }
}
