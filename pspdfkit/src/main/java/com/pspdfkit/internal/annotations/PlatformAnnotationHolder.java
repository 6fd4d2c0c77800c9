/*
 * Attaches a weakly referenced Java Annotation to a native annotation while capping how many such
 * holders are alive. setPlatformAnnotation creates a holder only while the shared counter is below
 * the limit; each constructor increments the counter and finalize decrements it once the holder is
 * collected. getAnnotation hands back the referent only if it is still reachable and of the
 * requested type.
 */
package com.pspdfkit.internal.annotations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativePlatformAnnotation;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

/** Holds a weak reference to the annotation that is attached to a native annotation. */
public class PlatformAnnotationHolder extends NativePlatformAnnotation {

    /** Limit the number of live PlatformAnnotation instances. */
    static final int PLATFORM_ANNOTATION_INSTANCE_LIMIT = 10000;

    /**
     * Shared by all threads and instances; it counts holders constructed and not yet finalized.
     */
    @NonNull static final AtomicInteger instanceCount = new AtomicInteger();

    private static boolean canCreateMoreInstances() {
        return instanceCount.get() < PLATFORM_ANNOTATION_INSTANCE_LIMIT;
    }

    public static void setPlatformAnnotation(@NonNull Annotation annotation,
            @NonNull NativeAnnotation nativeAnnotation) {
        // At the limit nothing is attached and no error is raised, so that native annotation
        // carries no platform link.
        if (canCreateMoreInstances()) {
            nativeAnnotation.setPlatformAnnotation(new PlatformAnnotationHolder(annotation));
        }
    }

    /**
     * Weak so the holder does not keep the Annotation alive; once it is collected, getAnnotation
     * yields null.
     */
    @NonNull private final WeakReference<Annotation> weakRef;

    private PlatformAnnotationHolder(@NonNull Annotation annotation) {
        weakRef = new WeakReference<Annotation>(annotation);
        instanceCount.incrementAndGet();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        instanceCount.decrementAndGet();
    }

    @Override
    public void flushProperties() {
        // Intentionally empty.
    }

    @Nullable public Annotation getAnnotation() {
        return getAnnotation(Annotation.class);
    }

    /**
     * isInstance is false for null, so a collected referent and a type mismatch both return null.
     */
    @Nullable public <T extends Annotation> T getAnnotation(@NonNull Class<T> annotationClass) {
        final Annotation annotation = weakRef.get();
        if (annotationClass.isInstance(annotation)) {
            return (T) annotation;
        }
        return null;
    }
}
