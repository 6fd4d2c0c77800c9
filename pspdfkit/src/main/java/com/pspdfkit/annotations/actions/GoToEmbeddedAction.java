package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** Goes to a page of a PDF file embedded in the current document. */
public class GoToEmbeddedAction extends Action {
    @Nullable private final String pdfPath;
    private final int pageIndex;
    private final boolean newWindow;
    @NonNull private final Destination destination = Destination.fitPage();

    GoToEmbeddedAction(@Nullable String pdfPath, int pageIndex, boolean newWindow, @Nullable List<Action> subActions) {
        super(subActions);
        this.pdfPath = pdfPath;
        this.pageIndex = pageIndex;
        this.newWindow = newWindow;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.GOTO_EMBEDDED;
    }

    @Nullable
    public String getPdfPath() {
        return pdfPath;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /** Whether the embedded document opens in a new window (instead of replacing this one). */
    public boolean isNewWindow() {
        return newWindow;
    }

    @NonNull
    public Destination getDestination() {
        return destination;
    }
}
