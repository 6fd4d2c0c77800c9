package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Runs actions, for example those of tapped links. */
public interface ActionResolver {
    void executeAction(@NonNull Action action, @Nullable ActionSender actionSender);

    default void executeAction(@NonNull Action action) {
        executeAction(action, null);
    }
}
