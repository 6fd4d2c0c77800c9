/*
 * Holds process-wide shared services in static fields. Each one is built the first time its getter
 * runs and then reused. Every accessor is synchronized on the class, so building and replacing an
 * instance happen under one lock, and a getter never returns null. The setters and
 * initializeSystemFontManager swap in a replacement, which the next getter then returns. release()
 * empties and drops a subset of these objects so that later getters build fresh defaults, and
 * releaseFeatures drops only Features. A separate boolean records whether a PDF fragment was saved
 * on a configuration change.
 */
package com.pspdfkit.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.policy.ApplicationPolicy;
import com.pspdfkit.configuration.policy.DefaultApplicationPolicy;
import com.pspdfkit.internal.analytics.AnalyticsDispatcher;
import com.pspdfkit.internal.annotations.NativeAnnotationCache;
import com.pspdfkit.internal.annotations.clipboard.AnnotationClipboard;
import com.pspdfkit.internal.annotations.shapedetector.ShapeDetector;
import com.pspdfkit.internal.bitmaps.BitmapPool;
import com.pspdfkit.internal.bitmaps.PageBitmapCache;
import com.pspdfkit.internal.jni.NativePageCache;
import com.pspdfkit.internal.performanceMonitoring.PerformanceMonitoringDispatcher;
import com.pspdfkit.internal.ui.ActivityServices;
import com.pspdfkit.internal.ui.fonts.SystemFontManager;
import com.pspdfkit.internal.utilities.AndroidIntentCreator;
import com.pspdfkit.internal.utilities.AndroidThreading;
import com.pspdfkit.internal.utilities.ApplicationContextProvider;
import com.pspdfkit.internal.utilities.Features;
import com.pspdfkit.internal.utilities.IntentCreator;
import com.pspdfkit.internal.utilities.MetaData;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.RandomUuidGenerator;
import com.pspdfkit.internal.utilities.ScopedReadWriteLockStore;
import com.pspdfkit.internal.utilities.Threading;
import com.pspdfkit.internal.utilities.UuidGenerator;
import com.pspdfkit.internal.views.utils.RenderingPolicy;
import com.pspdfkit.signatures.SignatureBitmapStorage;

import java.util.Collections;
import java.util.List;

/**
 * This class provides lazy initializers for common fields that are used throughout the library.
 * You can think of this as a lightweight Dependency Injection method for global singletons.
 */
public class Modules {

    /**
     * Passed to NativeAnnotationCache.createInstance when getNativeAnnotationCache first builds
     * the cache. Changing it affects only caches built after that, not one already built or set.
     */
    private static final int NATIVE_ANNOTATION_CACHE_SIZE = 20000;

    /**
     * Fields without private are visible to the whole com.pspdfkit.internal package. The private
     * ones are reached only through the synchronized accessors below.
     */
    @Nullable static PageBitmapCache pageBitmapCache;
    @Nullable static IntentCreator intentCreator;
    @Nullable static Threading threading;
    @Nullable static Features features;
    @Nullable static MetaData metaData;
    @Nullable private static BitmapPool bitmapPool;
    @Nullable private static AnalyticsDispatcher analyticsDispatcher;
    @Nullable private static PerformanceMonitoringDispatcher performanceMonitoringDispatcher;
    @Nullable private static ActivityServices activityServices;
    @Nullable private static ApplicationPolicy applicationPolicy;
    @Nullable static RenderingPolicy renderingPolicy;
    @Nullable private static SystemFontManager systemFontManager;
    @Nullable static UuidGenerator uuidGenerator;
    @Nullable private static NativeAnnotationCache nativeAnnotationCache;
    @Nullable private static AnnotationClipboard annotationClipboard;
    @Nullable private static ScopedReadWriteLockStore documentSourceLockStore;
    @Nullable private static ShapeDetector shapeDetector;
    @Nullable private static SignatureBitmapStorage signatureBitmapStorage;

    /**
     * A plain flag rather than a lazily built service. It starts false, and release() sets it back
     * to false.
     */
    private static boolean fragmentSavedOnConfigChange = false;

    @NonNull
    public static synchronized SignatureBitmapStorage getSignatureBitmapStorage() {
        // Check-then-create is correct only because the method holds the class lock, so two
        // threads cannot both see null and build two instances. The same holds for every getter
        // here.
        if (signatureBitmapStorage == null) {
            signatureBitmapStorage = new SignatureBitmapStorage();
        }
        return signatureBitmapStorage;
    }

    @NonNull
    public static synchronized PageBitmapCache getBitmapCache() {
        if (pageBitmapCache == null) {
            // The argument is 15 * 1024 * 1024 = 15728640. The native cache is created together
            // with its wrapper, and release() clears and drops the wrapper so a later call builds
            // both again.
            pageBitmapCache = new PageBitmapCache(NativePageCache.create(15 * 1024 * 1024));
        }
        return pageBitmapCache;
    }

    /**
     * There is no null check: passing null makes the next getBitmapCache build the default cache
     * again. The cache being replaced is not cleared here.
     */
    public static synchronized void setBitmapCache(PageBitmapCache bitmapCache) {
        pageBitmapCache = bitmapCache;
    }

    public static synchronized void setThreading(@NonNull Threading threading) {
        Modules.threading = threading;
    }

    @NonNull
    public static synchronized ApplicationPolicy getApplicationPolicy() {
        if (applicationPolicy == null) {
            applicationPolicy = new DefaultApplicationPolicy();
        }
        return applicationPolicy;
    }

    /**
     * Null is rejected through Preconditions before storing. The field is therefore null only when
     * never set or after release(), and in that case getApplicationPolicy builds a
     * DefaultApplicationPolicy.
     */
    public static synchronized void setApplicationPolicy(@NonNull ApplicationPolicy applicationPolicy) {
        Preconditions.requireArgumentNotNull(applicationPolicy, "applicationPolicy");
        Modules.applicationPolicy = applicationPolicy;
    }

    @NonNull
    public static synchronized RenderingPolicy getRenderingPolicy() {
        if (renderingPolicy == null) {
            renderingPolicy = new RenderingPolicy();
        }
        return renderingPolicy;
    }

    /**
     * Until initializeSystemFontManager runs, callers get a manager built from an empty path list.
     * It stays cached until initialization or release().
     */
    @NonNull
    public static synchronized SystemFontManager getSystemFontManager() {
        if (systemFontManager == null) {
            systemFontManager = new SystemFontManager(Collections.emptyList());
        }
        return systemFontManager;
    }

    /**
     * Always builds a new manager and replaces the cached one, even if getSystemFontManager
     * already handed one out. Code holding the old reference keeps using it.
     */
    public static synchronized void initializeSystemFontManager(@NonNull List<String> allFontPaths) {
        systemFontManager = new SystemFontManager(allFontPaths);
    }

    /**
     * Goes through getMetaData, so the MetaData is created here if needed. Calling that
     * synchronized getter while already holding the class lock works because Java monitors are
     * reentrant.
     */
    public static synchronized void initializeMetadata(@NonNull Context context) {
        getMetaData().initializeForceLegacySignaturesFlag(context);
    }

    @NonNull
    public static synchronized Threading getThreading() {
        if (threading == null) {
            threading = new AndroidThreading();
        }
        return threading;
    }

    @NonNull
    public static synchronized IntentCreator getIntentCreator() {
        if (intentCreator == null) {
            // The application context is read from ApplicationContextProvider only on this first
            // creation, so it must be available by then. Later calls reuse the instance.
            intentCreator = new AndroidIntentCreator(ApplicationContextProvider.INSTANCE.getApplicationContext());
        }
        return intentCreator;
    }

    @NonNull
    public static synchronized ScopedReadWriteLockStore getDocumentLockStore() {
        if (documentSourceLockStore == null) {
            documentSourceLockStore = new ScopedReadWriteLockStore();
        }
        return documentSourceLockStore;
    }

    @NonNull
    public static synchronized Features getFeatures() {
        if (features == null) {
            features = new Features();
        }
        return features;
    }

    @NonNull
    public static synchronized MetaData getMetaData() {
        if (metaData == null) {
            metaData = new MetaData();
        }
        return metaData;
    }

    @NonNull
    public static synchronized BitmapPool getBitmapPool() {
        if (bitmapPool == null) {
            bitmapPool = new BitmapPool();
        }
        return bitmapPool;
    }

    @NonNull
    public static synchronized AnalyticsDispatcher getAnalytics() {
        if (analyticsDispatcher == null) {
            analyticsDispatcher = new AnalyticsDispatcher();
        }
        return analyticsDispatcher;
    }

    @NonNull
    public static synchronized PerformanceMonitoringDispatcher getPerformanceMonitoring() {
        if (performanceMonitoringDispatcher == null) {
            performanceMonitoringDispatcher = new PerformanceMonitoringDispatcher();
        }
        return performanceMonitoringDispatcher;
    }

    @NonNull
    public static synchronized ActivityServices getActivityServices() {
        if (activityServices == null) {
            activityServices = new ActivityServices();
        }
        return activityServices;
    }

    @NonNull
    public static synchronized AnnotationClipboard getAnnotationClipboard() {
        if (annotationClipboard == null) {
            annotationClipboard = new AnnotationClipboard();
        }
        return annotationClipboard;
    }

    @NonNull
    public static synchronized ShapeDetector getShapeDetector() {
        if (shapeDetector == null) {
            // Like getIntentCreator, this reads the application context only once, when the
            // detector is first created.
            shapeDetector = new ShapeDetector(ApplicationContextProvider.INSTANCE.getApplicationContext());
        }
        return shapeDetector;
    }

    @NonNull
    public static synchronized UuidGenerator getUuidGenerator() {
        if (uuidGenerator == null) {
            uuidGenerator = new RandomUuidGenerator();
        }
        return uuidGenerator;
    }

    /**
     * Synchronized like the other accessors, so it takes the class lock.
     */
    @NonNull
    public static synchronized NativeAnnotationCache getNativeAnnotationCache() {
        if (nativeAnnotationCache == null) {
            nativeAnnotationCache = NativeAnnotationCache.createInstance(NATIVE_ANNOTATION_CACHE_SIZE);
        }
        return nativeAnnotationCache;
    }

    /**
     * Replaces the cache without clearing the previous one. release() later clears whichever
     * instance is stored at that time.
     */
    public static synchronized void setNativeAnnotationCache(@NonNull NativeAnnotationCache nativeAnnotationCache) {
        Modules.nativeAnnotationCache = nativeAnnotationCache;
    }

    /**
     * This essentially removes all settings and clears all pools.
     */
    public static synchronized void release() {
        // Only the registered clients are removed. The dispatcher itself is kept, so getAnalytics
        // returns the same instance afterwards.
        if (analyticsDispatcher != null) {
            analyticsDispatcher.removeAllAnalyticsClients();
        }

        // The nested synchronized call is allowed because this thread already holds the class
        // lock.
        releaseFeatures();

        // Each pooled resource is cleared before its field is nulled, so an object still
        // referenced elsewhere is emptied too. The next getter then builds a new instance.
        if (pageBitmapCache != null) {
            pageBitmapCache.clear();
            pageBitmapCache = null;
        }

        if (bitmapPool != null) {
            bitmapPool.clear();
            bitmapPool = null;
        }

        if (nativeAnnotationCache != null) {
            nativeAnnotationCache.clear();
            nativeAnnotationCache = null;
        }

        if (signatureBitmapStorage != null) {
            signatureBitmapStorage.release();
            signatureBitmapStorage = null;
        }

        // Dropping both policies means the next getters return fresh defaults, discarding any
        // policy set through setApplicationPolicy.
        applicationPolicy = null;
        renderingPolicy = null;

        if (annotationClipboard != null) {
            annotationClipboard.resetCurrentAnnotations();
            annotationClipboard = null;
        }

        // After this, getSystemFontManager falls back to an empty path list until
        // initializeSystemFontManager is called again.
        systemFontManager = null;

        // The threading, intent creator, metadata, UUID generator, activity services, performance
        // monitoring, shape detector and document lock store are not reset by release() and keep
        // their instances.
        fragmentSavedOnConfigChange = false;
    }

    /**
     * Can be called on its own to drop only Features. The next getFeatures then builds a new one.
     */
    public static synchronized void releaseFeatures() {
        if (features != null) {
            features.release();
            features = null;
        }
    }

    public static synchronized void setPdfFragmentSavedOnConfigChange(boolean fragmentSavedOnConfigChange) {
        Modules.fragmentSavedOnConfigChange = fragmentSavedOnConfigChange;
    }

    public static synchronized boolean getPdfFragmentSavedOnConfigChange() {
        return Modules.fragmentSavedOnConfigChange;
    }
}
