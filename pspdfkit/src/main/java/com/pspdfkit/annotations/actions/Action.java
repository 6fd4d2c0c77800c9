/*
 * Base of the PDF actions: each keeps a read-only snapshot of its follow-up actions. Equality
 * depends on the concrete class plus those sub-actions, and subclasses extend equals and hashCode
 * with their own fields, as GoToAction does.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A PDF action, with the actions that run after it.
 */
public abstract class Action {

    @NonNull private final List<Action> subActions;

    protected Action(@Nullable List<Action> subActions) {
        // Copying before wrapping means later changes to the caller's list don't reach the action;
        // null becomes an empty list.
        this.subActions = subActions == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(subActions));
    }

    @NonNull
    public abstract ActionType getType();

    /** The actions that run after this one. */
    @NonNull
    public List<Action> getSubActions() {
        return subActions;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing exact classes, not just instanceof, keeps a subclass from being equal to its
        // parent type.
        return o instanceof Action && getClass() == o.getClass() && subActions.equals(((Action) o).subActions);
    }

    @Override
    public int hashCode() {
        return getType().hashCode() * 31 + subActions.hashCode();
    }
}
