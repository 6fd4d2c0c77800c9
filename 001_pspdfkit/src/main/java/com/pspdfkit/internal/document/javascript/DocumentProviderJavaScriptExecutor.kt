package com.pspdfkit.internal.document.javascript

import com.pspdfkit.internal.jni.NativeJSResult
import com.pspdfkit.utils.PdfLog

/**
 * Helper that executes a script coming from a type of provider.
 */
private inline fun executeJavaScript(block: () -> NativeJSResult) = block().error?.run {
    // Failures are logged, not thrown; a result with no error counts as success.
    PdfLog.w("PSPDFKit.JavaScript", "Error executing script: %s", message)
    false
} ?: true
