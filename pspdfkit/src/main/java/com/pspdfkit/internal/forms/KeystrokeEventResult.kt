/*
 * Holds a keystroke event's outcome as a nullable value and error string.
 */
package com.pspdfkit.internal.forms

internal data class KeystrokeEventResult(val value: String?, val error: String?)
