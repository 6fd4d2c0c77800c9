package com.pspdfkit.internal.ui.dialog.rx;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;

/**
 * Completable that scales an {@link android.view.View} up or down depending on the parameters it was created with.
 * If you are scaling a view down you can optionally mark it as {@link android.view.View#INVISIBLE}.
 * <p>
 * By default scaled view is marked as {@link android.view.View#GONE}.
 */
public class ScaleViewOnSubscribe implements CompletableOnSubscribe {

    public enum ScaleType {
        SCALE_DOWN,
        SCALE_UP
    }

    @NonNull private final Interpolator scaleDownInterpolator = new DecelerateInterpolator();
    @NonNull private final Interpolator scaleUpInterpolator = new AccelerateInterpolator();

    @NonNull private final View view;
    @NonNull private final ScaleType scaleType;

    private final long durationMs;
    private final boolean invisible;

    public ScaleViewOnSubscribe(@NonNull final View view, @NonNull final ScaleType scaleType, final long durationMs) {
        this.view = view;
        this.scaleType = scaleType;
        this.durationMs = durationMs;
        this.invisible = false;
    }

    /**
     * Scales a View up or down depending on parameters.
     *
     * @param view View to scale up or down.
     * @param scaleType Type of scale animation.
     * @param durationMs Duration of scale animation
     * @param invisible If true when scaling down view will be set to {@link android.view.View#INVISIBLE}, otherwise {@link android.view.View#GONE}.
     */
    public ScaleViewOnSubscribe(@NonNull final View view, @NonNull final ScaleType scaleType, final long durationMs, final boolean invisible) {
        this.view = view;
        this.scaleType = scaleType;
        this.durationMs = durationMs;
        this.invisible = invisible;
    }

    @Override
    public void subscribe(@NonNull final CompletableEmitter emitter) {
        // The view is made visible before the early-return check, so a scale-up that is already at
        // full size still ends up shown.
        view.setVisibility(View.VISIBLE);

        // Scale-down always runs from 1 to 0 and scale-up from 0 to 1, whatever the view's current
        // scale is.
        final float startingScale = scaleType == ScaleType.SCALE_DOWN ? 1 : 0;
        final float targetScale = scaleType == ScaleType.SCALE_DOWN ? 0 : 1;

        // If already at target scale then we're done.
        if (view.getScaleX() == targetScale && view.getScaleY() == targetScale) {

            // Only scaling down hides the view; scaling up leaves it visible.
            if (scaleType == ScaleType.SCALE_DOWN) {
                view.setVisibility(invisible ? View.INVISIBLE : View.GONE);
            }

            emitter.onComplete();
            return;
        }

        // The scale is reset to the starting value so an interrupted earlier animation does not
        // change where this one begins.
        view.setScaleX(startingScale);
        view.setScaleY(startingScale);

        final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view)
            .scaleX(targetScale)
            .scaleY(targetScale)
            .setDuration(durationMs)
            .setInterpolator(scaleType == ScaleType.SCALE_DOWN ? scaleDownInterpolator : scaleUpInterpolator);

        // The emitter completes only through the end action, so the Completable finishes after the
        // animation does; disposing the subscription does not cancel the animation.
        animation.withEndAction(() -> {
            if (scaleType == ScaleType.SCALE_DOWN) {
                view.setVisibility(invisible ? View.INVISIBLE : View.GONE);
            }

            emitter.onComplete();
        });
    }
}
