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
internal object ComposableSingletonsSignatureListKt1 {
    /**
     * Content of the empty-list placeholder. Its text uses the current content color at medium
     * alpha, 21sp, centred.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        val no_signatures = stringResource(R.string.pspdf__no_signatures)
        Text(
            text = no_signatures,
            color = LocalContentColor.current.copy(alpha = ContentAlpha.medium),
            fontSize = 21.sp,
            textAlign = TextAlign.Center
        )
    }
}
