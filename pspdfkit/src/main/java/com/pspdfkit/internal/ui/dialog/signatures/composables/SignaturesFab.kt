/*
 * Wraps a Material floating action button that shows a drawable-resource icon, with a tint,
 * background colour and resting elevation chosen by the caller; a click goes straight to onClick.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.annotation.DrawableRes
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.FloatingActionButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

@Composable
fun SignaturesFab(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int,
    tint: Color,
    backgroundColor: Color,
    elevation: Dp,
    onClick: () -> Unit,
) {
    // Only defaultElevation is overridden, so the pressed and hovered elevations keep the Material
    // defaults.
    FloatingActionButton(
        modifier = modifier,
        onClick = onClick,
        backgroundColor = backgroundColor,
        elevation = FloatingActionButtonDefaults.elevation(defaultElevation = elevation),
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = "",
            tint = tint,
        )
    }
}
