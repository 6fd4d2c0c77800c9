package com.pspdfkit.internal.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.ui.ImmersiveModeManager;

/**
 * A utility class to query the status of UI elements around the content view of an Activity and do immersive mode management.
 */
public class ImmersiveModeUtils {

    /**
     * Query if the Activity UI is in fullscreen mode and hidden UI elements can be expected.
     * <p>
     * Note: the Activity should be the current Activity e.g. get if from {@link ViewUtils#getActivity(android.content.Context)}
     *
     * @param activity The Activity we should check.
     * @return true if some or all of the system UI elements are hidden.
     */
    public static boolean isSystemUiFullscreen(@NonNull Activity activity) {
        int systemUiVisibility = getSystemUiVisibility(activity);
        // True if either flag is set, so a window with only the navigation bar hidden also counts
        // as fullscreen.
        return (systemUiVisibility & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) != 0;
    }

    /**
     * Get the current Window insets of the Activity.
     * <p>
     * Note: Starting with {@link Build.VERSION_CODES#M} this method will return the insets of system elements that are covering the app, the system window insets of the root window insets.
     * For older Android versions this method can only return the global visible display frame which might not be the same as the visible part of the app and if the global display frame is cropped by some other window (like a floating keyboard) the result will be incorrect! To get the visible size of the views use {@link ViewUtils#getVisibleAreaTopLeftInView(View)} instead.
     *
     * @param activity The Activity we should return the insets from.
     * @return A non-{@code null} Rect describing the window insets of the current Activity.
     */
    @NonNull public static Rect getRootWindowInsets(@NonNull Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        Rect rect = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets != null) {
                rect = new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            }
        }

        // Reached before M, and also on M and later when the decor view is not yet attached and
        // has no root insets, so callers always get a non-null Rect.
        if (rect == null) {
            int decorViewWidth = decorView.getWidth();
            int decorViewHeight = decorView.getHeight();
            rect = new Rect();
            // The "decorView" is a FrameLayout this returns the global display frame
            // which can be intersected (by keyboard for example) and so we can get a wrong result.
            decorView.getWindowVisibleDisplayFrame(rect);
            // The visible frame is in screen coordinates, so left and top already equal the inset
            // on those sides, while right and bottom must be turned into distances from the decor
            // view edges. Example: a 1080x1920 decor view with a visible frame of (0, 63, 1080,
            // 1794) gives insets of (0, 63, 0, 126). The values are clamped at zero because a
            // frame wider than the view would give negative insets.
            rect.set(rect.left, rect.top, Math.max(0, decorViewWidth - rect.right), Math.max(0, decorViewHeight - rect.bottom));
        }
        return rect;
    }

    /**
     * Query if the status bar is currently visible in the Activity or not.
     * <p>
     * Note: the Activity should be the current Activity e.g. get if from {@link ViewUtils#getActivity(android.content.Context)}
     *
     * @param activity The Activity we should check.
     * @return true if the status bar is currently visible.
     */
    public static boolean isStatusBarVisible(@NonNull Activity activity) {
        int systemUiVisibility = getSystemUiVisibility(activity);
        // Only the fullscreen flag is read, so the status bar counts as visible even when the
        // window content is drawn under it.
        return (systemUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
    }

    /**
     * Return the status bar size on the current Activity, regardless of whether the status bar is hidden.
     * <p>
     * Note: Starting with {@link Build.VERSION_CODES#M} this method will return the "stable size" of the status bar, the "stable size" includes the area under the transparent UI element.
     * Use this value if you want to position other Views based on the position of the status bar (e.g. position title bars views or if you want to avoid overdrawing these system UI elements).
     * <p>
     * If you want to query the current size of a View in pixels use one of the versions in {@link ViewUtils} like {@link ViewUtils#getVisibleSize(View)}.
     *
     * @param activity The Activity we should return the status bar size from.
     * @return A non-negative number of pixels.
     */
    public static int getStatusBarStableHeight(@NonNull Activity activity) {
        // Stable insets exist only from M on and only once the decor view is attached; otherwise
        // this falls back to the current insets, which is zero when the status bar is hidden
        // there.
        Rect rect = getStableRootWindowInsets(activity);
        if (rect == null) {
            rect = getRootWindowInsets(activity);
        }
        // Clamped so that the result is never negative, as the contract promises.
        return Math.max(0, rect.top);
    }

    /**
     * Return the status bar size on the current Activity (or a zero size if the status bar is hidden).
     * <p>
     * Note: Starting with {@link Build.VERSION_CODES#M} this method will return the "stable size" of the status bar while it is visible.
     * Use this value if you want to position other Views based on the position of the status bar (e.g. position title bars views).
     * <p>
     * If you want to query the current size of a View in pixels use one of the versions in {@link ViewUtils} like {@link ViewUtils#getVisibleSize(View)}.
     *
     * @param activity The Activity we should return the status bar size from.
     * @return A non-negative number of pixels if the status bar is visible or zero if the status bar is hidden.
     */
    public static int getStatusBarHeight(@NonNull Activity activity) {
        return isStatusBarVisible(activity) ? getStatusBarStableHeight(activity) : 0;
    }

    /**
     * Return the navigation bar size on the current Activity when the navigation bar is not hidden (due to fullscreen mode).
     * <p>
     * Use this value if you want to position other Views based on the position of the navigation bar (e.g. position title bars views or if you want to avoid overdrawing these system UI elements).
     * <p>
     * If you want to query the current size of a View in pixels use one of the versions in {@link ViewUtils} like {@link ViewUtils#getVisibleSize(View)}.
     *
     * @param activity The Activity we should return the navigation bar size from.
     * @return A non-negative number of pixels if the navigation bar is visible (orientation or UI dependent result) or zero if the navigation bar is hidden.
     */
    public static int getNavigationBarSize(@NonNull Activity activity) {
        // Visibility is judged only from the decor view's system UI flags, so a bar hidden in some
        // other way still reports its full height here.
        return isNavigationBarVisible(activity) ? NavigationBarUtils.getNavigationBarHeight(activity)
                                                : 0;
    }

    /**
     * Query if the navigation bar is currently visible in the Activity or not.
     * <p>
     * Note: the Activity should be the current Activity e.g. get if from {@link ViewUtils#getActivity(android.content.Context)}
     *
     * @param activity The Activity we should check.
     * @return true if the navigation bar is currently visible.
     */
    public static boolean isNavigationBarVisible(@NonNull Activity activity) {
        int systemUiVisibility = getSystemUiVisibility(activity);
        return (systemUiVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
    }

    /**
     * Returns null when the context does not resolve to an Activity. Every helper below then does
     * nothing or returns null.
     */
    @Nullable public static ImmersiveModeManager getImmersiveModeManager(@NonNull Context context) {
        final Activity activity = ViewUtils.getActivity(context);
        if (activity != null) {
            return Modules.getActivityServices().getService(activity, ImmersiveModeManager.class);
        }
        return null;
    }

    /**
     * Keep the System UI visible until you unlock it with {@link ImmersiveModeUtils#unlockSystemUiVisible(Context, ImmersiveModeManager.SystemUiVisibleLock)}.
     * <p>
     * The fullscreen mode will never be entered while something tries to keep the system UI visible.
     * If the fullscreen mode is already activated it will not be exited, however new requests to enter fullscreen mode will be ignored as long as the lock is active.
     *
     * @param context Context from which we can obtain {@link ImmersiveModeManager}.
     * @param oldLock The existing System UI lock that should be removed or {@code null}.
     * @return A newly registered lock that can be used to unlock the system UI later.
     * This might be limited on small screens and will be {@code null} if the system UI visible lock can't be obtained.
     * @see ImmersiveModeManager#lockSystemUiVisible()
     */
    @UiThread
    @Nullable public static ImmersiveModeManager.SystemUiVisibleLock lockSystemUiVisible(@NonNull Context context, @Nullable ImmersiveModeManager.SystemUiVisibleLock oldLock) {
        final ImmersiveModeManager manager = getImmersiveModeManager(context);
        if (manager != null) {
            // The new lock is taken before the old one is released, so the count of active locks
            // never drops to zero in between and fullscreen mode cannot be entered during the
            // swap.
            final ImmersiveModeManager.SystemUiVisibleLock lock = manager.lockSystemUiVisible();
            if (oldLock != null) {
                manager.unlockSystemUiVisible(oldLock);
            }
            // When no manager can be found, the old lock is not released and null is returned, so
            // a caller that overwrites its stored lock with the result loses its reference to the
            // old lock.
            return lock;
        }
        return null;
    }

    /**
     * Unlock the system UI lock and allow the user fullscreen mode again.
     *
     * @param context Context from which we can obtain {@link ImmersiveModeManager}.
     * @param lock The lock we should remove.
     * @see ImmersiveModeManager#unlockSystemUiVisible(ImmersiveModeManager.SystemUiVisibleLock)
     */
    @UiThread
    public static void unlockSystemUiVisible(@NonNull Context context, @NonNull ImmersiveModeManager.SystemUiVisibleLock lock) {
        final ImmersiveModeManager manager = getImmersiveModeManager(context);
        // Unlocking is skipped silently when there is no manager, so the lock stays registered
        // with any manager that issued it.
        if (manager != null) {
            manager.unlockSystemUiVisible(lock);
        }
    }

    /**
     * Try to set the immersive mode if the requirements are met.
     *
     * @param context Context from which we can obtain {@link ImmersiveModeManager}.
     * @param force If set to {@code true} all checks will be ignored and the viewer will try to enter immersive mode no matter what.
     *              Use this option for example when the layout of the UI changes and the icons and amount of visible screen real
     *              estate can change.
     * @see ImmersiveModeManager#restoreImmersiveMode(boolean)
     */
    @UiThread
    public static void restoreImmersiveMode(@NonNull Context context, boolean force) {
        final ImmersiveModeManager manager = getImmersiveModeManager(context);
        if (manager != null) {
            manager.restoreImmersiveMode(force);
        }
    }

    /**
     * Returns null below M or when the root insets are not available yet, so callers must supply
     * their own fallback.
     */
    @Nullable private static Rect getStableRootWindowInsets(@NonNull Activity activity) {
        Rect rect = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final View decorView = activity.getWindow().getDecorView();
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets != null) {
                rect = new Rect(insets.getStableInsetLeft(), insets.getStableInsetTop(), insets.getStableInsetRight(), insets.getStableInsetBottom());
            }
        }
        return rect;
    }

    /**
     * These flags come from the deprecated system UI visibility API. Hiding bars by other means is
     * not reflected here.
     */
    private static int getSystemUiVisibility(@NonNull Activity activity) {
        return activity.getWindow().getDecorView().getSystemUiVisibility();
    }

}
