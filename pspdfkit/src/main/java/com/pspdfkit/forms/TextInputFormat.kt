package com.pspdfkit.forms

/**
 * The kind of input a text or combo-box field expects, taken from its keystroke script.
 */
enum class TextInputFormat {
    NORMAL,
    NUMBER,
    DATE,
    TIME
}
