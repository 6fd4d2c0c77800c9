package com.pspdfkit.internal.ui.composables

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

/**
 * Create a Compose view, optionally with the passed [content].
 *
 * It uses the [ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed] strategy to ensure the composition is disposed of
 * when the lifecycle of the hosting view tree is destroyed.
 */
internal fun createComposeView(
        context: Context,
        content: @Composable () -> Unit = {},
): ComposeView {
    return ComposeView(context).apply {
        // Disposes the composition when the hosting tree's lifecycle is destroyed rather than on
        // detach, so moving between parents keeps its state.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent { content() }
    }
}
