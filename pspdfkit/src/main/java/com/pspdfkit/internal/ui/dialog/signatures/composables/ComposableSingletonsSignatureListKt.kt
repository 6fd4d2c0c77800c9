/*
 * Supplies the signature list's empty-state message as a Compose lambda held in a singleton, so
 * one lambda instance is reused wherever it is passed. The lambda forwards its
 * AnimatedVisibilityScope receiver to EmptyListContent. That renders the localized no-signatures
 * text centered at 21sp, in the current content color at medium alpha.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.pspdfkit.R

@Suppress("ConvertLambdaToReference")
internal object ComposableSingletonsSignatureListKt {
    internal val emptyListContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        EmptyListContent(this)
    }
}

@Suppress("ConvertLambdaToReference")
internal object EmptyListContent {
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        val noSignaturesText = stringResource(R.string.pspdf__no_signatures)
        Text(
            text = noSignaturesText,
            color = LocalContentColor.current.copy(alpha = ContentAlpha.medium),
            fontSize = 21.sp,
            textAlign = TextAlign.Center
        )
    }
}
