/*
 * Jumps to a page index of the current document. The destination is set once in the constructor
 * and is a fit-page view in every case.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** Goes to a page of the current document. */
public class GoToAction extends Action {
    private final int pageIndex;
    @NonNull private final Destination destination;

    public GoToAction(@IntRange(from = 0) int pageIndex) {
        // Passing null sub-actions lets Action substitute an empty list.
        this(pageIndex, null);
    }

    public GoToAction(@IntRange(from = 0) int pageIndex, @Nullable List<Action> subActions) {
        super(subActions);
        this.pageIndex = pageIndex;
        this.destination = Destination.fitPage();
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.GOTO;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @NonNull
    public Destination getDestination() {
        return destination;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals has already required the same class, so the cast cannot fail; the
        // destination is not compared.
        return super.equals(o) && pageIndex == ((GoToAction) o).pageIndex;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + pageIndex;
    }
}
