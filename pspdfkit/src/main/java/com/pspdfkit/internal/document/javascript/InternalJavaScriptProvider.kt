/*
 * Adds internal controls to the public provider: platform delegates, silent mode, initialization
 * and scripts tied to a sender.
 */
package com.pspdfkit.internal.document.javascript

import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.javascript.JavaScriptProvider

internal interface InternalJavaScriptProvider : JavaScriptProvider, DocumentJavaScriptExecutor {

    fun addJsPlatformDelegate(delegate: JsPlatformDelegate)

    fun removeJsPlatformDelegate(delegate: JsPlatformDelegate)

    fun removeAllJsPlatformDelegates()

    fun getDocumentLevelScripts(): List<String>

    /**
     * The page of the sender's annotation picks the document source that runs the script; a null
     * sender uses the first source.
     */
    fun executeScript(script: String, sender: ActionSender?): Boolean

    fun ensureJavaScriptInitialized(): Boolean

    fun setJavaScriptSilentModeEnabled(isJavaScriptSilent: Boolean)
}
