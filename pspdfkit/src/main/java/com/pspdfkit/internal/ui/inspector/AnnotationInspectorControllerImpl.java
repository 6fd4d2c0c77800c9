/*
 * Keeps one property inspector in a frame container for whichever annotation mode is active. The
 * enter callbacks store the editing or creation controller and bind this object to it, and the
 * exit callbacks hide the inspector, unbind and clear that field. showAnnotationInspector builds
 * views from the stored controller, with editing taking precedence over creation. hideDetailView
 * then puts the inspector into the container and shows it. A detail view replaces the inspector in
 * the container until hideDetailView is called, and visibility is tracked by whether an inspector
 * object exists, not by the container's state.
 */
package com.pspdfkit.internal.ui.inspector;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.views.inspector.AnnotationCreationInspectorFactory;
import com.pspdfkit.internal.views.inspector.AnnotationEditingInspectorFactory;
import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.inspector.PropertyInspectorController;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

import java.util.Collections;
import java.util.List;

/**
 * The viewer's annotation inspector: while annotations are edited or created, it is bound to the
 * mode's controller and shows that mode's inspector views in its container.
 */
public class AnnotationInspectorControllerImpl implements AnnotationInspectorController, PropertyInspectorController,
    AnnotationManager.OnAnnotationEditingModeChangeListener, AnnotationManager.OnAnnotationCreationModeChangeListener {

    @NonNull private final FrameLayout container;
    @Nullable private AnnotationEditingController editingController;
    @Nullable private AnnotationCreationController creationController;
    @Nullable private PropertyInspector inspector;

    public AnnotationInspectorControllerImpl(@NonNull FrameLayout container) {
        this.container = container;
        // Starts hidden, and only hideDetailView makes the container visible, once an inspector
        // exists.
        container.setVisibility(View.GONE);
    }

    @Override
    public void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
        editingController = controller;
        controller.bindAnnotationInspectorController(this);
    }

    @Override
    public void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
        // A mode change rebuilds the inspector for the new selection or tool only when one is
        // open, so a closed inspector stays closed.
        if (isAnnotationInspectorVisible()) showAnnotationInspector(false);
    }

    @Override
    public void onExitAnnotationEditingMode(@NonNull AnnotationEditingController controller) {
        // Dropping the inspector before the controller is cleared means
        // isAnnotationInspectorVisible returns false after the mode ends.
        hideAnnotationInspector(false);
        controller.unbindAnnotationInspectorController();
        editingController = null;
    }

    @Override
    public void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
        creationController = controller;
        controller.bindAnnotationInspectorController(this);
    }

    @Override
    public void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
        if (isAnnotationInspectorVisible()) showAnnotationInspector(false);
    }

    @Override
    public void onExitAnnotationCreationMode(@NonNull AnnotationCreationController controller) {
        hideAnnotationInspector(false);
        controller.unbindAnnotationInspectorController();
        creationController = null;
    }

    /** The views of the editing mode for its selected annotations, else those of the creation mode for its tool. */
    @NonNull
    private List<PropertyInspectorView> inspectorViews() {
        // If both controllers are set, editing mode wins and the creation tool is ignored.
        if (editingController != null) {
            return new AnnotationEditingInspectorFactory(editingController).getInspectorViews(editingController.getCurrentlySelectedAnnotations());
        }
        if (creationController != null && creationController.getActiveAnnotationTool() != null) {
            AnnotationToolVariant variant = creationController.getActiveAnnotationToolVariant();
            // When no variant is chosen for the active tool, the default variant is passed instead
            // of null.
            return new AnnotationCreationInspectorFactory(creationController).getInspectorViews(creationController.getActiveAnnotationTool(),
                variant != null ? variant : AnnotationToolVariant.defaultVariant());
        }
        return Collections.emptyList();
    }

    @Override
    public void showAnnotationInspector(boolean showScalePickerInInspector) {
        List<PropertyInspectorView> views = inspectorViews();
        // With no views, an inspector that is already shown stays as it is, and the container's
        // visibility does not change.
        if (views.isEmpty()) return;
        inspector = new PropertyInspector(container.getContext());
        inspector.setInspectorViews(views, this);
        // hideDetailView does the showing here: it empties the container, adds the new inspector
        // and makes the container visible.
        hideDetailView();
    }

    @Override
    public void hideAnnotationInspector(boolean showAnnotationEditingToolbar) {
        container.removeAllViews();
        container.setVisibility(View.GONE);
        inspector = null;
    }

    @Override
    public void toggleAnnotationInspector(boolean userTriggered) {
        // Visible means an inspector object exists, so this hides an inspector even while a detail
        // view covers it.
        if (isAnnotationInspectorVisible()) hideAnnotationInspector(true);
        else showAnnotationInspector(false);
    }

    @Override
    public boolean isAnnotationInspectorVisible() {
        // A detail view being shown in place of the inspector still counts as visible, because the
        // inspector object is kept.
        return inspector != null;
    }

    @Override
    public boolean hasAnnotationInspector() {
        return true;
    }

    @Override
    public void showDetailView(@NonNull PropertyInspectorView detailView, @NonNull String title) {
        // The inspector is kept while the detail view replaces it, so hideDetailView can put it
        // back.
        container.removeAllViews();
        container.addView(detailView.getView());
    }

    @Override
    public void hideDetailView() {
        container.removeAllViews();
        // Without an inspector, the container is left empty and its visibility is unchanged.
        if (inspector == null) return;
        container.addView(inspector);
        container.setVisibility(View.VISIBLE);
    }
}
