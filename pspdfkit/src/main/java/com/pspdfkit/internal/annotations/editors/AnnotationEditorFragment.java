package com.pspdfkit.internal.annotations.editors;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.annotations.ParceledAnnotation;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.utilities.DeviceUtils;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;

import java.util.List;

/**
 * Simple base class for creating annotation editor.
 * <p>
 * Use this base class when you want to create a custom editor for a special annotation type. This
 * should be used as a base class for your custom editor fragment.
 */
public abstract class AnnotationEditorFragment extends DialogFragment implements AnnotationProvider.OnAnnotationUpdatedListener {

    private static final String STATE_ANNOTATION = "annotation";
    private static final String LOG_TAG = "PSPDFKit.AnnotationEditor";

    /**
     * Set only by dismissAndDeleteAnnotation() and passed to the dismiss listener; a plain
     * dismiss() reports false.
     */
    private boolean removeAnnotationOnDismiss = false;
    @Nullable protected PdfFragment fragment;
    @Nullable protected OnEditRecordedListener onEditRecordedListener;

    @Nullable private PdfConfiguration configuration;
    @Nullable private AnnotationConfigurationRegistry annotationConfiguration;
    @Nullable private AnnotationPreferencesManager annotationPreferences;
    @Nullable private InternalPdfDocument document;

    /**
     * Stored as a ParceledAnnotation so it can go into the saved state bundle and be resolved
     * against a document again after recreation.
     */
    private ParceledAnnotation boundAnnotation;
    private OnDismissListener onDismissListener;

    //region Fragment lifecycles

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After recreation the bound annotation comes back from the bundle, but it can only be
        // resolved once a document is set; if none is set yet, restoreAnnotation() or restore()
        // does the resolving later.
        if (savedInstanceState != null) {
            boundAnnotation = savedInstanceState.getParcelable(STATE_ANNOTATION);

            internalRestore();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Tablets get a titled floating dialog that onStart() sizes, while phones get a frameless
        // full-screen panel.
        if (DeviceUtils.isTablet(getActivity())) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PSPDFKit_Dialog_Light);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PSPDFKit_Dialog_Light_Panel_FullScreen);
        }
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Back is consumed here so it always goes through dismiss(), which reaches onDismiss() and
        // the dismiss listener.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The flag tells the listener whether to delete the annotation; without a listener the
        // flag is ignored.
        if (onDismissListener != null) {
            onDismissListener.onEditorFragmentDismissed(this, removeAnnotationOnDismiss);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        // Only tablets are resized; phones keep the full-screen panel style set in
        // onCreateDialog().
        if (dialog != null && dialog.getWindow() != null && DeviceUtils.isTablet(getActivity())) {
            int height, width;
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            final int screenHeight = displayMetrics.heightPixels;
            final int screenWidth = displayMetrics.widthPixels;

            // Portrait:
            if (screenHeight > screenWidth) {
                width = (int) (screenWidth * .85);
                height = (int) (screenHeight * .7);
            }
            // Landscape:
            else {
                width = (int) (screenWidth * .5);
                height = (int) (screenHeight * .85);
            }
            dialog.getWindow().setLayout(width, height);
        }

        // Registered again on every start because onStop() removes it; setFragment() also
        // registers, and that is only harmless if the fragment ignores duplicate listeners.
        if (fragment != null) {
            fragment.addOnAnnotationUpdatedListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_ANNOTATION, boundAnnotation);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (fragment != null) {
            fragment.removeOnAnnotationUpdatedListener(this);
        }
    }
    //endregion

    //region Protected helper methods for implementing child classes

    /**
     * If you are implementing an editor where the annotation can be deleted, you should call this
     * method instead of {@link DialogFragment#dismiss()}. It will set the required flag
     * to inform the {@link OnDismissListener} that the annotation should be deleted.
     */
    protected void dismissAndDeleteAnnotation() {
        // The flag has to be set before dismiss(), since onDismiss() reads it.
        removeAnnotationOnDismiss = true;
        dismiss();
    }
    //endregion

    //region Public API

    /**
     * Internal only
     * @hide
     */
    public void setFragment(@NonNull PdfFragment fragment, @NonNull OnEditRecordedListener onEditRecordedListener) {

        this.fragment = fragment;
        this.onEditRecordedListener = onEditRecordedListener;

        // Get a reference to other useful APIs.
        annotationConfiguration = fragment.getAnnotationConfiguration();
        annotationPreferences = fragment.getAnnotationPreferences();
        configuration = fragment.getConfiguration();
        // The document stays null while the fragment has none loaded, and every helper that needs
        // it returns early in that case.
        if (fragment.getDocument() != null) {
            document = (InternalPdfDocument) fragment.getDocument();
        }

        fragment.addOnAnnotationUpdatedListener(this);
    }

    /**
     * Internal only
     * @hide
     */
    public void restore(@NonNull PdfFragment fragment, @NonNull OnEditRecordedListener onEditRecordedListener) {
        // setFragment() fills in the document field, which is then used to restore the annotation.
        setFragment(fragment, onEditRecordedListener);
        restoreAnnotation(document);
    }

    /**
     * Calling this method will bind the editor to a certain annotation instance.
     * Alternatively, you can override {@link #onAnnotationBound(Annotation)} to get
     * notified each time a new annotation is bound.
     *
     * @param annotation The annotation to edit.
     */
    public final void bindAnnotation(@NonNull Annotation annotation) {
        // Binding the same annotation again is a no-op, so onAnnotationBound() runs only when the
        // bound annotation actually changes.
        if (boundAnnotation != null && boundAnnotation.holds(annotation)) {
            return;
        }
        boundAnnotation = new ParceledAnnotation(annotation);
        onAnnotationBound(annotation);
    }

    /**
     * Use this method to obtain the annotation held by the Editor.
     *
     * @param document Document that holds the annotation.
     */
    public final Maybe<Annotation> getAnnotation(@NonNull InternalPdfDocument document) {
        // Throws if nothing has been bound or restored yet, because boundAnnotation is null until
        // then.
        return boundAnnotation.getAnnotation(document);
    }

    /**
     * Sets the document and restores the bound annotation from it. In most cases you will not
     * need this, as by default any annotation bound to the editor is serialized and persisted.
     *
     * @param document PdfDocument from a PdfFragment.
     */
    public final void restoreAnnotation(@NonNull InternalPdfDocument document) {
        this.document = document;
        internalRestore();
    }

    /**
     * @return the {@link PdfConfiguration} from the {@link PdfFragment} that was
     * provided through {@link #setFragment(PdfFragment, OnEditRecordedListener)}.
     * Will be <code>null</code> if no {@link PdfFragment} was provided initially.
     */
    @Nullable
    protected PdfConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Internal only
     * @hide
     */
    public void setConfiguration(@Nullable PdfConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * @return the {@link AnnotationConfigurationRegistry} from the {@link PdfFragment} that was
     * provided through {@link #setFragment(PdfFragment, OnEditRecordedListener)}.
     * Will be <code>null</code> if no {@link PdfFragment} was provided initially.
     */
    @Nullable
    protected AnnotationConfigurationRegistry getAnnotationConfiguration() {
        return annotationConfiguration;
    }

    /**
     * @return the {@link AnnotationPreferencesManager} from the {@link PdfFragment} that was provided
     * to {@link #setFragment(PdfFragment, OnEditRecordedListener)}.
     * Will be <code>null</code> if no {@link PdfFragment} was provided initially.
     */
    @Nullable
    protected AnnotationPreferencesManager getAnnotationPreferences() {
        return annotationPreferences;
    }

    /**
     * @return the {@link InternalPdfDocument} from the {@link PdfFragment} that was provided
     * to {@link #setFragment(PdfFragment, OnEditRecordedListener)}.
     * Will be <code>null</code> if no {@link PdfFragment} was provided initially.
     */
    @Nullable
    protected InternalPdfDocument getDocument() {
        return document;
    }

    /**
     * Internal only
     * @hide
     */
    public void setDocument(@Nullable InternalPdfDocument document) {
        this.document = document;
    }

    /**
     * Sets the listener that is notified when the annotation editor dismisses itself.
     */
    public void setOnDismissListener(@Nullable OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
    //endregion

    //region Methods to override in implementing classes

    /**
     * Respond to an annotation being bound.
     *
     * @param annotation The annotation being bound.
     */
    protected void onAnnotationBound(@NonNull Annotation annotation) {
    }

    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
    }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {
    }

    @Override
    public void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder) {
    }
    //endregion

    //region Protected helper methods

    protected void hideKeyboard() {
        final Context context = getContext();
        final Dialog dialog = getDialog();
        // The window token comes from the focused view, so with no focused view there is nothing
        // to hide.
        if (context != null && dialog != null && dialog.getCurrentFocus() != null) {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
        }
    }
    //endregion

    //region Private helper methods
    private void internalRestore() {
        // Restoring needs both the saved annotation and a document; with either missing it is
        // skipped without a callback.
        if (boundAnnotation != null && document != null) {
            // Resolution finishes asynchronously, and onAnnotationBound() is called on the main
            // thread because subclasses touch views there.
            boundAnnotation.getAnnotation(document)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onAnnotationBound,
                            throwable -> PdfLog.w(LOG_TAG, throwable, "Could not restore annotation from instance state."));
        }
    }
    //endregion

    //region Helper interfaces

    /**
     * Implement this listener to get notified when the annotation editor is dismissed.
     */
    public interface OnDismissListener {
        /**
         * Called when the editor dismisses itself.
         *
         * @param removeAnnotationIfPossible Whether or not the annotation should be removed.
         * @param fragment The fragment that has been dismissed.
         */
        void onEditorFragmentDismissed(AnnotationEditorFragment fragment, boolean removeAnnotationIfPossible);
    }
    //endregion

}
