package com.pspdfkit.document.processor

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.internal.document.processor.DocumentComparisonDialogImpl

/**
 * The dialog that compares a page of an old and a new document: the user taps three matching
 * points on each page, and both pages, drawn in their stroke colors, are written aligned onto each
 * other into one comparison document. Needs the comparison feature of the license.
 */
object DocumentComparisonDialog {
    /**
     * Shows the dialog over [activity]; [onComparisonDocument] receives the Uri of the comparison
     * document, written to [outputFileName].pdf in the files directory.
     */
    @JvmStatic
    fun show(
        activity: FragmentActivity,
        oldDocument: ComparisonDocument,
        newDocument: ComparisonDocument,
        outputFileName: String,
        onComparisonDocument: (Uri) -> Unit
    ) = DocumentComparisonDialogImpl.show(activity, oldDocument, newDocument, outputFileName, onComparisonDocument)
}
