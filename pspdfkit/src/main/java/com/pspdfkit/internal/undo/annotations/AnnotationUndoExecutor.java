package com.pspdfkit.internal.undo.annotations;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.undo.BaseUndoExecutor;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.Locale;

/**
 * Performs tasks common for all annotation edit undo executors.
 */
public abstract class AnnotationUndoExecutor<T extends AnnotationEdit> extends BaseUndoExecutor<T> {

    /** Provider of annotations used for executing the edits. */
    @NonNull
    protected final AnnotationProviderImpl annotationProvider;
    /** Map of previous annotation object numbers to new object numbers. */
    @NonNull
    private final SparseIntArray objectNumberMap;

    AnnotationUndoExecutor(
            @NonNull AnnotationProviderImpl annotationProvider,
            @NonNull SparseIntArray objectNumberMap,
            @NonNull Class<T> editClass,
            @Nullable UndoExecutorListener<? super T> listener) {
        super(editClass, listener);

        Preconditions.requireArgumentNotNull(annotationProvider, "annotationProvider may not be null.");
        Preconditions.requireArgumentNotNull(objectNumberMap, "objectNumberMap may not be null.");

        this.annotationProvider = annotationProvider;
        this.objectNumberMap = objectNumberMap;
    }

    /** @return Retrieve annotation edited by supplied edit. */
    @NonNull final Annotation retrieveEditedAnnotation(@NonNull AnnotationEdit edit) {
        final Annotation annotation = retrieveEditedAnnotationMaybe(edit);

        if (annotation != null) {
            return annotation;
        } else {
            // The message shows the resolved number, which is the one that was looked up, not the
            // number stored in the edit.
            throw new IllegalStateException(String.format(
                    Locale.ENGLISH,
                    "Annotation with object number %d on page with index %d was not found.",
                    getResolvedObjectNumber(edit.objectNumber),
                    edit.pageIndex));
        }
    }

    /**
     * @return The annotation edited by specified annotation edit or null if the annotation cannot
     * be retrieved.
     */
    @Nullable
    public Annotation retrieveEditedAnnotationMaybe(@NonNull AnnotationEdit edit) {
        // Lookup always uses the resolved number, so edits recorded before an annotation was
        // renumbered still find it.
        return annotationProvider.getAnnotation(edit.pageIndex, getResolvedObjectNumber(edit.objectNumber));
    }

    /** Sets new object number mapping. */
    void mapChangedObjectNumber(int old, int current) {
        // A later mapping for the same old number replaces the earlier one.
        objectNumberMap.put(old, current);
    }

    /**
     * Gets object number mapped to specified object number or the same number if no mapping exists.
     */
    int getResolvedObjectNumber(int objectNumber) {
        // The default is the input itself, so an unmapped number resolves to itself. For example,
        // with 3→7 and 7→9, resolving 3 gives 9. Mappings must not form a cycle, or this recursion
        // never ends.
        final int mappedNumber = objectNumberMap.get(objectNumber, objectNumber);

        if (mappedNumber == objectNumber) {
            return mappedNumber;
        } else {
            // Annotations can be remapped multiple times, so follow the chain of mappings.
            return getResolvedObjectNumber(mappedNumber);
        }
    }
}
