package com.pspdfkit.internal.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.pspdfkit.R;

/** Helper functions for figuring out and managing Androids navigation buttons at the bottom of screen, called the navigation bar. */
public final class NavigationBarUtils {

    /**
     * Whether or not the navigation bar is currently placed on the screen's bottom, or if it might be
     * attached to the side.
     * The current heuristic is that on tablets the navigation bar will always be on the bottom and not on the side,
     * whereas with smartphones, the navigation bar will be on the bottom in portrait mode and on the side in landscape mode.
     */
    public static boolean isNavigationBarOnBottom(final Context context) {
        // 600dp smallest width is used as the tablet threshold here and below.
        final float smallestScreenWidthDp = getSmallestWidthDp(context);
        return smallestScreenWidthDp >= 600 || !DeviceUtils.isLandscape(context);
    }

    /**
     * Gets the current size of the navigation bar.
     * On smartphones this can be either the width or height of the bar, depending on the current
     * orientation and type of device (tablet or not).
     */
    public static int getNavigationBarHeight(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final WindowInsets windowInset = activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInset != null) {
                boolean hasGesturalNavigation = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // A bottom mandatory gesture inset is taken as the sign of gesture navigation,
                    // where the bar stays at the bottom even in landscape.
                    hasGesturalNavigation = windowInset.getMandatorySystemGestureInsets().bottom > 0;
                }

                // The user might use gestural navigation on a smartphone in landscape mode, so we check that here:
                if (isNavigationBarOnBottom(activity) || hasGesturalNavigation) {
                    return windowInset.getStableInsetBottom();
                } else {
                    // In landscape on phones the bar sits on either side, so the larger side inset
                    // is its width.
                    return Math.max(windowInset.getStableInsetLeft(), windowInset.getStableInsetRight());
                }
            }
        }

        // Fallback for older platforms or before the view is attached, when root window insets are
        // null.
        String resourceToLookFor = "navigation_bar_height";
        if (DeviceUtils.isLandscape(activity)) {
            if (getSmallestWidthDp(activity) >= 600) {
                // Tablet
                resourceToLookFor = "navigation_bar_height_landscape";
            } else {
                // Smartphone
                resourceToLookFor = "navigation_bar_width";
            }
        }
        int systemNavigationBarHeight = getDimensionPixelSize(activity, resourceToLookFor);
        if (systemNavigationBarHeight == 0) {
            // Fall back to the library's default navigation bar height.
            return activity.getResources().getDimensionPixelSize(R.dimen.pspdf__navigation_bar_height);
        } else {
            return systemNavigationBarHeight;
        }
    }

    /** Get the smallest of the screen width and the screen height in dp. */
    static float getSmallestWidthDp(final Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            float widthDp = metrics.widthPixels / metrics.density;
            float heightDp = metrics.heightPixels / metrics.density;
            return Math.min(widthDp, heightDp);
        }
        // Without a window manager this reports 0, which callers treat as a phone-sized screen.
        return 0;
    }

    private static int getDimensionPixelSize(final Context context, String androidDimenResName) {
        final int resourceId = context.getResources().getIdentifier(androidDimenResName, "dimen", "android");
        // Looks up platform dimensions by name; a missing name gives 0, which triggers the library
        // fallback.
        return (resourceId != 0) ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
