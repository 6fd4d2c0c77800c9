/*
 * Reverts and reapplies a single annotation property change. Each edit is first resolved to its
 * current annotation through the shared object-number map. Undo then writes the edit's stored old
 * value under its property key, redo writes the new value, and the fragment is notified
 * afterwards.
 */
package com.pspdfkit.internal.undo.annotations;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.undo.BaseUndoExecutor;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

/** Undoes and redoes annotation property edits. */
public class AnnotationPropertyUndoExecutor extends AnnotationUndoExecutor<AnnotationPropertyEdit> {

    /**
     * Receives notifyAnnotationHasChanged after every property write made by this executor.
     */
    @NonNull
    private final PdfFragment fragment;

    public AnnotationPropertyUndoExecutor(
            @NonNull AnnotationProviderImpl annotationProvider,
            @NonNull SparseIntArray objectNumberMap,
            @NonNull PdfFragment fragment,
            @Nullable BaseUndoExecutor.UndoExecutorListener<? super AnnotationPropertyEdit> listeners) {
        // The object-number map goes to the base class, which follows chains of old-to-new numbers
        // when it looks up an edit's annotation.
        super(annotationProvider, objectNumberMap, AnnotationPropertyEdit.class, listeners);

        this.fragment = fragment;
    }

    /**
     * Undo is possible only while the edited annotation can still be found.
     * retrieveEditedAnnotation throws when the resolved object number is missing on the edit's
     * page, and any exception turns into false.
     */
    @Override
    public boolean canUndo(@NonNull AnnotationPropertyEdit edit) {
        try {
            retrieveEditedAnnotation(edit);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean canRedo(@NonNull AnnotationPropertyEdit edit) {
        try {
            retrieveEditedAnnotation(edit);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the edit's old value back. A failed lookup or a failure while writing is wrapped in
     * UndoEditFailedException.
     */
    @Override
    public void performUndo(@NonNull AnnotationPropertyEdit edit) throws UndoEditFailedException {
        try {
            final Annotation annotation = retrieveEditedAnnotation(edit);
            updateAnnotationProperty(annotation, edit.propertyKey, edit.oldValue);
        } catch (Exception exception) {
            throw new UndoEditFailedException("Could not perform undo operation.", exception);
        }
    }

    /**
     * Mirrors undo but writes newValue, so an undo followed by a redo leaves the property at the
     * value it had right after the original change.
     */
    @Override
    public void performRedo(@NonNull AnnotationPropertyEdit edit) throws RedoEditFailedException {
        try {
            final Annotation annotation = retrieveEditedAnnotation(edit);
            updateAnnotationProperty(annotation, edit.propertyKey, edit.newValue);
        } catch (Exception exception) {
            throw new RedoEditFailedException("Could not perform redo operation.", exception);
        }
    }

    /**
     * Only the one key is replaced. The map is built from the annotation's current properties, the
     * key is put with the given value (which may be null), and the whole map is set back before
     * the fragment is notified.
     */
    private void updateAnnotationProperty(Annotation annotation, int propertyKey, Object value) {
        final AnnotationPropertyMap propertyMap = new AnnotationPropertyMap(annotation.getInternal().getProperties());
        propertyMap.put(propertyKey, value);
        annotation.getInternal().setProperties(propertyMap);
        fragment.notifyAnnotationHasChanged(annotation);
    }
}
