/*
 * Shows a scrolling list of fonts, each row previewing the typed signature (or a generic label
 * when nothing was typed) in that font. The list keeps its own selected font, starting with the
 * first one. A tap updates that choice and then reports it through onFontSelected. The selected
 * row is drawn in fontColor, and the other rows are drawn in a faded mix of fontColor and the list
 * background.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.pspdfkit.R
import com.pspdfkit.ui.fonts.Font

@Composable
fun FontList(
    fonts: List<Font>,
    onFontSelected: (Font) -> Unit,
    modifier: Modifier = Modifier,
    fontColor: Int,
    typedSignature: String?,
) {
    val scrollState = rememberLazyListState()
    val context = LocalContext.current
    val backgroundColor = ContextCompat.getColor(context, R.color.pspdf__electronic_signature_font_select_bg_color)
    // This expects a non-empty list, because first() throws on an empty one. The selection is set
    // only on first composition, so a later fonts list does not reset it.
    var selectedFont by remember { mutableStateOf(fonts.first()) }
    // Falls back to a generic label when nothing (or only whitespace) was typed.
    val textToDisplay by remember(typedSignature) {
        // Being keyed on typedSignature, the label is recomputed only when that argument changes.
        mutableStateOf(if (typedSignature != null && typedSignature.trim().isNotEmpty()) typedSignature else context.getString(R.string.pspdf__signature))
    }
    LazyColumn(
        modifier = modifier
            .background(colorResource(id = R.color.pspdf__electronic_signature_font_select_bg_color))
            .padding(bottom = dimensionResource(id = R.dimen.pspdf__signatures_font_list_bottom_padding)),
        state = scrollState,
    ) {
        items(fonts) { font ->
            val isFontSelected = selectedFont == font
            FontItem(
                text = textToDisplay,
                isFontSelected = isFontSelected,
                onFontSelected = {
                    selectedFont = font
                    onFontSelected(font)
                },
                fontStyle = TextStyle(
                    fontFamily = font.defaultTypeface?.let { FontFamily(it) },
                    color =
                    if (isFontSelected) {
                        // A missing defaultTypeface gives a null fontFamily, so the row falls back
                        // to the default font.
                        Color(fontColor)
                    } else {
                        // blendARGB moves 30% of the way from the background toward fontColor. For
                        // example, black text on white gives channels of about 178 each.
                        Color(
                            ColorUtils.blendARGB(
                                backgroundColor,
                                fontColor,
                                UNSELECTED_FONT_ALPHA,
                            ),
                        )
                    },
                ),
                maxFontSize = 30.sp,
                minFontSize = 12.sp,
            )
            // A divider follows every row, including the last one.
            Divider()
        }
    }
}

private const val UNSELECTED_FONT_ALPHA = 0.3f
