// Stand-in for the native PDF core: finds the annotations under a rectangle by their bounding boxes.
package com.pspdfkit.internal.jni;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Comparator;

public final class NativePDFObjectsHitDetector {
    private static final int PAGE_SIZE = 100;

    private NativePDFObjectsHitDetector() {
    }

    @NonNull
    public static NativePDFObjectsHitDetector create() {
        return new NativePDFObjectsHitDetector();
    }

    /**
     * The annotations of the given types whose bounding boxes, grown to the minimum size around
     * their centres, meet the rectangle; smallest first when sorting by size. An empty type list
     * takes all types.
     */
    @NonNull
    public NativeAnnotationPager filterAndSortAnnotationsAtPdfRect(@NonNull NativeAnnotationPager annotations,
            @NonNull RectF pdfRect, @NonNull NativeAnnotationHitDetectionOptions options) {
        RectF touched = sorted(pdfRect);
        ArrayList<NativeAnnotation> hits = new ArrayList<>();
        for (int offset = 0; offset < annotations.size(); offset += PAGE_SIZE) {
            for (NativeAnnotation annotation : annotations.get(offset, Math.min(PAGE_SIZE, annotations.size() - offset))) {
                if (annotation.boundingBox == null || (!options.getAnnotationTypes().isEmpty()
                        && !options.getAnnotationTypes().contains(annotation.getAnnotationType()))) {
                    continue;
                }
                RectF box = sorted(annotation.boundingBox);
                float minSize = options.getMinAnnotationSize();
                if (box.width() < minSize) {
                    box.inset((box.width() - minSize) / 2, 0);
                }
                if (box.height() < minSize) {
                    box.inset(0, (box.height() - minSize) / 2);
                }
                if (box.left <= touched.right && touched.left <= box.right && box.top <= touched.bottom && touched.top <= box.bottom) {
                    hits.add(annotation);
                }
            }
        }
        if (options.getSortBySize()) {
            hits.sort(Comparator.comparingDouble(annotation -> Math.abs(annotation.boundingBox.width() * annotation.boundingBox.height())));
        }
        return new NativeAnnotationPager() {
            @Override
            public int size() {
                return hits.size();
            }

            @NonNull
            @Override
            public ArrayList<NativeAnnotation> get(int offset, int length) {
                return new ArrayList<>(hits.subList(Math.min(offset, hits.size()), Math.min(offset + length, hits.size())));
            }
        };
    }

    /** The rectangle with left <= right and top <= bottom. */
    @NonNull
    private static RectF sorted(@NonNull RectF rect) {
        return new RectF(Math.min(rect.left, rect.right), Math.min(rect.top, rect.bottom),
                Math.max(rect.left, rect.right), Math.max(rect.top, rect.bottom));
    }
}
