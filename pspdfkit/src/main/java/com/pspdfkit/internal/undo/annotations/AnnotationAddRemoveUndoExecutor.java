/*
 * Applies or reverts an annotation's presence on its page for an AnnotationAddRemoveEdit. Undo
 * puts the annotation into the state opposite to the edit's added flag, and redo into the state
 * the flag records, both through setOnPage. The annotation's attached state decides whether either
 * step is allowed, and any failure is rethrown as the undo or redo exception.
 */
package com.pspdfkit.internal.undo.annotations;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.undo.BaseUndoExecutor;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

/**
 * Undoes and redoes adding and removing annotations. An annotation added again asks for its former
 * object number; if it gets another one, later edits are mapped to it.
 */
public class AnnotationAddRemoveUndoExecutor extends AnnotationUndoExecutor<AnnotationAddRemoveEdit> {

    public AnnotationAddRemoveUndoExecutor(
            @NonNull AnnotationProviderImpl annotationProvider,
            @NonNull SparseIntArray objectNumberMap,
            @Nullable BaseUndoExecutor.UndoExecutorListener<? super AnnotationAddRemoveEdit> listener) {
        super(annotationProvider, objectNumberMap, AnnotationAddRemoveEdit.class, listener);
    }

    @Override
    public boolean canUndo(@NonNull AnnotationAddRemoveEdit edit) {
        // An added annotation must still be on its page, a removed one must still be off it.
        return edit.added == edit.annotation.isAttached();
    }

    @Override
    public boolean canRedo(@NonNull AnnotationAddRemoveEdit edit) {
        // Redo is possible exactly when undo is not: an added annotation whose addition was undone
        // is detached, so added (true) != attached (false).
        return edit.added != edit.annotation.isAttached();
    }

    @Override
    protected void performUndo(@NonNull AnnotationAddRemoveEdit edit) throws UndoEditFailedException {
        try {
            setOnPage(edit, !edit.added);
        } catch (Exception e) {
            throw new UndoEditFailedException("Could not undo adding or removing an annotation.", e);
        }
    }

    @Override
    protected void performRedo(@NonNull AnnotationAddRemoveEdit edit) throws RedoEditFailedException {
        try {
            setOnPage(edit, edit.added);
        } catch (Exception e) {
            throw new RedoEditFailedException("Could not redo adding or removing an annotation.", e);
        }
    }

    private void setOnPage(@NonNull AnnotationAddRemoveEdit edit, boolean onPage) {
        if (onPage) {
            // Resolves the edit's recorded number through the shared map, in case an earlier
            // re-add gave the annotation a new one.
            final int objectNumber = getResolvedObjectNumber(edit.objectNumber);
            annotationProvider.addAnnotationToPage(edit.annotation, objectNumber, edit.zIndex);
            // Records the number that was actually assigned, so later edits that hold the old
            // number resolve to the new one.
            mapChangedObjectNumber(objectNumber, edit.annotation.getObjectNumber());
        } else {
            annotationProvider.removeAnnotationFromPage(edit.annotation);
        }
    }
}
