// Stand-in for the native PDF core: the annotations of a document, kept in memory.
package com.pspdfkit.internal.jni;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

public final class NativeAnnotationManager {
    /** The annotations of each page, in z-order (the first is drawn first). */
    @NonNull private final HashMap<Integer, ArrayList<NativeAnnotation>> pages = new HashMap<>();
    /** Ids are given out above the object numbers of the document's sources. */
    long nextAnnotationId = 1;

    NativeAnnotationManager() {
    }

    @NonNull
    public synchronized ArrayList<NativeAnnotation> getAnnotations(int pageIndex) {
        return new ArrayList<>(page(pageIndex));
    }

    @Nullable
    public synchronized NativeAnnotation getAnnotation(int pageIndex, long annotationId) {
        for (NativeAnnotation annotation : page(pageIndex)) {
            if (annotation.getAnnotationId() != null && annotation.getAnnotationId() == annotationId) {
                return annotation;
            }
        }
        return null;
    }

    /**
     * Adds an annotation without properties at the z-index (clamped to the page's annotations). A
     * preferred object number is used when no annotation of the document has it yet.
     */
    @NonNull
    public synchronized NativeAnnotation createAnnotation(int pageIndex, @NonNull NativeAnnotationType type,
            @Nullable Integer preferredObjectNumber, int zIndex) {
        long id = preferredObjectNumber != null && !isIdUsed(preferredObjectNumber) ? preferredObjectNumber : nextAnnotationId;
        nextAnnotationId = Math.max(nextAnnotationId, id + 1);
        NativeAnnotation annotation = new NativeAnnotation(id, pageIndex, null, type);
        ArrayList<NativeAnnotation> annotations = page(pageIndex);
        annotations.add(Math.max(0, Math.min(zIndex, annotations.size())), annotation);
        return annotation;
    }

    public synchronized void removeAnnotation(@NonNull NativeAnnotation annotation) {
        if (annotation.getPageIndex() != null) {
            page(annotation.getPageIndex()).remove(annotation);
        }
    }

    /** Moves the annotation to the z-index (clamped to its page's annotations). */
    public synchronized void moveAnnotation(@NonNull NativeAnnotation annotation, int zIndex) {
        if (annotation.getPageIndex() == null) {
            return;
        }
        ArrayList<NativeAnnotation> annotations = page(annotation.getPageIndex());
        if (annotations.remove(annotation)) {
            annotations.add(Math.max(0, Math.min(zIndex, annotations.size())), annotation);
        }
    }

    /**
     * Keeps the properties as the annotation's full property set, and its bounding box for hit
     * detection; no bounding box is computed here, so null is returned.
     */
    @Nullable
    public RectF setProperties(@NonNull NativeAnnotation annotation, @NonNull byte[] properties, @Nullable RectF boundingBox) {
        annotation.properties = properties;
        annotation.boundingBox = boundingBox == null ? null : new RectF(boundingBox);
        return null;
    }

    @NonNull
    private ArrayList<NativeAnnotation> page(int pageIndex) {
        ArrayList<NativeAnnotation> annotations = pages.get(pageIndex);
        if (annotations == null) {
            annotations = new ArrayList<>();
            pages.put(pageIndex, annotations);
        }
        return annotations;
    }

    private boolean isIdUsed(long id) {
        for (ArrayList<NativeAnnotation> annotations : pages.values()) {
            for (NativeAnnotation annotation : annotations) {
                if (annotation.getAnnotationId() != null && annotation.getAnnotationId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The properties last handed over for the annotation, or null when none were. */
    @Nullable
    public byte[] getProperties(@NonNull NativeAnnotation annotation) {
        return annotation.properties;
    }
}
