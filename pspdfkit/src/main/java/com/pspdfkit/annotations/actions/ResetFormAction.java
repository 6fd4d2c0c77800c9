package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/** Resets form fields to their default values. */
public class ResetFormAction extends Action {
    @NonNull private final List<String> fieldNames;
    private final boolean excludeFormFields;

    /**
     * @param fieldNames        the fully qualified names of the fields this action is about
     * @param excludeFormFields whether all fields except the named ones are reset
     */
    public ResetFormAction(@NonNull List<String> fieldNames, boolean excludeFormFields, @Nullable List<Action> subActions) {
        super(subActions);
        this.fieldNames = new ArrayList<>(fieldNames);
        this.excludeFormFields = excludeFormFields;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.RESET_FORM;
    }

    @NonNull
    public List<String> getFieldNames() {
        return fieldNames;
    }

    public boolean shouldExcludeFormFields() {
        return excludeFormFields;
    }
}
