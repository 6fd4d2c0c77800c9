package com.pspdfkit.internal.views.page;

import androidx.annotation.NonNull;

import com.pspdfkit.forms.FormElement;

/**
 * Starts editing the form elements of one page when they are tapped.
 */
public class FormEditor {
    @NonNull private final PageLayout pageLayout;

    public FormEditor(@NonNull PageLayout pageLayout) {
        this.pageLayout = pageLayout;
    }

    public void onTapOnFormElement(@NonNull FormElement formElement) {
        pageLayout.getParentView().enterFormEditingMode(formElement);
    }
}
