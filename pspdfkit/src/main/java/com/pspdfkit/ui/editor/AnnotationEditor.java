package com.pspdfkit.ui.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.annotations.editors.AnnotationEditorFragment;
import com.pspdfkit.internal.annotations.editors.NoteEditorFragment;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.ui.PdfFragment;

import io.reactivex.rxjava3.core.Maybe;

/**
 * Shows the note of an annotation (its text, replies and review state) for editing, in a dialog
 * over the {@link PdfFragment}.
 */
public final class AnnotationEditor {

    /** Tag of the editor dialog in the fragment manager, used to find it again after recreation. */
    private static final String FRAGMENT_TAG = "AnnotationEditor.NoteEditorFragment";

    /** Told when the editor is closed. */
    public interface OnDismissedListener {
        /**
         * @param annotationEditor The closed editor.
         * @param removeWasTapped Whether the editor was closed by removing the annotation.
         */
        void onAnnotationEditorDismissed(@NonNull AnnotationEditor annotationEditor, boolean removeWasTapped);
    }

    @NonNull private final PdfFragment fragment;
    @NonNull private final AnnotationEditorFragment editorFragment;
    @Nullable private OnDismissedListener onDismissedListener;

    private AnnotationEditor(@NonNull PdfFragment fragment, @NonNull AnnotationEditorFragment editorFragment) {
        this.fragment = fragment;
        this.editorFragment = editorFragment;
        editorFragment.setOnDismissListener((dismissedFragment, removeAnnotation) -> {
            if (onDismissedListener != null) {
                onDismissedListener.onAnnotationEditorDismissed(this, removeAnnotation);
            }
        });
    }

    /**
     * Creates the editor of the annotation's note, or returns {@code null} while the fragment shows
     * no document.
     */
    @Nullable
    public static AnnotationEditor forAnnotation(@NonNull Annotation annotation,
                                                 @NonNull PdfFragment fragment,
                                                 @NonNull OnEditRecordedListener onEditRecordedListener) {
        if (fragment.getDocument() == null) {
            return null;
        }
        final NoteEditorFragment editorFragment = new NoteEditorFragment();
        editorFragment.setFragment(fragment, onEditRecordedListener);
        editorFragment.bindAnnotation(annotation);
        return new AnnotationEditor(fragment, editorFragment);
    }

    /**
     * Returns the editor that was showing before the fragment was recreated, reconnected to the
     * fragment, or {@code null} if none was showing.
     */
    @Nullable
    public static AnnotationEditor restoreFromState(@NonNull PdfFragment fragment,
                                                    @NonNull OnEditRecordedListener onEditRecordedListener) {
        final Fragment shownFragment = fragment.getParentFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (!(shownFragment instanceof AnnotationEditorFragment)) {
            return null;
        }
        final AnnotationEditorFragment editorFragment = (AnnotationEditorFragment) shownFragment;
        editorFragment.restore(fragment, onEditRecordedListener);
        return new AnnotationEditor(fragment, editorFragment);
    }

    public void setOnDismissedListener(@Nullable OnDismissedListener onDismissedListener) {
        this.onDismissedListener = onDismissedListener;
    }

    /** Shows the editor; a read-only editor shows the note without allowing changes. */
    public void show(boolean isReadOnly) {
        if (isReadOnly) {
            editorFragment.setConfiguration(
                new PdfConfiguration.Builder(fragment.getConfiguration()).disableAnnotationEditing().build());
        }
        editorFragment.show(fragment.getParentFragmentManager(), FRAGMENT_TAG);
    }

    /** The edited annotation, looked up in the given document. */
    @NonNull
    public Maybe<Annotation> getAnnotation(@NonNull PdfDocument document) {
        return editorFragment.getAnnotation((InternalPdfDocument) document);
    }
}
