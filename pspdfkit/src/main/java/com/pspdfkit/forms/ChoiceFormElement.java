/*
 * Reads and edits a list-box or combo-box widget through its field's native form control. Options
 * pair each label with a value, and selection changes are recorded on the document's form provider
 * so that saving writes them.
 */
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget of a choice field (list box or combo box).
 */
public class ChoiceFormElement extends FormElement {

    public ChoiceFormElement(@NonNull ChoiceFormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }

    @NonNull
    @Override
    public ChoiceFormField getFormField() {
        // The cast holds because the only constructor takes a ChoiceFormField.
        return (ChoiceFormField) super.getFormField();
    }

    /** The options to choose from. */
    @NonNull
    public List<ChoiceOption> getOptions() {
        final List<String> labels = getFormField().getFormControl().getOptionLabels();
        final List<String> values = getFormField().getFormControl().getOptionValues();
        final List<ChoiceOption> options = new ArrayList<>(labels.size());
        for (int i = 0; i < labels.size(); i++) {
            // A label with no value at its index doubles as the value: labels [A, B] with values
            // [x] give (A, x) and (B, B), and values past the last label are dropped.
            options.add(new ChoiceOption(labels.get(i), i < values.size() ? values.get(i) : labels.get(i)));
        }
        return options;
    }

    /** Indexes of the selected options, ascending. */
    @NonNull
    public List<Integer> getSelectedIndexes() {
        return getFormField().getFormControl().getSelectedIndexes();
    }

    public void setSelectedIndexes(@NonNull List<Integer> selectedIndexes) {
        getFormField().getFormControl().setSelectedIndexes(new ArrayList<>(selectedIndexes));
        // True is passed unconditionally, so the form is marked modified even when the new
        // selection equals the old one.
        onValueChanged(true);
    }

    /** Whether more than one option can be selected. */
    public boolean isMultiSelectEnabled() {
        return getFormField().getFormControl().isMultiSelect();
    }

    public boolean isSpellCheckEnabled() {
        return getFormField().getFormControl().isSpellCheckEnabled();
    }
}
