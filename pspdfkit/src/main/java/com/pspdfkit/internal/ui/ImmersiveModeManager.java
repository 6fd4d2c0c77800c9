package com.pspdfkit.internal.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.DeviceUtils;
import com.pspdfkit.internal.utilities.ImmersiveModeUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * This class manages enabling and disabling of the immersive mode depending on if the UI is visible
 * or not.
 *
 * In short the immersive mode hides the UI when tapping once on the page.
 * The UI can be brought back with a second tap on the page.
 */
public class ImmersiveModeManager implements View.OnSystemUiVisibilityChangeListener {

    /** This listener is used to receive information if the UI is visible or not. */
    public interface ImmersiveModeListener {

        /**
         * Called when immersive mode has been enabled.
         * @see ImmersiveModeManager#onSystemUiVisibilityChange(int)
         */
        void onEnterImmersiveMode();

        /**
         * Called when immersive mode has been disabled.
         * @see ImmersiveModeManager#onSystemUiVisibilityChange(int)
         */
        void onLeaveImmersiveMode();

        /** Must return true if the user interface is visible. */
        boolean isUserInterfaceVisible();
    }

    /**
     * Whenever something requests keeping the UI visible it's the responsibility of the
     * requester to call {@link ImmersiveModeManager#lockSystemUiVisible()}
     * and {@link ImmersiveModeManager#unlockSystemUiVisible(SystemUiVisibleLock)} accordingly.
     */
    public static class SystemUiVisibleLock {
    }

    /**
     * Decides through isUserInterfaceVisible whether the system bars may be hidden.
     */
    @NonNull private final ImmersiveModeListener listener;
    @NonNull private final Activity activity;

    private boolean isImmersiveModeEnabled;

    @Nullable private View statusBarTintView;

    public ImmersiveModeManager(@NonNull Activity activity, @NonNull ImmersiveModeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Each outstanding lock keeps the system bars visible; the set is emptied whenever immersive
     * mode is entered or forced back.
     */
    private final Set<SystemUiVisibleLock> systemUiVisibleLocks = new HashSet<>();

    public boolean setImmersiveModeEnabled(boolean enabled) {
        // In multi-window mode (API 24 and up) immersive mode is always off, whatever was
        // requested; the return value tells the caller the effective state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
            activity.isInMultiWindowMode()) {
            this.isImmersiveModeEnabled = false;
        } else {
            this.isImmersiveModeEnabled = enabled;
        }

        if (isImmersiveModeEnabled) {
            int flags = 0;
            // Phones in landscape keep an opaque navigation bar; tablets and portrait get a
            // translucent one.
            if (DeviceUtils.isTablet(activity) || !DeviceUtils.isLandscape(activity)) {
                flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            }

            // Display cutouts are used only in portrait; in landscape content stays clear of the
            // cutout. The attributes are changed in place before addFlags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (!DeviceUtils.isLandscape(activity)) {
                    activity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                } else {
                    activity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                }
            }
            activity.getWindow().addFlags(flags);

            // Enabling shows the system bars first; hiding happens later through
            // enterImmersiveMode.
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);

        } else {
            int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

            // Disabling also clears FLAG_FULLSCREEN even though enabling never set it here, and
            // stops reacting to system UI changes.
            activity.getWindow().clearFlags(flags);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }

        return isImmersiveModeEnabled;
    }

    public boolean isImmersiveModeEnabled() {
        return isImmersiveModeEnabled;
    }

    public void setTranslucentNavigationBar(boolean isTranslucentNavigationBar) {
        // The navigation bar flag is only touched while immersive mode is on.
        if (!isImmersiveModeEnabled) {
            // Don't mess with the navigation bar settings if non-immersive mode was requested.
            return;
        }
        if (isTranslucentNavigationBar) {
            if (DeviceUtils.isTablet(activity) || !DeviceUtils.isLandscape(activity)) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /** Enter the immersive mode if it is enabled and the system UI is not locked visible.
     */
    public void enterImmersiveMode() {
        enterImmersiveMode(false);
    }

    public void enterImmersiveMode(boolean force) {
        // force skips the lock check; locks are cleared even if immersive mode turns out to be
        // disabled below.
        if (!force && isForceSystemUiVisible()) {
            // Do not enter fullscreen when the user interface is requested to stay visible.
            return;
        }
        // Entering immersive mode also clears the locks.
        systemUiVisibleLocks.clear();

        if (!isImmersiveModeEnabled) {
            // Nothing to do here.
            return;
        }

        // Hide the navigation and status bars.
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | // Enter fullscreen.
                View.SYSTEM_UI_FLAG_IMMERSIVE);

        if (statusBarTintView != null) {
            // Slides the tint view up by its own height, e.g. a 72 px view moves from 0 to -72
            // over 250 ms.
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(statusBarTintView, "translationY", 0, -statusBarTintView.getHeight());
            translationAnimator.setDuration(250);
            translationAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
            translationAnimator.start();
        }
    }

    /**
     * Leave the immersive mode.
     */
    public void leaveImmersiveMode() {
        if (!isImmersiveModeEnabled) {
            // Nothing to do here.
            return;
        }

        // Make the UI visible
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        if (statusBarTintView != null) {
            ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(statusBarTintView, "translationY", -statusBarTintView.getHeight(), 0);
            translationAnimator.setDuration(250);
            translationAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
            translationAnimator.start();
        }
    }

    /**
     * Notifies the manager that the window focus has changed.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus re-hides the bars if the UI is hidden and nothing holds a lock.
        if (hasFocus) {
            restoreImmersiveMode(false);
        }
    }

    /**
     * Creates a lock for making the UI visible once. It's required to unlock the UI again
     * with {@link #unlockSystemUiVisible(SystemUiVisibleLock)}.
     * Any components that need to make the UI visible can use this to schedule the UI to stay
     * visible until a certain task ends.
     *
     * @return a lock that must be unlocked when the operation is complete again.
     */
    @NonNull
    public SystemUiVisibleLock lockSystemUiVisible() {
        SystemUiVisibleLock lock = new SystemUiVisibleLock();
        systemUiVisibleLocks.add(lock);

        // The UI is shown only when it is currently hidden; an already visible UI is left as is.
        if (!listener.isUserInterfaceVisible()) {
            // Make sure the UI is shown immediately.
            leaveImmersiveMode();
        }
        return lock;
    }

    /**
     * Unlocks a lock created by {@link ImmersiveModeManager#lockSystemUiVisible()}.
     */
    public void unlockSystemUiVisible(@NonNull SystemUiVisibleLock lock) {
        // Removing an unknown or already removed lock has no effect.
        systemUiVisibleLocks.remove(lock);
        // Re-enter immersive mode if the user interface is hidden and no other locks remain.
        restoreImmersiveMode(false);
    }

    private boolean isForceSystemUiVisible() {
        return !systemUiVisibleLocks.isEmpty();
    }

    /**
     * Restores the immersive mode.
     */
    public void restoreImmersiveMode(boolean forceRestore) {
        // A forced restore drops all locks, and is then passed on so enterImmersiveMode skips the
        // lock check.
        if (forceRestore) {
            systemUiVisibleLocks.clear();
        }
        // The system bars follow the app UI: they are never hidden while the app's own UI is
        // visible.
        if (listener.isUserInterfaceVisible()) {
            // Don't hide the system UI while the user interface is visible.
            return;
        }

        enterImmersiveMode(forceRestore);
    }

    private void setSystemUiVisibility(int visibility) {
        int decorFlags = 0;

        // Always lay out the content behind the system bars.
        decorFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        activity.getWindow().getDecorView().setSystemUiVisibility(visibility | decorFlags);
    }

    /**
     * Checks whether the system UI is in fullscreen mode.
     */
    public boolean isSystemUiFullscreen() {
        return ImmersiveModeUtils.isSystemUiFullscreen(activity);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Detect when the navigation bar gets hidden.
        boolean isFullScreen = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;

        if (isFullScreen) {
            listener.onEnterImmersiveMode();
        } else {
            listener.onLeaveImmersiveMode();
        }
    }
}
