/*
 * Describes opening a URI, with optional sub-actions. The one-argument constructor delegates with
 * null sub-actions, and equality and hashing extend Action's own with the URI string.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** Opens a URI. */
public class UriAction extends Action {
    @NonNull private final String uri;

    public UriAction(@NonNull String uri) {
        this(uri, null);
    }

    public UriAction(@NonNull String uri, @Nullable List<Action> subActions) {
        super(subActions);
        this.uri = uri;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.URI;
    }

    @NonNull
    public String getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        // Compares URIs as exact strings, and only after Action's equals has returned true.
        return super.equals(o) && uri.equals(((UriAction) o).uri);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + uri.hashCode();
    }
}
