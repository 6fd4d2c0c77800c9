package com.pspdfkit.internal.views.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide-in and slide-out helpers; both move the view horizontally by one parent width over
 * ANIMATION_DURATION milliseconds.
 */
public class AnimationUtils {

    private static final long ANIMATION_DURATION = 300;

    /**
     * In case animate is true, this method shows the view with a slide animation from right to
     * left. Otherwise, it will just display the view.
     */
    public static void showView(final View view, final boolean animate) {
        if (!animate) {
            view.setVisibility(View.VISIBLE);
        } else {
            final Animation slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            slideInAnimation.setDuration(ANIMATION_DURATION);

            // The view is made visible before the animation starts, otherwise the slide-in would
            // run on an invisible view.
            view.setVisibility(View.VISIBLE);
            view.startAnimation(slideInAnimation);
        }
    }

    /**
     * In case animate is true, this method hides the view with a slide animation from left to
     * right. Otherwise, it will just hide the view.
     */
    public static void hideView(final View view, final boolean animate) {
        if (!animate) {
            view.setVisibility(View.GONE);
        } else {
            // Starts at the view's own place and ends one full parent width to the right, so it
            // leaves the parent's bounds.
            final Animation slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            slideOutAnimation.setDuration(ANIMATION_DURATION);
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    // Hiding waits for the end of the slide; setting GONE up front would hide the
                    // view before the animation is seen.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }
            });

            view.startAnimation(slideOutAnimation);
        }
    }
}
