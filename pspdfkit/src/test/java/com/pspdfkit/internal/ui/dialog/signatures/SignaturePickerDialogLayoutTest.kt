/*
 * Drives SignaturePickerDialogLayout under Robolectric with a SAVE_IF_SELECTED strategy and a
 * listener that records picks and saves. Every signature passed to onSignatureCreated is picked,
 * but only the one created with the flag set to true also lands in signatureList and
 * onSignatureSaved, carrying biometric data given earlier through onSignatureUiDataCollected.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.graphics.Color
import android.graphics.PointF
import android.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.signatures.listeners.SignatureDialogListener
import com.pspdfkit.signatures.BiometricSignatureData
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.signatures.SignatureOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignaturePickerDialogLayoutTest {

    /**
     * The SDK theme is wrapped around the application context so the views the layout builds can
     * resolve that theme's attributes.
     */
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.pspdf__Theme)

    /**
     * Each call makes a new signature from one stroke of two points.
     */
    private fun drawnSignature() =
        Signature.create(Color.BLACK, 2f, listOf(listOf(PointF(0f, 0f), PointF(10f, 5f))), null, null, 0.01f)

    @Test
    fun createdSignatureIsPickedAndOnlyKeptWhenSavingWasSelectedWithItsUiData() {
        val options = SignatureOptions.Builder().signatureSavingStrategy(SignatureSavingStrategy.SAVE_IF_SELECTED).build()
        val layout = SignaturePickerDialogLayout(context, options, emptyList()) {}
        val picked = mutableListOf<Signature>()
        val saved = mutableListOf<Signature>()
        layout.layoutListener = object : SignatureDialogListener {
            override fun onSignaturePicked(signature: Signature) {
                picked.add(signature)
            }

            override fun onSignaturesDeleted(signatures: List<Signature>) {}

            override fun onSignatureSaved(signature: Signature) {
                saved.add(signature)
            }
        }

        // Created with false: picked, yet neither stored nor saved.
        layout.onSignatureCreated(drawnSignature(), false)
        assertEquals(1, picked.size)
        assertEquals(emptyList<Signature>(), layout.signatureList.value)
        assertEquals(emptyList<Signature>(), saved)

        val signature = drawnSignature()
        val uiData = BiometricSignatureData.Builder().setTimePoints(listOf(1L, 2L)).build()
        // The UI data comes before creation; the last assertion expects it on the picked
        // signature.
        layout.onSignatureUiDataCollected(signature, uiData)
        layout.onSignatureCreated(signature, true)
        assertEquals(2, picked.size)
        // Checks identity: the instance handed to the listener is the one stored and the one
        // saved.
        assertSame(picked[1], layout.signatureList.value.single())
        assertSame(picked[1], saved.single())
        assertEquals(uiData, picked[1].biometricData)
    }
}
