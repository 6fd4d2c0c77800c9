package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.pspdfkit.R

/**
 * Shows one selectable font row whose preview text is sized at runtime, between minFontSize and
 * maxFontSize, based on its measured width.
 */
@Composable
internal fun FontItem(
    text: String,
    isFontSelected: Boolean,
    onFontSelected: () -> Unit,
    fontStyle: TextStyle,
    maxFontSize: TextUnit,
    minFontSize: TextUnit
) {

    //The current font size
    var fontSizeValue by remember { mutableStateOf(minFontSize) }

    // The context is read during composition because the layout callback needs it for the display
    // width and cannot read composition locals itself.
    val context = LocalContext.current

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensionResource(R.dimen.pspdf__signatures_font_item_height))
            .padding(horizontal = dimensionResource(R.dimen.pspdf__signatures_font_item_padding)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        RadioButton(
            selected = isFontSelected,
            onClick = onFontSelected,
            colors = RadioButtonDefaults.colors(selectedColor = colorResource(id = R.color.pspdf__color)),
        )
        // The width limit is the full display width in pixels, not the row width, so padding and
        // the radio button are not subtracted.
        Text(
            text = text,
            modifier = Modifier
                .padding(start = dimensionResource(R.dimen.pspdf__signatures_font_item_text_padding)),
            onTextLayout = { textLayoutResult ->
                val maxWidth = context.resources.displayMetrics.widthPixels
                if (textLayoutResult.size.width > maxWidth) {
                    //text width needs to be smaller
                    while (textLayoutResult.size.width > maxWidth) {
                        // minFontSize is the lower bound, so the size never drops below the value
                        // it started at.
                        if (fontSizeValue <= minFontSize) {
                            break
                        }
                        fontSizeValue = (fontSizeValue.value - 1f).sp
                    }
                } else if (textLayoutResult.size.width < maxWidth) {
                    //text width needs to be larger
                    if (fontSizeValue < maxFontSize) {
                        // Each change recomposes and lays the text out again, so the size grows
                        // one sp per layout pass until the text is as wide as the display or
                        // maxFontSize is reached.
                        fontSizeValue = (fontSizeValue.value + 1f).sp
                    }
                }
            },
            style = fontStyle.copy(fontSize = fontSizeValue),
            maxLines = 1
        )
    }
}
