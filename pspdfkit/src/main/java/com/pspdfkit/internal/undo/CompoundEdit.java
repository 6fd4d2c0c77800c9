package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

/**
 * An edit representing two or more related edits to undo. It might contain a mix of edit types.
 * The edits are expected to be undone from the highest index to the lowest index, and redone from the lowest index to the highest index.
 * This edit can be useful when a single user action modifies multiple objects and can be coalesced to this type.
 */
public class CompoundEdit implements Edit {

    @NonNull
    private final List<? extends Edit> edits;

    /**
     * The list is stored as given, not copied, so later changes to it change this edit, its
     * equality and its hash code.
     */
    public CompoundEdit(@NonNull List<? extends Edit> edits) {
        this.edits = edits;
    }

    /**
     * The edits that should be undone in this object. The edits are expected to be undone from the highest index to the lowest index,
     * and redone from the lowest index to the highest index.
     */
    @NonNull
    public List<? extends Edit> getEdits() {
        return edits;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CompoundEdit)) return false;
        CompoundEdit that = (CompoundEdit) o;
        // Equality and hash code depend only on the contained edits, so two compound edits with
        // equal child lists compare equal.
        return Objects.equals(edits, that.edits);
    }

    @Override
    public int hashCode() {
        return Objects.hash(edits);
    }
}
