/*
 * Opens an AnnotationEditor for an annotation inside the fragment and applies the outcome when the
 * editor is dismissed. showAnnotationEditor and restoreAnnotationEditor both attach the same kind
 * of dismiss listener, so an editor recreated from saved state is handled like a freshly shown
 * one. On dismissal, the listener looks up the annotation in the document view's current document
 * and applies a removal if one was requested. It then syncs the annotation to its native object
 * when it is attached and tells the document view that the annotation changed.
 */
package com.pspdfkit.internal.views.document;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.editor.AnnotationEditor;
import com.pspdfkit.utils.PdfLog;

/** A {@link AnnotationEditorController} implementation which shows editor in {@link DocumentView} */
public class DocumentViewAnnotationEditorController implements AnnotationEditorController {

    private static final String LOG_TAG = "PSPDFKit.AnnotationEditor";

    @NonNull private final DocumentView documentView;
    @NonNull private final PdfFragment fragment;
    @NonNull private final OnEditRecordedListener onEditRecordedListener;

    /**
     * This constructor is package-private. The edit-recorded listener is passed to every editor
     * this controller creates or restores.
     */
    DocumentViewAnnotationEditorController(
            @NonNull final DocumentView documentView,
            @NonNull final PdfFragment fragment,
            @NonNull final OnEditRecordedListener onEditRecordedListener) {
        this.documentView = documentView;
        this.fragment = fragment;
        this.onEditRecordedListener = onEditRecordedListener;
    }

    /**
     * When restoreFromState yields no editor, nothing is attached. show is not called on this
     * path.
     */
    public void restoreAnnotationEditor() {
        final AnnotationEditor annotationEditor =
                AnnotationEditor.restoreFromState(fragment, onEditRecordedListener);
        if (annotationEditor != null) {
            annotationEditor.setOnDismissedListener(new OnAnnotationEditorDismissedListener());
        }
    }

    @Override
    public void showAnnotationEditor(@NonNull Annotation annotation, boolean isReadOnly) {

        // If forAnnotation returns null, nothing is shown and no dismiss listener is attached.
        // Otherwise the listener is set first and the editor is then shown in the requested
        // read-only mode.
        final AnnotationEditor annotationEditor =
                AnnotationEditor.forAnnotation(annotation, fragment, onEditRecordedListener);
        if (annotationEditor != null) {
            annotationEditor.setOnDismissedListener(new OnAnnotationEditorDismissedListener());
            annotationEditor.show(isReadOnly);
        }
    }

    private class OnAnnotationEditorDismissedListener
            implements AnnotationEditor.OnDismissedListener {
        @Override
        public void onAnnotationEditorDismissed(
                @NonNull AnnotationEditor annotationEditor, boolean removeWasTapped) {
            // The document is read at dismissal time, not when the editor opened. Without a
            // document nothing is looked up, removed or synced.
            PdfDocument document = documentView.getDocument();
            if (document == null) {
                return;
            }

            // getAnnotation is subscribed with a success handler and an error handler. Any error
            // is logged at debug level with the not-found message, and the document view is not
            // notified.
            annotationEditor
                    .getAnnotation(document)
                    .subscribe(
                            annotation -> {
                                // A remove request deletes a NOTE annotation from its page. For
                                // any other type it only blanks the contents, so the annotation
                                // itself stays in place.
                                if (removeWasTapped) {
                                    if (annotation.getType() == AnnotationType.NOTE) {
                                        document.getAnnotationProvider()
                                                .removeAnnotationFromPage(annotation);
                                        // The page layout is null-checked because the document
                                        // view may have no child for that page index. When the
                                        // layout exists, its page editor selection is cleared
                                        // after the note is removed.
                                        PageLayout pageLayout =
                                                documentView.getChildWithPageIndex(
                                                        annotation.getPageIndex());
                                        if (pageLayout != null) {
                                            pageLayout.getPageEditor().clearSelection();
                                        }
                                    } else {
                                        annotation.setContents(null);
                                    }
                                }
                                // Syncing happens only for annotations that are still attached. It
                                // runs in both the removal and the plain-dismiss cases, before the
                                // document view is notified.
                                if (annotation.isAttached()) {
                                    annotation
                                            .getInternal()
                                            .synchronizeToNativeObjectIfAttached();
                                }
                                documentView.notifyAnnotationHasChanged(annotation);
                            },
                            throwable ->
                                    PdfLog.d(
                                            LOG_TAG,
                                            throwable,
                                            "Annotation to remove was not found!"));
        }
    }
}
