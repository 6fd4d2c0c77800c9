/*
 * Shows or hides a view on subscription, either at once or by sliding it horizontally while fading
 * its alpha, and completes the emitter when done. subscribe first handles the two instant cases,
 * then picks a starting translation and alpha from the enter types and a target from the exit
 * types. It makes entering views visible before the animation and hides exiting views in the end
 * action. Completion is signalled only after the view has reached its final state.
 */
package com.pspdfkit.internal.ui.dialog.rx;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;

/**
 * {@link CompletableOnSubscribe} for animating a view transitioning into or out of view.
 */
public class TransitionViewOnSubscribe implements CompletableOnSubscribe {

    /**
     * The two NONE values complete at once. The other four animate translationX and alpha over
     * durationMs.
     */
    public enum TransitionType {
        ENTER_NONE, // Show the view without transition.
        EXIT_NONE, // Hide the view without transition.

        ENTER_FROM_RIGHT, // Transition view into view from right side of view parent.
        ENTER_FROM_LEFT, // Transition view into view from left side of view parent.
        EXIT_TO_LEFT, // Transition view out of view to left side of view parent.
        EXIT_TO_RIGHT, // Transition view out of view to right side of view parent.
    }

    /**
     * Shared by every transition started from this instance. It makes the motion slow down as it
     * nears the target.
     */
    @NonNull private final Interpolator interpolator = new DecelerateInterpolator();

    @NonNull private final View view;
    @NonNull private final TransitionType transitionType;

    private final long durationMs;
    /**
     * Horizontal offset in pixels. Left directions use its negative and right directions use it as
     * given.
     */
    private final float translationPx;

    public TransitionViewOnSubscribe(@NonNull final View view,
                                     @NonNull final TransitionType transitionType,
                                     final long durationMs,
                                     final float translationPx) {

        this.view = view;
        this.transitionType = transitionType;
        this.durationMs = durationMs;
        this.translationPx = translationPx;
    }

    @Override
    public void subscribe(CompletableEmitter completableEmitter) throws Exception {
        // The NONE cases skip animation and complete synchronously. ENTER_NONE also resets
        // translation and alpha, so a view left offset and transparent by an earlier exit
        // reappears in place.
        if (transitionType == TransitionType.ENTER_NONE) {
            view.setVisibility(View.VISIBLE);
            view.setTranslationX(0);
            view.setAlpha(1);

            completableEmitter.onComplete();
            return;
        } else if (transitionType == TransitionType.EXIT_NONE) {
            view.setVisibility(View.GONE);
            completableEmitter.onComplete();
            return;
        }

        final float startingTranslation;
        final float startingAlpha;
        // Enter types start off-position and transparent. Exit types fall to the default and start
        // from rest. For example, ENTER_FROM_LEFT with translationPx 100 starts at -100 with alpha
        // 0.
        switch (transitionType) {
            case ENTER_FROM_LEFT:
                startingTranslation = -translationPx;
                startingAlpha = 0;
                break;
            case ENTER_FROM_RIGHT:
                startingTranslation = translationPx;
                startingAlpha = 0;
                break;
            default:
                startingTranslation = 0;
                startingAlpha = 1;
        }

        // Applied immediately, so whatever position or alpha the view had is overwritten before
        // the animation starts.
        view.setTranslationX(startingTranslation);
        view.setAlpha(startingAlpha);

        final float targetTranslation;
        final float targetAlpha;
        // Mirrors the start switch: exits move to the offset and fade out, while enters default to
        // 0 and alpha 1. For example, EXIT_TO_RIGHT with 100 animates translation 0 to 100 and
        // alpha 1 to 0.
        switch (transitionType) {
            case EXIT_TO_LEFT:
                targetTranslation = -translationPx;
                targetAlpha = 0;
                break;
            case EXIT_TO_RIGHT:
                targetTranslation = translationPx;
                targetAlpha = 0;
                break;
            default:
                targetTranslation = 0;
                targetAlpha = 1;
        }

        final boolean enter = transitionType == TransitionType.ENTER_FROM_LEFT || transitionType == TransitionType.ENTER_FROM_RIGHT;

        // An entering view must be visible for its animation to be seen. An exiting view keeps its
        // current visibility until the end action runs.
        if (enter) {
            view.setVisibility(View.VISIBLE);
        }

        ViewCompat.animate(view)
            .translationX(targetTranslation)
            .alpha(targetAlpha)
            .setInterpolator(interpolator)
            .setDuration(durationMs)
            .withEndAction(() -> {
                // Only exits hide the view, and only once the animation ends, so it stays laid out
                // while it fades.
                if (!enter) {
                    view.setVisibility(View.GONE);
                }
                // Completing from the end action makes downstream work wait until the animation
                // finishes.
                completableEmitter.onComplete();
            });
    }
}
