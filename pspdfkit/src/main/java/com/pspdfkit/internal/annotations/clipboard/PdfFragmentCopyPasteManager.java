/*
 * Wraps a CopyPasteManagerImpl and adds user feedback. Each copy, cut or paste call is passed on
 * unchanged, and a toast is shown only when the delegate reports success; a paste also updates the
 * fragment. The synchronous methods read success from a true result or a non-null list and post
 * the follow-up to the main thread. The asynchronous ones switch the stream to the main thread
 * before their success hook. setDocument hands the document to the delegate, which does the actual
 * work.
 */
package com.pspdfkit.internal.annotations.clipboard;

import android.content.Context;
import android.graphics.PointF;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.ui.PdfFragment;

import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

/**
 * A {@link CopyPasteManager} that shows a {@link Toast} upon a successful copy, cut, and paste.
 */
public class PdfFragmentCopyPasteManager implements CopyPasteManager {

    @NonNull
    private final Context context;

    @NonNull
    private final PdfFragment pdfFragment;

    @NonNull
    private final CopyPasteManagerImpl pasteManager;

    public PdfFragmentCopyPasteManager(
        @NonNull final Context context,
        @NonNull final PdfFragment pdfFragment,
        @NonNull final OnEditRecordedListener onEditRecordedListener
    ) {
        // The application context is kept so this manager holds no Activity. The delegate is built
        // with this same context.
        this.context = context.getApplicationContext();
        this.pdfFragment = pdfFragment;
        this.pasteManager = new CopyPasteManagerImpl(this.context, pdfFragment.getConfiguration(), onEditRecordedListener);
    }

    /**
     * Sets the document used for copy, cut and paste.
     */
    public void setDocument(@NonNull final InternalPdfDocument document) {
        pasteManager.setDocument(document);
    }

    @Override
    public boolean copyAnnotation(@NonNull final Annotation annotation) {
        // A false result from the delegate skips the toast and is returned to the caller as is.
        if (pasteManager.copyAnnotation(annotation)) {
            // The delegate may run off the main thread, so the toast is posted to the main-thread
            // runner instead of being shown directly.
            Modules.getThreading().runOnTheMainThread(
                () -> Toast.makeText(context, R.string.pspdf__annotation_copied, Toast.LENGTH_SHORT).show());
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public Completable copyAnnotationAsync(@NonNull final Annotation annotation) {
        // observeOn comes before doOnComplete so the toast is created on the Android main thread.
        // An error from the delegate skips the toast and reaches the subscriber unchanged.
        return pasteManager.copyAnnotationAsync(annotation)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(() -> Toast.makeText(context, R.string.pspdf__annotation_copied, Toast.LENGTH_SHORT).show());
    }

    @Override
    public boolean copyAnnotations(@NonNull final List<? extends Annotation> annotations) {
        if (pasteManager.copyAnnotations(annotations)) {
            Modules.getThreading().runOnTheMainThread(
                () -> Toast.makeText(context, R.string.pspdf__annotation_copied, Toast.LENGTH_SHORT).show());
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public Completable copyAnnotationsAsync(@NonNull final List<? extends Annotation> annotations) {
        return pasteManager.copyAnnotationsAsync(annotations)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(() -> Toast.makeText(context, R.string.pspdf__annotation_copied, Toast.LENGTH_SHORT).show());
    }

    @Override
    public boolean cutAnnotations(@NonNull final List<? extends Annotation> annotations) {
        // Same pattern as copyAnnotation, but a successful cut shows the cut message.
        if (pasteManager.cutAnnotations(annotations)) {
            Modules.getThreading().runOnTheMainThread(
                () -> Toast.makeText(context, R.string.pspdf__annotation_cut, Toast.LENGTH_SHORT).show());
            return true;
        }
        return false;
    }

    @Override
    @NonNull
    public Completable cutAnnotationsAsync(@NonNull final List<? extends Annotation> annotations) {
        // Same ordering as copyAnnotationAsync: the switch to the main thread comes first, then
        // the cut toast runs on completion.
        return pasteManager.cutAnnotationsAsync(annotations)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(() -> Toast.makeText(context, R.string.pspdf__annotation_cut, Toast.LENGTH_SHORT).show());
    }

    @Override
    public boolean cutAnnotation(@NonNull final Annotation annotation) {
        if (pasteManager.cutAnnotation(annotation)) {
            Modules.getThreading().runOnTheMainThread(
                () -> Toast.makeText(context, R.string.pspdf__annotation_cut, Toast.LENGTH_SHORT).show());
            return true;
        }
        return false;
    }

    @Override
    @NonNull
    public Completable cutAnnotationAsync(@NonNull final Annotation annotation) {
        return pasteManager.cutAnnotationAsync(annotation)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(() -> Toast.makeText(context, R.string.pspdf__annotation_cut, Toast.LENGTH_SHORT).show());
    }

    @Override
    public boolean canPasteAnnotations() {
        return pasteManager.canPasteAnnotations();
    }

    @Nullable
    @Override
    public List<Annotation> pasteAnnotations(final int pageIndex) {
        // A null list means nothing was pasted. In that case no toast is shown and the fragment is
        // left untouched.
        List<Annotation> annotation = pasteManager.pasteAnnotations(pageIndex);
        if (annotation != null) {
            // The same list the caller gets back is also passed to onAnnotationPasteSuccess, which
            // runs later on the main thread.
            Modules.getThreading().runOnTheMainThread(() -> onAnnotationPasteSuccess(annotation));
            return annotation;
        }
        return null;
    }

    @Override
    @NonNull
    public Maybe<List<Annotation>> pasteAnnotationsAsync(final int pageIndex) {
        // An empty Maybe completes without calling doOnSuccess, so a paste that yields nothing
        // enters no editing mode and shows no toast.
        return pasteManager.pasteAnnotationsAsync(pageIndex)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(this::onAnnotationPasteSuccess);
    }

    @Nullable
    @Override
    public List<Annotation> pasteAnnotations(final int pageIndex, @NonNull final PointF pagePosition) {
        // Works like pasteAnnotations(int), with pagePosition passed on to the delegate.
        List<Annotation> annotation = pasteManager.pasteAnnotations(pageIndex, pagePosition);
        if (annotation != null) {
            Modules.getThreading().runOnTheMainThread(() -> onAnnotationPasteSuccess(annotation));
            return annotation;
        }
        return null;
    }

    @NonNull
    @Override
    public Maybe<List<Annotation>> pasteAnnotationsAsync(final int pageIndex, @NonNull final PointF pagePosition) {
        return pasteManager.pasteAnnotationsAsync(pageIndex, pagePosition)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(this::onAnnotationPasteSuccess);
    }

    /**
     * Must run on the main thread, and both callers arrange that. It enters annotation editing
     * mode with the pasted annotations and tells the fragment that each one changed. Only then
     * does it show the pasted toast.
     */
    private void onAnnotationPasteSuccess(List<Annotation> annotations) {
        pdfFragment.enterAnnotationEditingMode(annotations);
        for (Annotation annotation : annotations) pdfFragment.notifyAnnotationHasChanged(annotation);
        Toast.makeText(context, R.string.pspdf__annotation_pasted, Toast.LENGTH_SHORT).show();
    }
}
