package com.pspdfkit.internal.views.inspector.bottomsheet;

/**
 * Interface for the content view of the bottom sheet.
 */
public interface BottomSheetContentViewInterface {

    /**
     * @return Minimum height of this view.
     */
    int getMinimumHeight();

    /**
     * @return Suggested height for this view.
     */
    int getSuggestedHeight();

    /**
     * @return Maximum height of this view.
     */
    int getMaximumHeight();
}
