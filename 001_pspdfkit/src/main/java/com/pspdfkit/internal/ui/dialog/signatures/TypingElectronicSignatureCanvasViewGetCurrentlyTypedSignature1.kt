package com.pspdfkit.internal.ui.dialog.signatures

import android.graphics.Bitmap
import android.graphics.RectF
import com.pspdfkit.signatures.Signature
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Function

/**
 * Wraps the typed signature bitmap into a [Signature] whose bounding box spans the whole bitmap.
 */
private object TypingElectronicSignatureCanvasViewGetCurrentlyTypedSignature1 :
    Function<Bitmap, SingleSource<out Signature>> {
    /**
     * The rect runs top = height, bottom = 0, so a 200x50 bitmap gives left 0, top 50, right 200,
     * bottom 0, with y growing upward.
     */
    override fun apply(bitmap: Bitmap): SingleSource<out Signature> {
        return Single.just(
            Signature.create(
                bitmap,
                RectF(0f, bitmap.height.toFloat(), bitmap.width.toFloat(), 0f),
                null,
                null,
                1.0f
            )
        )
    }
}
