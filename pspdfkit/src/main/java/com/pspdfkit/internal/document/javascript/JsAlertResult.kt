package com.pspdfkit.internal.document.javascript

/**
 * Enum type for representing possible return values of the JavaScript `alert` function.
 */
internal enum class JsAlertResult {
    /** User pressed the 'Ok' button. */
    OK,

    /** User pressed the 'Cancel' button. */
    CANCEL,

    /** User pressed the 'No' button. */
    NO,

    /** User pressed the 'Yes' button. */
    YES
}
