package com.pspdfkit.internal.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.app.ActivityManagerCompat;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.jni.PSPDFKitNative;
import com.pspdfkit.utils.PdfLog;

public class DeviceUtils {

    // The smallestWidth of a device has to be at least TABLET_MIN_SMALLER_DIMENSION_SIZE_DP
    // to be considered as a tablet.
    private static final int TABLET_MIN_SMALLER_DIMENSION_SIZE_DP = 540;

    // Heap size below which the device is treated as a low memory device.
    private static final int MIN_HEAP_SIZE_MB = 96;

    // Pattern for matching ARC device name.
    private static final String ARC_DEVICE_PATTERN = ".+_cheets";

    /**
     * Pixel-count caps for the low-res render bitmap, compared against width * height, so each is
     * a side length squared; 1024 * 1024 = 1048576 pixels.
     */
    private static final int LOW_RES_RENDER_VERY_LOW = 512 * 512;
    private static final int LOW_RES_RENDER_LOW = 1024 * 1024;
    private static final int LOW_RES_RENDER_MEDIUM = 1536 * 1536;
    private static final int LOW_RES_RENDER_HIGH = 2048 * 2048;

    /**
     * Byte thresholds for total device RAM. The trailing L makes the product long; 2 * 1024 * 1024
     * * 1024 would overflow int.
     */
    private static final long DEVICE_MEMORY_2GB = 2 * 1024 * 1024 * 1024L;
    private static final long DEVICE_MEMORY_1GB = 1024 * 1024 * 1024L;
    private static final long DEVICE_MEMORY_768MB = 768 * 1024 * 1024L;

    // Create some padding around the dialog when checking for the available screen real estate.
    private static final float SCREEN_SIZE_PADDING_FOR_DIALOG = 1.05f;

    /**
     * Lazily computed once per process and then returned unchanged, even if the display or
     * configuration changes later.
     */
    private static Integer optimalLowResRenderPixelCount = null;
    /**
     * Cached result of supportsAnnotationOverlayMode; null means not yet computed.
     * Package-visible, so it can be preset or reset from the same package.
     */
    static Boolean supportsAnnotationsOverlayMode = null;

    /**
     * @return True if the device is running in landscape mode.
     */
    public static boolean isLandscape(@NonNull final Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * @return True if the device is a tablet.
     */
    public static boolean isTablet(@NonNull final Context context) {
        return isDeviceSmallestWidthBiggerOrEqual(context, TABLET_MIN_SMALLER_DIMENSION_SIZE_DP);
    }

    /**
     * Checks if the double page mode should be used on this device.
     *
     * @param context Context to use for checking criteria.
     * @return True if the double page mode should be used, false otherwise.
     */
    public static boolean shouldUseDoublePageMode(@NonNull final Context context, @Nullable PdfDocument document, @NonNull PdfConfiguration configuration) {
        // Double page mode is only possible with per-page scrolling; every other scroll mode
        // returns false.
        if (configuration.getScrollMode() == PageScrollMode.PER_PAGE) {
            // If only a single page exists, we should use single page mode.
            final boolean documentIsNotSinglePaged = document == null || document.getPageCount() > 1;
            // Check for the state of the layout mode configuration. Show either double page or single page mode
            // based on the layout mode configuration. If layout is the default 'auto',
            // check if the device has room for double page mode.
            final boolean isDoublePageModeForced = configuration.getLayoutMode() == PageLayoutMode.DOUBLE;
            // AUTO picks double pages only on a tablet in landscape. DOUBLE forces it regardless
            // of device, and a null document counts as multi-page.
            final boolean isDoublePageModeSelectedByAutoLayout = DeviceUtils.hasRoomForDoublePageMode(
                context) &&
                    configuration.getLayoutMode() == PageLayoutMode.AUTO;
            return documentIsNotSinglePaged && (isDoublePageModeForced || isDoublePageModeSelectedByAutoLayout);
        }
        return false;
    }

    /**
     * @param context Context for obtaining resources.
     * @param valueDp The value to check for.
     * @return True if the device has the smallest width bigger or equal to valueDp.
     */
    public static boolean isDeviceSmallestWidthBiggerOrEqual(
        @NonNull final Context context,
        int valueDp
    ) {
        // Smallest width is measured from the current default display metrics in dp, truncated to
        // int. For example, 1080x1920 px at density 2.0 gives min(540, 960) = 540 dp.
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        final int widthDp = (int) (metrics.widthPixels / metrics.density);
        final int heightDp = (int) (metrics.heightPixels / metrics.density);
        final int sw = Math.min(widthDp, heightDp);

        return sw >= valueDp;
    }

    public static boolean isLowMemoryDevice(@NonNull Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system low-RAM flag wins outright; the heap check below only runs when it is not
        // set.
        if (ActivityManagerCompat.isLowRamDevice(activityManager)) {
            return true;
        }

        // Converts the VM heap limit from bytes to whole MB, rounding down, so a 95.9 MB heap
        // counts as 95 and falls under the 96 MB floor.
        long heapSizeMB = getMaximumHeapSize() / (1024 * 1024);
        if (heapSizeMB < MIN_HEAP_SIZE_MB) {
            // Warn when running on an emulator with a small heap.
            if (Build.FINGERPRINT.startsWith("generic")) {
                PdfLog.e("PSPDFKit", "================ WARNING - Heap size in your emulator is set unrealistically low and might cause OOM issues which will not appear on actual devices. ================");
            }
            return true;
        }

        return false;
    }

    public static boolean hasRequestedLargeHeap(@NonNull Context context) {
        // Bit 20 of ApplicationInfo.flags is the largeHeap flag, matching
        // ApplicationInfo.FLAG_LARGE_HEAP.
        final int FLAG_LARGE_HEAP = 1 << 20;
        return (context.getApplicationInfo().flags & FLAG_LARGE_HEAP) != 0;
    }

    public static String[] getSupportedABIs() {
        return Build.SUPPORTED_ABIS;
    }

    public static long getMaximumHeapSize() {
        return Runtime.getRuntime().maxMemory();
    }

    public static boolean isDevelopmentBuild(@NonNull Context context) {
        // Bit 1 of ApplicationInfo.flags is the debuggable flag, matching
        // ApplicationInfo.FLAG_DEBUGGABLE.
        final int FLAG_DEBUGGABLE = 1 << 1;
        return (context.getApplicationInfo().flags & FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isInArc() {
        // Build.DEVICE is checked for null before matching. The pattern must match the whole
        // string, so the name has to end in "_cheets" with at least one character before it.
        return Build.DEVICE != null && Build.DEVICE.matches(ARC_DEVICE_PATTERN);
    }

    public static boolean hasPackageName(@NonNull PackageManager packageManager, @NonNull String packageName) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // An installed but disabled package counts as absent.
            return packageInfo != null && packageInfo.applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Calculates the optimal pixel count we should clamp low-res renderings to for avoiding OOMs. */
    public static int getOptimalLowResRenderPixelCount(@NonNull final Context applicationContext) {
        // Only the first call does the work. Later calls ignore their context argument and return
        // the cached value.
        if (optimalLowResRenderPixelCount != null) {
            return optimalLowResRenderPixelCount;
        }

        final long deviceMemory = DeviceUtils.getDeviceMemory(applicationContext);
        final boolean extraLargeScreen = (applicationContext.getResources()
                                                         .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
            Configuration.SCREENLAYOUT_SIZE_XLARGE;

        // The result is stored before it is returned, so later calls reuse it. This method has no
        // locking, so concurrent first calls may each compute it.
        optimalLowResRenderPixelCount = DeviceUtils.getOptimalLowResBasedOnMemory(
            applicationContext.getResources().getDisplayMetrics(),
            deviceMemory,
            extraLargeScreen
        );

        return optimalLowResRenderPixelCount;
    }

    /**
     * Calculates the optimal value for maximum pixel size for the low-res. The goal is to render
     * to a bitmap large enough to provide good scrolling experience when we do animations.
     *
     * @param displayMetrics The display metrics for the screen.
     * @param deviceMemory How much memory this device has in bytes.
     * @param extraLargeScreen Whether if the screen is extra large.
     *
     * @return The optimal size for the low-res rendering.
     */
    private static int getOptimalLowResBasedOnMemory(@NonNull DisplayMetrics displayMetrics, final long deviceMemory, final boolean extraLargeScreen) {
        // Checked first, so a single-core device gets the smallest cap whatever its RAM. An
        // unknown memory value of -1 also lands here.
        if (deviceMemory <= DEVICE_MEMORY_768MB || PSPDFKitNative.getNumberOfCPUCores() <= 1) {
            // With at most 768MB of total device memory or a single CPU core we only render
            // into a very low-res bitmap to avoid running out of memory.
            return LOW_RES_RENDER_VERY_LOW;
        } else if (deviceMemory <= DEVICE_MEMORY_1GB) {
            // On 1GB devices, we render to 1024*1024 which is ~4mb (ARGB_8888) bytes.
            return Math.min(displayMetrics.widthPixels * displayMetrics.heightPixels, LOW_RES_RENDER_LOW);
        } else if (deviceMemory <= DEVICE_MEMORY_2GB) {
            // On 2GB renders to 1536*1536 which is ~9mb (ARGB_8888) bytes.
            return Math.min(displayMetrics.widthPixels * displayMetrics.heightPixels, LOW_RES_RENDER_MEDIUM);
        } else {
            // If the current device has more than 2GB and an extra large screen render
            // into a bitmap the size of 2048*2048 which is ~16mb (ARGB_8888) bytes.
            if (extraLargeScreen) {
                // Only extra-large screens over 2GB are capped at 2048*2048. Other screens over
                // 2GB get full screen area without a cap.
                return Math.min(displayMetrics.widthPixels * displayMetrics.heightPixels, LOW_RES_RENDER_HIGH);
            }
            // In all other cases, we can just render to a bitmap big enough to fill the screen.
            return displayMetrics.widthPixels * displayMetrics.heightPixels;
        }
    }

    /** Checks whether the device is a tablet in landscape orientation. */
    private static boolean hasRoomForDoublePageMode(
        @NonNull final Context context
    ) {
        return isLandscape(context) && isTablet(context);
    }

    /** Decides whether if annotation overlay is supported on this device based on device's memory. */
    public static boolean supportsAnnotationOverlayMode(@NonNull final Context applicationContext) {
        if (supportsAnnotationsOverlayMode != null) {
            return supportsAnnotationsOverlayMode;
        }

        // Annotation overlay is only enabled on devices with at least 2GB of memory.
        final long deviceMemory = getDeviceMemory(applicationContext);
        // A device memory of -1, meaning it could not be read, always yields false here and is
        // cached as such.
        supportsAnnotationsOverlayMode = deviceMemory >= DEVICE_MEMORY_2GB;
        return supportsAnnotationsOverlayMode;
    }

    /** @return The amount of RAM this device has or if it can't be determined then {@code -1}. */
    private static long getDeviceMemory(@NonNull final Context applicationContext) {
        final ActivityManager am = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            final ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            // totalMem is in bytes, matching the DEVICE_MEMORY_* thresholds.
            return memInfo.totalMem;
        }
        return -1;
    }

    @SuppressWarnings("SpellCheckingInspection")
    private static final String[] WEB_VIEW_PACKAGES = new String[]{
        "com.android.chrome",
        "com.google.android.webview",
        "com.android.webview"
    };

    /**
     * Checks if {@link WebView} is available on this device.
     *
     * @param context Context to use to check if {@link WebView} is available.
     */
    @UiThread
    public static boolean isWebViewSupported(@NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        // A known WebView provider package is accepted without building a WebView.
        for (String webViewPackage : WEB_VIEW_PACKAGES) {
            if (DeviceUtils.hasPackageName(packageManager, webViewPackage)) {
                return true;
            }
        }
        try {
            // Fallback: try to build a WebView for real. Any Throwable, including errors raised
            // while the provider loads, is treated as "not supported".
            final WebView webView = createWebView(context);
            webView.destroy();
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }

    @UiThread
    @NonNull
    public static WebView createWebView(@NonNull final Context context) {
        // Built on a context with an empty Configuration, not the caller's own configuration.
        // StrictMode violations raised during construction are suppressed.
        return StrictModeUtils.ignoreStrictModeViolations(() -> new WebView(context.createConfigurationContext(
            new Configuration())));
    }

    /**
     * Checks if device has enough room to display a dialog of a given size. The dialog
     * size is read from the resources.
     *
     * @param resources Resources of the related context.
     * @param dialogWidthRes Width of the dialog.
     * @param dialogHeightRes Height of the dialog.
     * @return True if there is enough room for the dialog on the screen, false otherwise.
     */
    public static boolean hasSpaceForDialog(@NonNull Resources resources, @DimenRes int dialogWidthRes, @DimenRes int dialogHeightRes) {
        final int dialogWidth = (int) resources.getDimension(dialogWidthRes);
        final int dialogHeight = (int) resources.getDimension(dialogHeightRes);
        final int displayWidth = resources.getDisplayMetrics().widthPixels;
        final int displayHeight = resources.getDisplayMetrics().heightPixels;

        // Both dialog sides must fit, with 5% headroom, in both display sides, so the answer holds
        // after rotation. For example, a 600x400 px dialog needs display width and height above
        // 630 px.
        return displayHeight > dialogHeight * SCREEN_SIZE_PADDING_FOR_DIALOG && displayHeight > dialogWidth * SCREEN_SIZE_PADDING_FOR_DIALOG && displayWidth > dialogWidth * SCREEN_SIZE_PADDING_FOR_DIALOG && displayWidth > dialogHeight * SCREEN_SIZE_PADDING_FOR_DIALOG;
    }
}
