package com.pspdfkit.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.core.JavaPlatformThreads;
import com.pspdfkit.internal.jni.PSPDFKitNative;
import com.pspdfkit.internal.utilities.ApplicationContextProvider;
import com.pspdfkit.internal.utilities.logging.CoreLogHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's start-up, run once at the first use of the viewer: the application context, metadata,
 * system fonts and the core's thread and log handlers. The license is not touched.
 */
public final class SdkInitializer {
    private static boolean initialized;

    private SdkInitializer() {
    }

    public static synchronized void ensureInitialized(@NonNull Context context) {
        if (initialized) return;
        initialized = true;
        Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ApplicationContextProvider.INSTANCE.setApplicationContext(applicationContext);
        Modules.initializeMetadata(applicationContext);
        List<String> fontPaths = new ArrayList<>();
        File[] fonts = new File("/system/fonts").listFiles();
        if (fonts != null) for (File font : fonts) fontPaths.add(font.getAbsolutePath());
        Modules.initializeSystemFontManager(fontPaths);
        PSPDFKitNative.setPlatformThreads(new JavaPlatformThreads());
        PSPDFKitNative.setPlatformLogger(new CoreLogHandler());
    }
}
