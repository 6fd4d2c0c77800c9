package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle

/**
 * Title bar of the signature dialogs: an action icon at the start and the title. With
 * [showEndAction] an empty box as large as the start action follows the title, so the title stays
 * centred between them.
 */
@Composable
internal fun DialogTitleBar(
    title: String,
    titleTextStyle: TextStyle,
    containerModifier: Modifier,
    @DrawableRes startActionImageId: Int,
    startActionColor: Color,
    startActionModifier: Modifier,
    startAction: () -> Unit,
    showEndAction: Boolean,
    titleModifier: Modifier,
) {
    Row(modifier = containerModifier, verticalAlignment = Alignment.CenterVertically) {
        Icon(
            painter = painterResource(startActionImageId),
            contentDescription = null,
            tint = startActionColor,
            modifier = Modifier.clickable(onClick = startAction).then(startActionModifier),
        )
        Text(text = title, style = titleTextStyle, modifier = titleModifier.weight(1f), maxLines = 1)
        if (showEndAction) {
            Box(modifier = startActionModifier)
        }
    }
}
