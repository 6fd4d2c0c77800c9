/*
 * Hosts a note editor view inside the base editor dialog and drives it through a presenter built
 * from the bound annotation. setupPresenter creates the presenter once both an annotation and a
 * context exist, which may come about in onAttach, onAnnotationBound or onStart in any order, and
 * subscribePresenter attaches it to the view. presenterState carries the presenter's state across
 * stop, start and recreation: onStop captures it and drops the presenter, onSaveInstanceState
 * writes it to the bundle, onCreateView reads it back, and the next subscribe consumes it.
 */
package com.pspdfkit.internal.annotations.editors;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.instant.internal.annotations.InstantAnnotationProviderImpl;
import com.pspdfkit.instant.internal.annotations.comments.InstantCommentEditorModel;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.annotations.note.NoteEditorModel;
import com.pspdfkit.internal.annotations.note.NoteEditorPresenter;
import com.pspdfkit.internal.annotations.note.NoteEditorView;
import com.pspdfkit.internal.annotations.note.adapter.NoteEditorState;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.utilities.ColorUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * An {@link AnnotationEditorFragment} subclass providing the interface for the editing of Note
 * annotations.
 */
public class NoteEditorFragment extends AnnotationEditorFragment implements NoteEditorView.OnDismissViewListener, NoteEditorView.OnSetStatusBarColorCallback {
    private static final String BUNDLE_ARG_STATE = "NoteEditorFragment.PresenterState";

    @Nullable private NoteEditorView noteEditorView;
    @Nullable private NoteEditorPresenter noteEditorPresenter;
    /**
     * Pending state for the next subscribe; null once consumed or when nothing has been captured.
     */
    @Nullable private NoteEditorContract.State presenterState;
    @Nullable private Annotation annotation;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is built on every view creation; the presenter is attached to it later in
        // onStart, not here.
        noteEditorView = new NoteEditorView(getContext());
        noteEditorView.setOnDismissViewListener(this);
        noteEditorView.setStatusBarColorCallback(this);
        noteEditorView.setFragmentManager(requireFragmentManager());

        if (savedInstanceState != null) {
            Parcelable parcelState = savedInstanceState.getParcelable(BUNDLE_ARG_STATE);
            // The instanceof check also rejects a missing key, so a bundle without saved state
            // leaves presenterState as it was.
            if (parcelState instanceof NoteEditorState) {
                presenterState = (NoteEditorState) parcelState;
            }
        }

        return noteEditorView;
    }

    @Override
    public void onSaveInstanceState(@Nullable Bundle outState) {
        super.onSaveInstanceState(outState);
        hideKeyboard();

        // After onStop the captured state is already in presenterState; only a still-subscribed
        // presenter needs to be asked for it here.
        if (presenterState == null && noteEditorPresenter != null && noteEditorPresenter.isSubscribed()) {
            presenterState = noteEditorPresenter.getState();
        }

        if (presenterState instanceof NoteEditorState) {
            outState.putParcelable(BUNDLE_ARG_STATE, (NoteEditorState) presenterState);
            // Cleared after saving a live presenter's state so it is not reapplied on a later
            // subscribe; state kept by onStop() stays for the next onStart().
            if (noteEditorPresenter != null && noteEditorPresenter.isSubscribed()) {
                presenterState = null;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes a presenter that survived; if onStop discarded it, setupPresenter then builds
        // a new one, which subscribes with the pending state.
        subscribePresenter();
        setupPresenter();
    }

    @Override
    public void onStop() {
        super.onStop();
        unsubscribePresenter();
    }

    @Override
    public void onDestroy() {
        // getDocument() may be null if no PdfFragment was ever provided.
        final AnnotationProviderImpl annotationProvider = getDocument() != null ? getDocument().getAnnotationProvider() : null;
        // Only Instant providers get this call on destroy, and only when an annotation was bound.
        if (annotationProvider instanceof InstantAnnotationProviderImpl && annotation != null) {
            ((InstantAnnotationProviderImpl) annotationProvider).softDeleteCommentRootWithoutChildren(annotation);
        }

        super.onDestroy();
    }

    @Override
    public void setStatusBarColor(final int color) {
        if (getDialog() != null) {
            ColorUtils.setStatusBarColor(getDialog().getWindow(), color);
        }
    }

    private void subscribePresenter() {
        if (noteEditorPresenter != null && !noteEditorPresenter.isSubscribed() && noteEditorView != null) {
            noteEditorPresenter.subscribe(noteEditorView, presenterState);
            // Consumed so a later resubscribe does not reapply old state.
            presenterState = null;
        }
    }

    private void unsubscribePresenter() {
        if (noteEditorPresenter != null && noteEditorPresenter.isSubscribed()) {
            presenterState = noteEditorPresenter.getState();
            noteEditorPresenter.unsubscribe();
            // Dropping the presenter makes setupPresenter rebuild it on the next start, with the
            // tool variant and model read again.
            noteEditorPresenter = null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Before attach getContext() is null, so an annotation bound earlier gets its presenter
        // here.
        setupPresenter();
    }

    @Override
    protected void onAnnotationBound(final @NonNull Annotation annotation) {
        this.annotation = annotation;
        setupPresenter();
    }

    private void setupPresenter() {
        // Together with the null check in subscribePresenter, this keeps at most one presenter per
        // fragment.
        if (noteEditorPresenter == null && annotation != null) {
            AnnotationToolVariant toolVariant = null;

            if (fragment != null) {
                toolVariant = fragment.getActiveAnnotationToolVariant();
            }

            // Falls back to the annotation's own variant when no PdfFragment was set or it has no
            // active tool variant.
            if (toolVariant == null) {
                toolVariant = annotation.getInternal().getVariant();
            }

            final Context context = getContext();
            if (annotation != null && context != null) {
                NoteEditorContract.Model model;

                final AnnotationProviderImpl annotationProvider = getDocument().getAnnotationProvider();
                // Annotations with Instant comments on an Instant provider get the comment model;
                // everything else uses NoteEditorModel with the configuration, preferences and
                // edit listener.
                if (annotationProvider instanceof InstantAnnotationProviderImpl && annotation.getInternal().hasInstantComments()) {
                    model = new InstantCommentEditorModel(context, annotation, getAnnotationPreferences(), (InstantAnnotationProviderImpl) annotationProvider);
                } else {
                    model = new NoteEditorModel(context, annotation, toolVariant, getConfiguration(), getAnnotationPreferences(), annotationProvider, onEditRecordedListener, getAnnotationConfiguration());
                }

                noteEditorPresenter = new NoteEditorPresenter(model);

                subscribePresenter();
            }

        }
    }
}
