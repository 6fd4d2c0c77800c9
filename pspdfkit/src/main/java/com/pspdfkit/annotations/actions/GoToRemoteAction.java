/*
 * Describes a jump to a page of another PDF file. The constructor stores the path and page index
 * and hands any sub-actions to Action, and the getters return these values unchanged.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** Goes to a page of another PDF file. */
public class GoToRemoteAction extends Action {
    @NonNull private final String pdfPath;
    private final int pageIndex;
    /**
     * Every instance gets the same fit-page destination; no constructor argument can set another.
     */
    @NonNull private final Destination destination = Destination.fitPage();

    public GoToRemoteAction(@NonNull String pdfPath, int pageIndex, @Nullable List<Action> subActions) {
        super(subActions);
        this.pdfPath = pdfPath;
        this.pageIndex = pageIndex;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.GOTO_REMOTE;
    }

    @NonNull
    public String getPdfPath() {
        return pdfPath;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @NonNull
    public Destination getDestination() {
        return destination;
    }
}
