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

    // Set once the text no longer fits, so the size stops growing for this text.
    var reachedWidth by remember(text) { mutableStateOf(false) }

    // The context is read during composition because the layout callback cannot read composition
    // locals itself.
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
        // The width limit is the width available to the text inside the row, after padding and
        // the radio button.
        Text(
            text = text,
            modifier = Modifier
                .padding(start = dimensionResource(R.dimen.pspdf__signatures_font_item_text_padding)),
            onTextLayout = { textLayoutResult ->
                val maxWidth = textLayoutResult.layoutInput.constraints.maxWidth
                if (textLayoutResult.hasVisualOverflow) {
                    //text width needs to be smaller
                    reachedWidth = true
                    // minFontSize is the lower bound, so the size never drops below the value it
                    // started at. The next layout pass measures the smaller size again.
                    if (fontSizeValue > minFontSize) {
                        fontSizeValue = (fontSizeValue.value - 1f).sp
                    }
                } else if (!reachedWidth && textLayoutResult.size.width < maxWidth) {
                    //text width needs to be larger
                    if (fontSizeValue < maxFontSize) {
                        // Each change recomposes and lays the text out again, so the size grows
                        // one sp per layout pass until the text no longer fits the row or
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
