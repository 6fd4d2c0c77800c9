package com.pspdfkit.internal.ui.javascript

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.ShareCompat
import com.pspdfkit.document.sharing.DefaultDocumentSharingController
import com.pspdfkit.internal.document.javascript.JsMailParams
import com.pspdfkit.internal.utilities.ViewUtils

/**
 * A document sharing controller that shares via mailto:
 */
internal class MailToDocumentSharingController(
    context: Context,
    val mailParams: JsMailParams,
) : DefaultDocumentSharingController(context) {

    /**
     * Runs once the document copy is ready; does nothing if the context is gone or no activity can
     * be found for it.
     */
    override fun onDocumentPrepared(shareUri: Uri) {
        val context = context ?: return
        val activity = ViewUtils.getActivity(context) ?: return
        val builder = ShareCompat.IntentBuilder(activity)
            .setType("application/pdf")
            .addStream(shareUri)
            .addEmailTo(mailParams.to?.split(";")?.toTypedArray() ?: arrayOf())
            .addEmailBcc(mailParams.bcc?.split(";")?.toTypedArray() ?: arrayOf())
            .addEmailCc(mailParams.cc?.split(";")?.toTypedArray() ?: arrayOf())
            .setSubject(mailParams.subject.orEmpty())
            .setText(mailParams.message.orEmpty())
        val intent = builder.intent
        // A selector with a bare "mailto:" URI limits the chooser to mail apps
        // while keeping the send action and the extras set by the builder.
        intent.selector = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))

        val chooserIntent = Intent.createChooser(intent, null)
        context.startActivity(chooserIntent)
    }
}
