/*
 * Handles taps on the form widgets of one page and keeps at most one field editor open over a
 * widget. The tap receiver maps a tap into PDF coordinates, finds the widget under it and hands
 * its element to onTapOnFormElement. That method sends signatures to the signing handler and runs
 * push button actions. Check box and radio button changes run off the main thread, and the other
 * elements enter the form editing mode. openEditor receives the mode's controller and places an
 * editor over the widget, and closeEditor applies that editor's changes and removes it. Results of
 * value changes and commits come back on the main thread to onFormElementChanged, which updates
 * the open editor and the rendered page.
 */
package com.pspdfkit.internal.views.page;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionSender;
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent;
import com.pspdfkit.annotations.actions.JavaScriptAction;
import com.pspdfkit.forms.CheckBoxFormElement;
import com.pspdfkit.forms.ComboBoxFormElement;
import com.pspdfkit.forms.ChoiceFormElement;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.PushButtonFormElement;
import com.pspdfkit.forms.RadioButtonFormElement;
import com.pspdfkit.forms.SignatureFormElement;
import com.pspdfkit.forms.TextFormElement;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.document.javascript.InternalJavaScriptProvider;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.specialMode.handler.FormEditingSpecialModeHandler;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.forms.ChoiceFormElementView;
import com.pspdfkit.internal.views.forms.ComboBoxFormElementView;
import com.pspdfkit.internal.views.forms.FormElementView;
import com.pspdfkit.internal.views.forms.FormHighlightView;
import com.pspdfkit.internal.views.forms.TextFormElementView;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;
import com.pspdfkit.ui.special_mode.controller.FormEditingController;
import com.pspdfkit.ui.special_mode.manager.FormManager;
import com.pspdfkit.utils.PdfLog;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * Edits the form elements of one page: a tap on a widget toggles check boxes and radio buttons,
 * runs the action of push buttons and opens the editor of text and choice fields over the widget
 * through the form editing mode.
 */
public class FormEditor {
    /**
     * Tag for the errors logged when a value change or an editor commit fails.
     */
    private static final String LOG_TAG = "PSPDFKit.Forms";

    @NonNull private final PageLayout pageLayout;
    /**
     * An inner class, so it reads this editor's edited element and controller when deciding
     * whether to claim a tap.
     */
    @NonNull private final GestureReceiver gestureReceiver = new FormEditorGestureReceiver();
    /**
     * Each asynchronous value change and each editor commit adds its subscription here.
     */
    @NonNull private final CompositeDisposable disposables = new CompositeDisposable();

    /** The element being edited on this page, its editor (none for buttons) and the highlight under it. */
    @Nullable private FormElement editedElement;
    @Nullable private FormElementView<?> editorView;
    @Nullable private FormHighlightView highlightView;
    /**
     * The controller given to openEditor. A tap outside any widget finishes editing through it,
     * and a toggle that changed its value reports a commit to it. closeEditor clears it.
     */
    @Nullable private FormEditingController formEditingController;

    public FormEditor(@NonNull PageLayout pageLayout) {
        this.pageLayout = pageLayout;
    }

    /** Taps on the widgets of the page; the page layout puts it before the other tap receivers. */
    @NonNull
    public GestureReceiver getGestureReceiver() {
        return gestureReceiver;
    }

    /**
     * Both the tap lookup and onTapOnFormElement stop when this is false. It checks the forms
     * license and enablement for this page's configuration and the document view's document.
     */
    private boolean canEditForms() {
        final DocumentView documentView = pageLayout.getParentView();
        return Modules.getFeatures().hasFormsLicenseAndIsEnabled(pageLayout.getPdfConfiguration(), documentView.getDocument());
    }

    /**
     * Read-only elements and pages without form editing ignore the tap. Signatures and push
     * buttons return early, so they never enter the form editing mode. Check boxes and radio
     * buttons only start their change here, and the mode is entered right after, so it can open
     * before the new value is stored. Text and choice fields just enter the mode.
     */
    public void onTapOnFormElement(@NonNull FormElement formElement) {
        if (!canEditForms() || formElement.isReadOnly()) return;
        if (formElement instanceof SignatureFormElement) {
            pageLayout.getParentView().getSignatureFormSigningHandler().onSignatureFormElementTapped((SignatureFormElement) formElement);
            return;
        }
        if (formElement instanceof PushButtonFormElement) {
            executeButtonAction(formElement);
            return;
        }
        if (formElement instanceof CheckBoxFormElement) {
            // The element's own method runs as the callable, and its boolean result tells
            // changeValue whether the value really changed.
            changeValue(formElement, ((CheckBoxFormElement) formElement)::toggleSelection);
        } else if (formElement instanceof RadioButtonFormElement) {
            changeValue(formElement, ((RadioButtonFormElement) formElement)::select);
        }
        pageLayout.getParentView().enterFormEditingMode(formElement);
    }

    /** Runs the button's action: scripts through the document's scripts, other actions through the fragment. */
    private void executeButtonAction(@NonNull FormElement formElement) {
        // The widget's own action runs first: scripts through the document's JavaScript provider
        // and any other action through the action resolver. Then the element's mouse-up trigger
        // runs, which also happens when the widget has no action.
        final WidgetAnnotation annotation = formElement.getAnnotation();
        final InternalPdfDocument document = pageLayout.getParentView().getDocument();
        final Action action = annotation.getAction();
        // Without a document neither the action nor the trigger runs, since the JavaScript
        // provider comes from it.
        if (document == null) return;
        final InternalJavaScriptProvider javaScriptProvider = (InternalJavaScriptProvider) document.getJavaScriptProvider();
        if (action instanceof JavaScriptAction) {
            javaScriptProvider.executeScript(((JavaScriptAction) action).getScript(), new ActionSender(annotation));
        } else if (action != null) {
            pageLayout.getParentView().getActionResolver().executeAction(action, new ActionSender(annotation));
        }
        javaScriptProvider.executeActionForFormElement(formElement, AnnotationTriggerEvent.MOUSE_UP);
    }

    /**
     * Runs the change on the document's metadata scheduler and handles the result on the main
     * thread. The page is redrawn whatever the result, but only a result of true is reported as a
     * commit. A failure is logged and triggers no redraw.
     */
    private void changeValue(@NonNull FormElement formElement, @NonNull Callable<Boolean> change) {
        final InternalPdfDocument document = pageLayout.getParentView().getDocument();
        // With no document the change is dropped without any message.
        if (document == null) return;
        disposables.add(Single.fromCallable(change)
            .subscribeOn(document.getMetadataScheduler(5))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(changed -> {
                onFormElementChanged(formElement);
                // The controller is read when the result arrives, not at tap time, so it is
                // whatever editor openEditor has set by then.
                if (changed && formEditingController instanceof FormEditingSpecialModeHandler) {
                    ((FormEditingSpecialModeHandler) formEditingController).onValueCommitted(formElement);
                }
            },
                throwable -> PdfLog.e(LOG_TAG, throwable, "Can't change the form element %s.", formElement.getFullyQualifiedName())));
    }

    /** Shows the element's editor over its widget; the editor is told about the mode through the controller. */
    public void openEditor(@NonNull FormElement formElement, @NonNull FormEditingController controller) {
        // Closing first applies and removes any earlier editor, so only one element is edited per
        // page at a time.
        closeEditor();
        editedElement = formElement;
        formEditingController = controller;
        final RectF boundingBox = formElement.getAnnotation().getBoundingBox();
        // The highlight is added before the editor so the editor is drawn above it. The highlight
        // covers the same bounding box.
        highlightView = new FormHighlightView(pageLayout.getContext(), ContextCompat.getColor(pageLayout.getContext(), R.color.pspdf__color_translucent));
        highlightView.setHighlightRect(boundingBox);
        pageLayout.addView(highlightView);

        final FormElementView<?> view = createEditorView(formElement);
        // Check boxes, radio buttons and other elements without an editor view keep only the
        // highlight, and editorView stays null for them.
        if (view == null) return;
        editorView = view;
        // The editor is laid out on the widget's bounding box in page coordinates.
        view.asView().setLayoutParams(new OverlayLayoutParams(boundingBox, OverlayLayoutParams.SizingMode.LAYOUT));
        pageLayout.addView(view.asView());
        // The editor is told it is attached only after it is part of the page.
        view.onAttached();
        // Only a FormManager controller can take the listener, and closeEditor removes it the same
        // way.
        if (controller instanceof FormManager) ((FormManager) controller).addOnFormElementEditingModeChangeListener(view);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private FormElementView<?> createEditorView(@NonNull FormElement formElement) {
        // Combo boxes are tested before the choice branch, so a combo box that is also a choice
        // element gets the combo box editor. Any other element type gets no editor.
        if (formElement instanceof TextFormElement) {
            final TextFormElementView view = new TextFormElementView(pageLayout.getContext());
            view.setFormElement((TextFormElement) formElement);
            return view;
        } else if (formElement instanceof ComboBoxFormElement) {
            final ComboBoxFormElementView view = new ComboBoxFormElementView(pageLayout.getContext());
            view.setFormElement((ComboBoxFormElement) formElement);
            return view;
        } else if (formElement instanceof ChoiceFormElement) {
            final ChoiceFormElementView view = new ChoiceFormElementView(pageLayout.getContext());
            view.setFormElement((ChoiceFormElement) formElement);
            return view;
        }
        return null;
    }

    /** Applies the changes of the open editor to its element and removes it from the page. */
    public void closeEditor() {
        // The element and view are kept in locals because the fields are cleared below before the
        // asynchronous commit finishes, and the callback needs the element.
        final FormElement element = editedElement;
        final FormElementView<?> view = editorView;
        if (highlightView != null) pageLayout.removeView(highlightView);
        if (view != null) {
            // The mode listener is removed before the editor is disabled, so the view no longer
            // hears of mode changes.
            if (formEditingController instanceof FormManager) ((FormManager) formEditingController).removeOnFormElementEditingModeChangeListener(view);
            // When the commit reports a change, editorView is usually null by then, so only the
            // page is redrawn. If an editor for the same element was opened in the meantime, that
            // editor is updated too.
            disposables.add(view.disableAndApplyChangesAsync()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(changed -> {
                    if (changed && element != null) onFormElementChanged(element);
                }, throwable -> PdfLog.e(LOG_TAG, throwable, "Can't apply the changes of the form element.")));
            // The view is detached and removed at once, without waiting for the commit to finish.
            view.onDetached();
            pageLayout.removeView(view.asView());
        }
        // Calling this with nothing open does nothing apart from clearing the already empty
        // fields, so the page layout can call it on every recycle.
        editedElement = null;
        editorView = null;
        highlightView = null;
        formEditingController = null;
    }

    /** Shows a changed value: in the open editor and in the rendered page. */
    public void onFormElementChanged(@NonNull FormElement formElement) {
        // The comparison is by reference, so only the exact element being edited refreshes the
        // editor. The widget annotation is always reported as changed.
        if (editorView != null && formElement == editedElement) editorView.onFormElementUpdated();
        pageLayout.getParentView().notifyAnnotationHasChanged(formElement.getAnnotation());
    }

    /** The form element whose widget lies under the event, or null. */
    @Nullable
    private FormElement getTappedFormElement(@NonNull MotionEvent event) {
        // Returns null when the layout is unbound or forms can't be edited, so the tap is then
        // claimed only while an element is being edited.
        if (!pageLayout.hasState() || !canEditForms()) return null;
        final PointF pdfPoint = new PointF(event.getX(), event.getY());
        // The tap is mapped from view pixels into the page's PDF points using the layout's
        // PDF-to-view matrix.
        TransformationUtils.convertViewPointToPdfPoint(pdfPoint, pageLayout.getPdfToViewTransformation(null));
        final PageLayout.State state = pageLayout.getState();
        // Widgets are checked in the provider's order, and the first one whose box contains the
        // point wins when widgets overlap.
        for (Annotation annotation : state.getDocument().getAnnotationProvider().getAnnotations(state.getPageIndex())) {
            if (!(annotation instanceof WidgetAnnotation)) continue;
            final RectF box = annotation.getBoundingBox();
            // min and max are used because PDF rects have top above bottom. Edges count as inside.
            if (pdfPoint.x >= Math.min(box.left, box.right) && pdfPoint.x <= Math.max(box.left, box.right) &&
                pdfPoint.y >= Math.min(box.top, box.bottom) && pdfPoint.y <= Math.max(box.top, box.bottom)) {
                final FormElement formElement = ((WidgetAnnotation) annotation).getFormElement();
                // A widget without a form element is skipped and the search goes on.
                if (formElement != null) return formElement;
            }
        }
        return null;
    }

    /**
     * onTap uses the element that isInterestedInTap stored for the same event, so the coordinator
     * must ask before it delivers the tap.
     */
    private class FormEditorGestureReceiver extends SimpleGestureReceiver {
        @Nullable private FormElement tappedElement;

        @Override
        public boolean isInterestedInTap(MotionEvent event) {
            tappedElement = getTappedFormElement(event);
            // While an element of this page is edited, a tap elsewhere on the page finishes editing.
            return tappedElement != null || editedElement != null;
        }

        @Override
        public boolean onTap(MotionEvent event) {
            if (tappedElement != null) {
                onTapOnFormElement(tappedElement);
            } else if (formEditingController != null) {
                formEditingController.finishEditing();
            }
            // Cleared so a later tap can't reuse the element from this one.
            tappedElement = null;
            // Every tap that reaches this receiver is consumed.
            return true;
        }
    }
}
