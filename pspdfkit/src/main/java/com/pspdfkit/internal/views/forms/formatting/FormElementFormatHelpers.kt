package com.pspdfkit.internal.views.forms.formatting

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings
import android.text.InputType
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextInputFormat
import com.pspdfkit.internal.forms.inputFormat

/**
 *  Returns the combined inputType needed for the [TextFormElement].
 *  Combines the inputType, inputFormat, multiline und isPassword flags into one Int.
 */
internal fun TextFormElement.getBestInputType(contentResolver: ContentResolver): Int {
    // Exactly one of auto-correct or no-suggestions is set.
    var typeFlag = getInputTypeForSpellCheck(isSpellCheckEnabled)
    if (isMultiLine) {
        typeFlag = typeFlag or InputType.TYPE_TEXT_FLAG_MULTI_LINE
    }
    if (isPassword) {
        // Passwords suppress suggestions even when spell check also added auto-correct.
        typeFlag = typeFlag or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        val isNumberClass = (getInputTypeForInputFormat(inputFormat, contentResolver) and InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
        typeFlag = typeFlag or if (isNumberClass) InputType.TYPE_NUMBER_VARIATION_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD
    }
    // The class bits come only from the input format and are ORed in last.
    typeFlag = typeFlag or getInputTypeForInputFormat(inputFormat, contentResolver)
    return typeFlag
}

/**
 *  Returns the inputType constant needed for the [ComboBoxFormElement].
 *  Combines the inputType and the inputFormat in one Int.
 */
internal fun ComboBoxFormElement.getBestInputType(contentResolver: ContentResolver): Int {
    val inputFormat = this.inputFormat
    val spellCheckFlag = getInputTypeForSpellCheck(isSpellCheckEnabled)
    return spellCheckFlag or getInputTypeForInputFormat(inputFormat, contentResolver)
}

/**
 *  Converts between the PDF date format symbols and our usage of the Java SimpleDateFormat
 *  by swapping 'm' and 'M' and replacing "tt" with "a".
 */
internal fun String.convertPdfDateFormatToJavaDateFormat(): String = this.map { currentFormatSymbol ->
    when (currentFormatSymbol) {
        'm' -> 'M'
        'M' -> 'm'
        else -> currentFormatSymbol
    }
}.run {
    // The swap runs before "tt" is replaced, and 't' is never swapped. For example, "mm/dd/yyyy"
    // becomes "MM/dd/yyyy", and "HH:MM tt" becomes "HH:mm a".
    this.joinToString("").replace("tt", "a")
}

private fun getInputTypeForSpellCheck(isSpellCheckEnabled: Boolean) = if (isSpellCheckEnabled) {
    InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
} else {
    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
}

private fun getInputTypeForInputFormat(inputFormat: TextInputFormat, contentResolver: ContentResolver): Int {
    // The affected keyboards get a plain text keyboard instead of a numeric one.
    if (isCommaNotSupported(inputFormat, contentResolver)) {
        return InputType.TYPE_CLASS_TEXT
    }
    return when (inputFormat) {
        TextInputFormat.NUMBER -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        TextInputFormat.DATE, TextInputFormat.TIME -> InputType.TYPE_CLASS_TEXT
        else -> {
            InputType.TYPE_CLASS_TEXT
        }
    }
}

/*
 * Some keyboards don't let number fields use the decimal separator we need.
 * We figure out which keyboard is in use by reading the "DEFAULT_INPUT_METHOD" of the "SETTINGS_SECURE".
 * If this is not one of the affected keyboards, we assume that the keyboard works correctly.
 *
 * Affected keyboards:
 * [com.sec.android.inputmethod/.SamsungKeypad] when [Build.VERSION.SDK_INT < 26]
 * [com.samsung.android.honeyboard/.service.HoneyBoardService] on all SDK levels
 *
 * In these cases TYPE_CLASS_TEXT is used instead.
 */
internal fun isCommaNotSupported(inputFormat: TextInputFormat, contentResolver: ContentResolver): Boolean {
    if (inputFormat != TextInputFormat.NUMBER) {
        // The IME/Keyboard used only has relevance when editing a "Number" field.
        return false
    }
    // This is null when no default is set; then neither comparison below matches and the result is
    // false.
    val currentlyUsingInputMethod = Settings.Secure.getString(contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
    // SamsungKeypad is affected only below API 26 (Android O).
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && SAMSUNG_KEYBOARD == currentlyUsingInputMethod) {
        return true
    }
    if (SAMSUNG_HONEYBOARD == currentlyUsingInputMethod) {
        return true
    }
    return false
}

/**
 * This is matched exactly against the full component string from DEFAULT_INPUT_METHOD.
 */
internal const val SAMSUNG_KEYBOARD = "com.sec.android.inputmethod/.SamsungKeypad"
internal const val SAMSUNG_HONEYBOARD = "com.samsung.android.honeyboard/.service.HoneyBoardService"
