package com.pspdfkit.forms;

import androidx.annotation.NonNull;

/**
 * An option of a choice field: the label shown and the value stored.
 */
public final class ChoiceOption {

    @NonNull private final String label;
    @NonNull private final String value;

    public ChoiceOption(@NonNull String label, @NonNull String value) {
        this.label = label;
        this.value = value;
    }

    @NonNull
    public String getLabel() {
        return label;
    }

    @NonNull
    public String getValue() {
        return value;
    }
}
