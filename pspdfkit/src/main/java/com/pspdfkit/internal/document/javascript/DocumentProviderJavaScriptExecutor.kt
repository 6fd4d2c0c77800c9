package com.pspdfkit.internal.document.javascript

import com.pspdfkit.annotations.LinkAnnotation
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.annotations.actions.JavaScriptAction
import com.pspdfkit.datastructures.Range
import com.pspdfkit.forms.FormElement
import com.pspdfkit.internal.jni.NativeDocumentScriptExecutor
import com.pspdfkit.internal.jni.NativeJSAlertResult
import com.pspdfkit.internal.jni.NativeJSPlatformDelegate
import com.pspdfkit.internal.jni.NativeJSResult
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.utils.PdfLog
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The scripts of a document. Every source (provider) of the document runs its scripts in its own native
 * executor; the host calls the scripts make go to the registered [JsPlatformDelegate]s, and the first
 * delegate that answers wins.
 */
internal class DocumentProviderJavaScriptExecutor(private val document: InternalPdfDocument) : InternalJavaScriptProvider {

    private val platformDelegates = CopyOnWriteArrayList<JsPlatformDelegate>()

    @Volatile private var isEnabled = true

    /** While silent, scripts still run but make no host calls. */
    @Volatile private var isSilent = false

    /** One executor per document source, in provider order. */
    private val executors: List<NativeDocumentScriptExecutor> by lazy {
        val platformDelegate = PlatformDelegate()
        document.nativeDocument.getDocumentProviders().map { NativeDocumentScriptExecutor.create(it, platformDelegate) }
    }

    override fun isJavaScriptEnabled(): Boolean = isEnabled

    override fun setJavaScriptEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    override fun addJsPlatformDelegate(delegate: JsPlatformDelegate) {
        platformDelegates.addIfAbsent(delegate)
    }

    override fun removeJsPlatformDelegate(delegate: JsPlatformDelegate) {
        platformDelegates.remove(delegate)
    }

    override fun removeAllJsPlatformDelegates() {
        platformDelegates.clear()
    }

    override fun ensureJavaScriptInitialized(): Boolean = isEnabled && executors.isNotEmpty()

    override fun setJavaScriptSilentModeEnabled(isJavaScriptSilent: Boolean) {
        isSilent = isJavaScriptSilent
    }

    override fun getDocumentLevelScripts(): List<String> = executors.flatMap { it.documentLevelScripts }

    override fun executeScript(script: String): Boolean = executeScript(script, null)

    /** The script runs in the executor of the sender's source, or of the first source without a sender. */
    override fun executeScript(script: String, sender: ActionSender?): Boolean {
        if (!ensureJavaScriptInitialized()) return false
        val providerIndex = sender?.annotation?.let { document.getProviderIndex(it.pageIndex) } ?: 0
        return executeJavaScript { executors[providerIndex].executeJavascript(script) }
    }

    override fun executeActionForLinkAnnotation(annotation: LinkAnnotation): Boolean {
        val script = (annotation.action as? JavaScriptAction)?.script ?: return false
        return executeScript(script, ActionSender(annotation))
    }

    override fun executeActionForFormElement(formElement: FormElement, annotationTriggerEvent: AnnotationTriggerEvent): Boolean {
        val action = formElement.annotation.internal.getAdditionalAction(annotationTriggerEvent) as? JavaScriptAction ?: return false
        return executeScript(action.script, ActionSender(formElement.annotation))
    }

    override fun executeDocumentLevelScripts() {
        if (!ensureJavaScriptInitialized()) return
        for (executor in executors) {
            executor.documentLevelScripts.forEach { script -> executeJavaScript { executor.executeJavascript(script) } }
        }
    }

    /**
     * Helper that executes a script coming from a type of provider.
     */
    private inline fun executeJavaScript(block: () -> NativeJSResult) = block().error?.run {
        // Failures are logged, not thrown; a result with no error counts as success.
        PdfLog.w("PSPDFKit.JavaScript", "Error executing script: %s", message)
        false
    } ?: true

    /** The first answer of the registered delegates, or null when none answers or the mode is silent. */
    private fun <T : Any> askDelegates(call: (JsPlatformDelegate) -> T?): T? =
        if (isSilent) null else platformDelegates.firstNotNullOfOrNull(call)

    /** Whether a registered delegate made the call. */
    private fun tellDelegates(call: (JsPlatformDelegate) -> Boolean): Boolean = askDelegates { call(it).takeIf { done -> done } } ?: false

    /** Receives the host calls of the native executors. */
    private inner class PlatformDelegate : NativeJSPlatformDelegate() {
        override fun showAlert(title: String, message: String): NativeJSAlertResult? =
            askDelegates { it.showAlert(title, message) }?.let { NativeJSAlertResult.valueOf(it.name) }

        override fun getPageNumber(): Int? = askDelegates { it.getPageNumber() }

        override fun setPageNumber(pageNumber: Int): Boolean = tellDelegates { it.setPageNumber(pageNumber) }

        override fun launchUrl(url: String): Boolean = tellDelegates { it.launchUrl(url) }

        /** An end before the start prints to the last page. */
        override fun print(ui: Boolean, start: Int, end: Int, printAnnotations: Boolean): Boolean {
            val params = JsPrintParams(Range(start, if (end >= start) end - start + 1 else Int.MAX_VALUE - start), ui, printAnnotations)
            return tellDelegates { it.printDocument(params) }
        }

        override fun mailDoc(to: String?, cc: String?, bcc: String?, subject: String?, message: String?): Boolean =
            tellDelegates { it.mailDocument(JsMailParams(to, cc, bcc, subject, message)) }

        override fun importButtonIcon(pageIndex: Int, widgetAnnotationId: Int): Boolean =
            tellDelegates { it.importButtonIcon(pageIndex, widgetAnnotationId) }
    }
}
