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

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

/**
 * A {@link CopyPasteManager} that shows a {@link Toast} upon a successful copy, cut, and paste.
 */
public class PdfFragmentCopyPasteManager implements CopyPasteManager {

    /**
     * Holds the application context, not the caller's, so that toasts posted after the fragment is
     * gone do not keep an activity alive.
     */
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
        // The application context is taken here so this manager never holds on to an activity.
        this.context = context.getApplicationContext();
        this.pdfFragment = pdfFragment;
        // The wrapped manager gets the same application context and the fragment configuration as
        // it is at construction time.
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
        if (pasteManager.copyAnnotation(annotation)) {
            // The copy may run off the main thread, so the toast is posted to the main thread. The
            // boolean is still returned right away.
            Modules.getThreading().runOnTheMainThread(
                () -> Toast.makeText(context, R.string.pspdf__annotation_copied, Toast.LENGTH_SHORT).show());
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public Completable copyAnnotationAsync(@NonNull final Annotation annotation) {
        // Switches to the main thread before showing the toast, because the copy itself may
        // complete on a background scheduler.
        return pasteManager.copyAnnotationAsync(annotation)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(() -> Toast.makeText(context, R.string.pspdf__annotation_copied, Toast.LENGTH_SHORT).show());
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
    public boolean canPasteAnnotation() {
        return pasteManager.canPasteAnnotation();
    }

    @Nullable
    @Override
    public Annotation pasteAnnotation(final int pageIndex) {
        Annotation annotation = pasteManager.pasteAnnotation(pageIndex);
        if (annotation != null) {
            // Selecting the pasted annotation and showing the toast touch the UI, so both go
            // through the main thread. The return value does not wait for that to happen.
            Modules.getThreading().runOnTheMainThread(() -> onAnnotationPasteSuccess(annotation));
            return annotation;
        }
        return null;
    }

    @Override
    @NonNull
    public Maybe<Annotation> pasteAnnotationAsync(final int pageIndex) {
        // An empty Maybe, meaning nothing was pasted, skips the success handler, so no selection
        // change or toast happens.
        return pasteManager.pasteAnnotationAsync(pageIndex)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(this::onAnnotationPasteSuccess);
    }

    @Nullable
    @Override
    public Annotation pasteAnnotation(final int pageIndex, @NonNull final PointF pagePosition) {
        Annotation annotation = pasteManager.pasteAnnotation(pageIndex, pagePosition);
        if (annotation != null) {
            Modules.getThreading().runOnTheMainThread(() -> onAnnotationPasteSuccess(annotation));
            return annotation;
        }
        return null;
    }

    @NonNull
    @Override
    public Maybe<Annotation> pasteAnnotationAsync(final int pageIndex, @NonNull final PointF pagePosition) {
        return pasteManager.pasteAnnotationAsync(pageIndex, pagePosition)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(this::onAnnotationPasteSuccess);
    }

    /**
     * Must run on the main thread. The annotation is selected before the change notification so
     * the fragment shows it as the active selection.
     */
    private void onAnnotationPasteSuccess(Annotation annotation) {
        pdfFragment.setSelectedAnnotation(annotation);
        pdfFragment.notifyAnnotationHasChanged(annotation);
        Toast.makeText(context, R.string.pspdf__annotation_pasted, Toast.LENGTH_SHORT).show();
    }
}
