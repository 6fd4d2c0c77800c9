/*
 * Shows a page-loading overlay holding either an indeterminate spinner or a determinate bar driven
 * by a 0–1 fraction. The constructor inflates the layout, hides everything when no spinner
 * drawable is given, and sets the background from the transformed color. The bar is inflated
 * lazily on the first progress call and swapped in for the spinner by the show/hide bar methods.
 * show and hide share one pending runnable, so a later call cancels an earlier delayed show.
 */
package com.pspdfkit.internal.views.page;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.ViewCompat;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.utilities.DrawingUtils;

public class LoadingView extends LinearLayout {
    /**
     * Fractions are stored as integer steps of this size, so 0.375 becomes 375.
     */
    private static final int PROGRESS_BAR_MAX = 1000;

    @NonNull
    private final ProgressBar throbber;
    @Nullable
    private ProgressBar progressBar;

    @Nullable
    private Runnable changeVisibilityRunnable;

    public LoadingView(@NonNull Context context, @Nullable @DrawableRes Integer pageLoadingProgress, int backgroundColor,
                       boolean invertColors, boolean grayscale) {
        super(context);
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        final View root = inflate(getContext(), R.layout.pspdf__loading_view, this);
        throbber = root.findViewById(R.id.pspdf__loading_progress_bar);
        // A null drawable hides both the spinner and the whole view; a drawable equal to the
        // default keeps the layout's own spinner.
        if (pageLoadingProgress == null) {
            throbber.setVisibility(View.GONE);
            setVisibility(View.GONE);
        } else if (!pageLoadingProgress.equals(PdfConfiguration.DEFAULT_LOADING_PROGRESS_DRAWABLE)) {
            throbber.setIndeterminateDrawable(AppCompatResources.getDrawable(getContext(), pageLoadingProgress));
        }

        final Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(DrawingUtils.transformColor(backgroundColor, grayscale, invertColors));
        setBackgroundColor(backgroundPaint.getColor());
    }

    @NonNull
    public ProgressBar getThrobber() {
        return throbber;
    }

    public boolean hasThrobber() {
        return throbber.getVisibility() != View.GONE;
    }

    @Nullable
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    private void configureProgressBar() {
        if (progressBar == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Passing false for attachToRoot returns the bar itself, which is then added
            // explicitly after the spinner.
            progressBar = (ProgressBar) layoutInflater.inflate(R.layout.pspdf__loading_view_progress, this, false);
            addView(progressBar);
        }
    }

    public double getLoadingProgress() {
        configureProgressBar();
        // Divides the stored step count back out, so progress 250 reads as 0.25.
        return progressBar != null ? ((double) progressBar.getProgress() / PROGRESS_BAR_MAX) : 1d;
    }

    public void setLoadingProgress(double loadingProgress) {
        configureProgressBar();

        if (progressBar != null) {
            progressBar.setMax(PROGRESS_BAR_MAX);
            // The cast truncates, so 0.9999 becomes 999 rather than 1000.
            progressBar.setProgress((int) (PROGRESS_BAR_MAX * loadingProgress));
        }
    }

    public void showLoadingProgressBar() {
        configureProgressBar();

        if (progressBar != null) {
            // The spinner shrinks to nothing while the bar grows horizontally with an overshoot,
            // and the view is shown even if the constructor hid it.
            ViewCompat.animate(throbber).scaleX(0)
                    .scaleY(0).setInterpolator(new AccelerateDecelerateInterpolator());
            progressBar.setVisibility(View.VISIBLE);
            ViewCompat.animate(progressBar).scaleX(1).setInterpolator(new OvershootInterpolator());
            setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingProgressBar() {
        if (progressBar != null) {
            // The spinner scale is restored at once because showing the bar may have shrunk it,
            // and the bar goes back to scale 0 so the next show animates from zero again.
            throbber.setScaleX(1);
            throbber.setScaleY(1);
            progressBar.setScaleX(0);
            progressBar.setVisibility(View.GONE);
            if (!hasThrobber()) {
                setVisibility(View.GONE);
            }
        }
    }

    public void show() {
        show(0);
    }

    public void show(int delay) {
        // Cancels any pending delayed show, so an older request cannot fire after this one.
        removeCallbacks(changeVisibilityRunnable);

        changeVisibilityRunnable = () -> setVisibility(View.VISIBLE);

        // A zero delay makes the view visible synchronously; any other value is posted with that
        // delay in milliseconds.
        if (delay == 0) {
            changeVisibilityRunnable.run();
        } else {
            postDelayed(changeVisibilityRunnable, delay);
        }
    }

    public void hide() {
        // Without this cancel, a delayed show posted earlier would reopen the view after it was
        // hidden.
        removeCallbacks(changeVisibilityRunnable);
        setVisibility(GONE);
    }
}
