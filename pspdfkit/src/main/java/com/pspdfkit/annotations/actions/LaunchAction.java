/*
 * Describes a file to open, with optional sub-actions. The one-argument constructor delegates with
 * null sub-actions, and equals and hashCode add the path to Action's own comparison.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** Launches (opens) a file. */
public class LaunchAction extends Action {
    @NonNull private final String path;

    public LaunchAction(@NonNull String path) {
        this(path, null);
    }

    public LaunchAction(@NonNull String path, @Nullable List<Action> subActions) {
        super(subActions);
        this.path = path;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.LAUNCH;
    }

    @NonNull
    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // The path is compared only when Action's equals has already returned true.
        return super.equals(o) && path.equals(((LaunchAction) o).path);
    }

    @Override
    public int hashCode() {
        // An Action hash of 2 and a path hash of 5 give 2 * 31 + 5 = 67.
        return super.hashCode() * 31 + path.hashCode();
    }
}
