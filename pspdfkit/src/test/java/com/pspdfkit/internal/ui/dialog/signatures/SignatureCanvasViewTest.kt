/*
 * Synthetic touch events draw a line on LegacySignatureCanvasView, and the test checks that it
 * becomes an ink signature. The signature keeps the signer id and flips each y so it grows upward.
 * The test also checks that clearing the canvas tells the listener and leaves neither lines nor a
 * signature. The view is built on the application context wrapped in the library theme.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.os.SystemClock
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.pspdfkit.R
import com.pspdfkit.annotations.AnnotationType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignatureCanvasViewTest {

    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.pspdf__Theme)

    /**
     * Down time and event time are the same, and meta state is 0. The view handles each event like
     * a real touch.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    @Test
    fun drawnLineBecomesAnInkSignatureWithYGrowingUpwardAndClearingEmptiesTheCanvas() {
        val canvas = LegacySignatureCanvasView(context)
        // A layout 200 tall means each stored y is 200 minus the touch y: 150 becomes 50, 50
        // becomes 150, and 40 becomes 160.
        canvas.layout(0, 0, 300, 200)
        var cleared = false
        // Only the clear callback records anything, so the test can check that clearCanvas fired
        // it.
        canvas.setListener(object : SignatureCanvasView.Listener {
            override fun onDrawingStart() {}
            override fun onDrawingUpdated() {}
            override fun onSignatureRestored() {}
            override fun onSignatureCanvasCleared() {
                cleared = true
            }
        })

        touch(canvas, MotionEvent.ACTION_DOWN, 10f, 150f)
        touch(canvas, MotionEvent.ACTION_MOVE, 100f, 50f)
        // Down, move and up give one line of three points, each with a time point.
        touch(canvas, MotionEvent.ACTION_UP, 200f, 40f)

        // The !! fails the test if the view returns no signature.
        val signature = canvas.getCurrentlyDrawnSignature("signer")!!
        assertEquals(AnnotationType.INK, signature.annotationType)
        assertEquals("signer", signature.signerIdentifier)
        // single() fails unless exactly one line was drawn. The points must match the flipped
        // coordinates traced at layout.
        assertEquals(listOf(10f to 50f, 100f to 150f, 200f to 160f), signature.lines.single().map { it.x to it.y })
        assertEquals(3, canvas.createCurrentlyDrawnSignatureUiData().timePoints?.size)

        canvas.clearCanvas()
        assertTrue(cleared)
        assertNull(canvas.currentLines)
        // After clearing, both the lines and the signature are null, whatever signer id is passed.
        assertNull(canvas.getCurrentlyDrawnSignature(null))
    }
}
