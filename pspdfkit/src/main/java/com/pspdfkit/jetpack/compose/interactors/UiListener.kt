package com.pspdfkit.jetpack.compose.interactors

import androidx.compose.runtime.Immutable

/**
 * Class that holds all the operations for UI.
 * The listeners here can be easily kept in memory between recompose, since it's annotated with Immutable.
 * The lambdas you pass to it, similarly to [DocumentListener], need to be remembered to ensure that recomposition will happen only when a given state changes.
 *
 * By doing this, we can make sure the lambdas will be changed only when you change the composable.
 */
@Immutable
class UiListener(
    onImmersiveModeEnabled: ((Boolean) -> Unit)? = null
) {
    /**
     * Copied into a read-only property so the instance stays immutable; null means immersive mode
     * changes are not handled.
     */
    val onImmersiveModeEnabled = onImmersiveModeEnabled
}
