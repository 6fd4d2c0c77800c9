package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

@Suppress("ConvertLambdaToReference")
internal object ComposableSingletonsSignatureListKt {
    /**
     * Held once in an object so the same composable lambda instance is reused on every
     * composition.
     */
    internal val `lambda-1`: @Composable AnimatedVisibilityScope.() -> Unit = {
        ComposableSingletonsSignatureListKt1(this)
    }
}
