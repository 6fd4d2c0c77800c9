package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

/** Placeholder shown while the signature list is empty. */
@Composable
internal fun AnimatedVisibilityScope.EmptyListState() {
    ComposableSingletonsSignatureListKt.emptyListContent(this)
}
