package com.pspdfkit.ui.inspector;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

/**
 * A view shown as one row of a {@link PropertyInspector}.
 */
public interface PropertyInspectorView {

    /** @return the view that is added to the inspector. */
    @NonNull
    View getView();

    @IdRes
    int getId();

    void setId(@IdRes int id);

    /** Called when the view is added to an inspector driven by the given controller. */
    default void bindController(@NonNull PropertyInspectorController controller) {
    }

    /** Called when the view is removed from its inspector. */
    default void unbindController() {
    }

    /** @return the smallest height this view can be shown with. */
    default int getPropertyInspectorMinHeight() {
        return getView().getMeasuredHeight();
    }

    /** @return the largest height this view can use. */
    default int getPropertyInspectorMaxHeight() {
        return getView().getMeasuredHeight();
    }

    /** @return the height this view prefers. */
    default int getSuggestedHeight() {
        return getView().getMeasuredHeight();
    }
}
