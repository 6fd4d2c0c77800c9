package com.pspdfkit.forms;

/**
 * Kinds of form fields. Listed in the order of the native form types.
 */
public enum FormType {
    UNKNOWN,
    PUSHBUTTON,
    RADIOBUTTON,
    CHECKBOX,
    TEXT,
    LISTBOX,
    COMBOBOX,
    SIGNATURE
}
