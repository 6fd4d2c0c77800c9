@file:JvmName("FormElementExtensions")

package com.pspdfkit.internal.forms

import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.annotations.actions.JavaScriptAction
import com.pspdfkit.datastructures.Range
import com.pspdfkit.forms.CheckBoxFormElement
import com.pspdfkit.forms.ChoiceFormElement
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.RadioButtonFormElement
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextInputFormat
import com.pspdfkit.internal.jni.NativeTextRange
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * The JavaScript action (if any) that handles keystrokes for this form elements, converted to the corresponding [TextInputFormat].
 */
internal val FormElement.inputFormat: TextInputFormat
    get() {
        // Only a script that begins with one of these keystroke functions is recognised. Any other
        // script, or none at all, falls back to NORMAL.
        val actionScript = javaScriptActionString ?: return TextInputFormat.NORMAL
        return when {
            actionScript.startsWith("AFNumber_Keystroke") -> TextInputFormat.NUMBER
            actionScript.startsWith("AFDate_Keystroke") -> TextInputFormat.DATE
            actionScript.startsWith("AFTime_Keystroke") -> TextInputFormat.TIME
            else -> TextInputFormat.NORMAL
        }
    }

/**
 * The format string extracted from JavaScript action of this form element.
 */
internal val FormElement.formatString: String?
    get() {
        val actionScript = javaScriptActionString ?: return null
        // Group 1 is the text between `("` and the last `")`, so `AFDate_Keystroke("mm/dd/yyyy")`
        // yields `mm/dd/yyyy`. A script whose call has no quoted argument, or has no opening `("`,
        // gives null.
        val formatRegex = """AF\w+_Keystroke.*\("(.*)"\)""".toRegex()
        val result = formatRegex.find(actionScript)

        return result?.groupValues?.get(1)
    }

/**
 * The JavaScript keystroke action script (if any) set for this form element.
 */
internal val FormElement.javaScriptActionString: String?
    get() {
        // Only a JavaScript action on the form-changed trigger counts. Any other action type gives
        // null.
        val javascriptAction = annotation.internal.getAdditionalAction(AnnotationTriggerEvent.FORM_CHANGED) as? JavaScriptAction
        return javascriptAction?.script
    }

/**
 * Executes the keystroke event for this [TextFormElement].
 *
 * @param contents Contents to which the change will be applied.
 * @param change The change to apply.
 * @param range The range of text to be changed.
 * @param isFinal Value indicating whether the user has committed the change or not.
 */
internal fun TextFormElement.executeKeystrokeEvent(contents: String, change: String, range: Range, isFinal: Boolean): KeystrokeEventResult {

    // Technically it is possible to call this function on form elements that belong to a document that
    // doesn't have a data provider and so isn't implicitly attached to a native document.
    // In such cases we can still produce a new contents based on the old ones just not execute any JS.
    var document = annotation.internal.internalDocument

    if (document == null || !document.javaScriptProvider.isJavaScriptEnabled) {
        // Without JavaScript, the change is spliced in directly. For example, "abc" with range
        // 1..2 and change "X" gives "aXc".
        return KeystrokeEventResult(contents.replaceRange(range.startPosition, range.endPosition, change).toString(), null)
    }

    // The native range takes a start and a length, not an end position.
    val textRange = NativeTextRange(range.startPosition, range.length, ArrayList(), ArrayList())
    val result = formField.internal.nativeFormControl.executeKeystrokeEventForTextSelection(contents, change, textRange, isFinal)

    // A missing event or missing `rc` counts as accepted. A rejection without an error produces
    // both a null value and a null message.
    return if (result.error == null && (result.event?.rc ?: true)) {
        KeystrokeEventResult(result.value?.getStringValue(), null)
    } else {
        KeystrokeEventResult(null, result.error?.message)
    }
}

/**
 * Executes the keystroke event for this [ChoiceFormElement].
 *
 * @param contents Contents to which the change will be applied.
 */
internal fun ChoiceFormElement.executeKeystrokeEvent(contents: String): KeystrokeEventResult {
    // Technically it is possible to call this function on form elements that belong to a document that
    // doesn't have a data provider and so isn't implicitly attached to a native document.
    // In such cases we can still produce a new contents based on the old ones just not execute any JS.
    var document = annotation.internal.internalDocument

    if (document == null || !document.javaScriptProvider.isJavaScriptEnabled) {
        // Choice contents are not edited here, so they are returned unchanged when no JavaScript
        // can run.
        return KeystrokeEventResult(contents, null)
    }
    val result = formField.internal.nativeFormControl.executeKeystrokeEventForComboOrListFields(contents)
    return if (result.error == null && (result.event?.rc ?: true)) {
        KeystrokeEventResult(result.value?.getStringValue(), null)
    } else {
        KeystrokeEventResult(null, result.error?.message)
    }
}

/**
 * Executes the keystroke event for the contents of the choice form element. If it
 * succeeds, it also updates the element with the results.
 */
internal fun ChoiceFormElement.executeKeystrokeEventAndUpdateContents() {

    val (newContents, errorMessage) = executeKeystrokeEvent(contents)

    // A rejection without an error also has a null message, so `newContents` is null and
    // `setContents` clears the selection. Only an actual error leaves the element unchanged.
    if (errorMessage == null) {
        setContents(newContents)
    }
}

/**
 * Contents of this [ChoiceFormElement].
 */
internal val ChoiceFormElement.contents: String
    get() {
        if (this is ComboBoxFormElement) {
            val customText = customText
            if (customText != null) {
                return customText
            }
        }
        // Labels are joined in `selectedIndexes` order. For example, indexes [2, 0] with labels A,
        // B, C give "C,A".
        return selectedIndexes
                .joinToString(separator = ",") { options[it].label }
    }

/**
 * Sets the contents of this [ChoiceFormElement]. Passing `null` clears the selection and any custom text.
 */
internal fun ChoiceFormElement.setContents(contents: String?) {
    if (contents == null) {
        if (this is ComboBoxFormElement) {
            setCustomText(null)
        }
        selectedIndexes = emptyList()
        return
    }
    // See if we can find the global index corresponding to this value.
    val index = getOptionIndex(contents)
    // The whole string is matched first, so a single label that contains a comma is still found
    // before splitting on commas.
    if (index >= 0) {
        selectedIndexes = listOf(index)
    } else {
        val optionsStrings = contents.split(",")
        // See if we can find indexes for all these options.
        if (optionsStrings.all { isOption(it) }) {
            // We can, so we'll set these options. We sort the options, so that they're in the order
            // Adobe Reader uses.
            selectedIndexes = optionsStrings.map { getOptionIndex(it) }.sorted()
        } else if (this is ComboBoxFormElement) {
            // Not all found, so set it as a custom text ( if permitted).
            setCustomText(contents)
        }
    }
}

/**
 * With duplicate labels, the first matching option wins, and -1 means no match.
 */
private fun ChoiceFormElement.getOptionIndex(option: String) = options.indexOfFirst { it.label == option }

private fun ChoiceFormElement.isOption(option: String) = getOptionIndex(option) >= 0

/**
 * Helper function to perform actions on form elements asynchronously.
 *
 * The returned Single fails with [IllegalStateException] if the form element is not attached to a document.
 */
internal fun <R : Any> FormElement.executeAsync(block: FormElement.() -> R): Single<R> {
    val document = annotation.internal.internalDocument
                   ?: return Single.error(IllegalStateException("Can't set value to form elements that are not attached to a document!"))

    // `fromCallable` defers the block until subscription, and the block then runs on the
    // document's metadata scheduler instead of the caller's thread.
    return Single.fromCallable { block() }.subscribeOn(document.getMetadataScheduler(5))
}

/**
 * Helper function to perform actions on form elements asynchronously.
 *
 * The returned Completable fails with [IllegalStateException] if the form element is not attached to a document.
 */
internal fun FormElement.executeAsync(block: FormElement.() -> Unit): Completable {
    val document = annotation.internal.internalDocument
                   ?: return Completable.error(IllegalStateException("Can't set value to form elements that are not attached to a document!"))

    return Completable.fromAction { block() }.subscribeOn(document.getMetadataScheduler(5))
}

/**
 * Asynchronously sets the content for this [TextFormElement].
 *
 * @param text The text to be set as form content.
 * @return The Single that finishes after the content was set. It fails with [IllegalStateException]
 * if the form element is not attached to a document.
 */
internal fun TextFormElement.setTextAsync(text: String): Single<Boolean> = executeAsync<Boolean> { setText(text) }

/**
 * Asynchronously selects this [RadioButtonFormElement].
 *
 * @return The Single that finishes after this [RadioButtonFormElement] was selected. It fails with
 * [IllegalStateException] if the form element is not attached to a document.
 */
internal fun RadioButtonFormElement.selectAsync(): Single<Boolean> = executeAsync<Boolean> { select() }

/**
 * Asynchronously toggles the selection of this [CheckBoxFormElement].
 *
 * @return The Single that finishes after the selection of this [CheckBoxFormElement] was updated. It fails
 * with [IllegalStateException] if the form element is not attached to a document.
 */
internal fun CheckBoxFormElement.toggleSelectionAsync(): Single<Boolean> = executeAsync<Boolean> { toggleSelection() }

/**
 * Asynchronously selects the options at the given [selectedIndexes] for this [ChoiceFormElement].
 *
 * @param selectedIndexes The indexes of selected options.
 * @return The Completable that finishes after the indexes of the selected options were set. It fails with
 * [IllegalStateException] if the form element is not attached to a document.
 */
internal fun ChoiceFormElement.setSelectedIndexesAsync(selectedIndexes: List<Int>): Completable = executeAsync {
    // The label is required because the parameter shadows the property. Without it, the line would
    // assign the parameter to itself.
    this@setSelectedIndexesAsync.selectedIndexes = selectedIndexes
    executeKeystrokeEventAndUpdateContents()
}

/**
 * Asynchronously sets the given [customValue] for this [ComboBoxFormElement].
 *
 * @param customValue The custom value to set.
 * @return The Single that finishes after the custom value was set. Value has the true inside
 * the Single if the value was set successfully. It fails with [IllegalStateException] if the form
 * element is not attached to a document.
 */
internal fun ComboBoxFormElement.setCustomValueAsync(customValue: String?): Single<Boolean> = executeAsync<Boolean> {
    // The keystroke event runs only when the custom text was accepted. Otherwise the Single emits
    // false and the contents are not re-evaluated.
    if (setCustomText(customValue)) {
        executeKeystrokeEventAndUpdateContents()
        return@executeAsync true
    }

    return@executeAsync false
}
