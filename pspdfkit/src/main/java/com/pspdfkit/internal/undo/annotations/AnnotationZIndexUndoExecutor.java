/*
 * Reverts and reapplies changes to an annotation's stacking position on a page. Undo moves the
 * entry at position newZIndex back to oldZIndex, and redo moves it from oldZIndex to newZIndex.
 * Both go through the annotation provider by page index. The can-checks require that the edited
 * annotation, resolved through the shared object-number map, is still on the page and that both
 * positions fall within the page's annotation list.
 */
package com.pspdfkit.internal.undo.annotations;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.undo.BaseUndoExecutor;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

import java.util.List;

public class AnnotationZIndexUndoExecutor extends AnnotationUndoExecutor<AnnotationZIndexEdit> {

    /**
     * Creates an annotation z-index edits executor.
     * @param annotationProvider The annotation provider this executor operates on.
     */
    public AnnotationZIndexUndoExecutor(
            @NonNull AnnotationProviderImpl annotationProvider,
            @NonNull SparseIntArray objectNumberMap,
            @Nullable BaseUndoExecutor.UndoExecutorListener<? super AnnotationZIndexEdit> listener) {
        super(annotationProvider, objectNumberMap, AnnotationZIndexEdit.class, listener);
    }

    /**
     * The move is addressed by position alone, so it expects the page order to match the state
     * right after the edit. Any provider exception becomes UndoEditFailedException.
     */
    @Override
    protected void performUndo(@NonNull AnnotationZIndexEdit edit) throws UndoEditFailedException {

        try {
            annotationProvider.moveAnnotation(edit.pageIndex, edit.newZIndex, edit.oldZIndex);
        } catch (Exception e) {
            throw new UndoEditFailedException("Could not perform undo action on z-index change.", e);
        }
    }

    @Override
    protected void performRedo(@NonNull AnnotationZIndexEdit edit) throws RedoEditFailedException {
        try {
            annotationProvider.moveAnnotation(edit.pageIndex, edit.oldZIndex, edit.newZIndex);
        } catch (Exception e) {
            throw new RedoEditFailedException("Could not perform redo action on z-index change.", e);
        }
    }

    /**
     * Both positions must be valid indexes. With oldZIndex 1 and newZIndex 4, the page needs at
     * least 5 annotations. A missing annotation makes retrieveEditedAnnotation throw, which yields
     * false.
     */
    @Override
    public boolean canUndo(@NonNull AnnotationZIndexEdit edit) {
        try {
            final List<Annotation> annotations = annotationProvider.getAnnotations(edit.pageIndex);

            return annotations.contains(retrieveEditedAnnotation(edit))
                    && annotations.size() > Math.max(edit.oldZIndex, edit.newZIndex);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean canRedo(@NonNull AnnotationZIndexEdit edit) {
        try {
            final List<Annotation> annotations = annotationProvider.getAnnotations(edit.pageIndex);

            return annotations.contains(retrieveEditedAnnotation(edit))
                    && annotations.size() > Math.max(edit.oldZIndex, edit.newZIndex);
        } catch (Exception e) {
            return false;
        }
    }
}
