package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** Imports form data from a file; only its sub-actions are known. */
final class ImportDataAction extends Action {
    ImportDataAction(@Nullable List<Action> subActions) {
        super(subActions);
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.IMPORT_DATA;
    }
}
