package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.functions.Consumer

@Suppress("ConvertLambdaToReference")
private object TypingElectronicSignatureLayoutInit512 : Consumer<Throwable> {
    /**
     * Only logs the failed bitmap conversion, so no signature is created and the listener is never
     * told.
     */
    override fun accept(throwable: Throwable) {
        PdfLog.e("PSPDFKit.ElectronicSignatures", throwable, "Can't import typed signature: Bitmap conversion failed.")
    }
}
