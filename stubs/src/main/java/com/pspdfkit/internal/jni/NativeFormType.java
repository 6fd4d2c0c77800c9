// Stand-in for the native PDF core: form field types (mapped by ordinal).
package com.pspdfkit.internal.jni;

public enum NativeFormType {
    UNKNOWN,
    PUSHBUTTON,
    RADIOBUTTON,
    CHECKBOX,
    TEXT,
    LISTBOX,
    COMBOBOX,
    SIGNATURE
}
