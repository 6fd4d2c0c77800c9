/*
 * Compose pieces for a document info screen: a floating button for edit mode, a title-and-value
 * item, and a page binding item with left and right icon choices. Each value is shown through
 * BottomOutlineTextField, which keeps its own text and passes every edit back to a callback that
 * writes it into the item with setLabelValue. Colors come from state.themeConfiguration. When that
 * is null, DocumentInfoItemComposable falls back to DocumentInfoValues, while the button and the
 * page binding item draw nothing. Fields accept input only when the state is in editing mode and
 * the item is editable.
 */
package com.pspdfkit.internal.ui.documentinfo

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.R
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.documentinfo.DocumentInfoState
import com.pspdfkit.internal.documentinfo.DocumentInfoValues
import com.pspdfkit.internal.utilities.LocalizationUtils

@Composable
internal fun DocumentInfoFab(modifier: Modifier = Modifier, state: DocumentInfoState, onClick: () -> Unit) {
    // With no theme configured the button is left out entirely, rather than drawn in default
    // colors.
    val theme = state.themeConfiguration ?: return
    // Read-only documents get no button, so this composable never offers a way into editing mode
    // for them.
    if (state.isReadOnly) return
    // The icon follows the current mode: done while editing, edit otherwise. Switching the mode is
    // left to the caller's onClick.
    val fabIcon = if (state.isInEditingMode) theme.documentInfoFabDoneIcon else theme.documentInfoFabEditIcon

    FloatingActionButton(
        onClick = onClick,
        modifier = modifier.padding(12.dp),
        backgroundColor = Color(theme.documentInfoFabBackgroundColor),
    ) {
        Image(
            painter = painterResource(id = fabIcon),
            contentDescription = null,
            colorFilter = ColorFilter.tint(Color(theme.documentInfoFabIconColor))
        )
    }
}

/**
 * Emits title, spacer and field as siblings with no container of their own, so the caller's layout
 * stacks them.
 */
@Composable
internal fun DocumentInfoItemComposable(infoItem: DocumentInfoItem, state: DocumentInfoState, div: DocumentInfoValues) {
    // The context is used both for localized strings and to read the item's label value.
    val context = LocalContext.current

    //   - The Title of the document info item.
    Text(
        infoItem.labelTitle,
        color = Color(state.themeConfiguration?.documentInfoItemTitleTextColor ?: div.itemTitleTextColor),
        fontSize = div.itemTitleTextSize
    )

    //   - Space.
    Spacer(Modifier.fillMaxWidth().height(div.itemTitleAndValueSpacing))

    //   - The Info Value itself
    BottomOutlineTextField(
        value = infoItem.getLabelValue(context),
        placeholder = LocalizationUtils.getString(context, R.string.pspdf__document_info_not_set),
        enabled = state.isInEditingMode && infoItem.isEditable,
        textSize = div.itemValueTextSize,
        documentInfoItemValueTextColor = state.themeConfiguration?.documentInfoItemValueTextColor ?: div.itemValueTextColor,
        documentInfoItemValueHintTextColor = state.themeConfiguration?.documentInfoItemValueHintTextColor ?: div.itemValueTextColor,
    ) {
        // Update the label value.
        infoItem.setLabelValue(it)
    }
}

@Composable
internal fun PageBindingIcon(
    themeConfiguration: OutlineViewThemeConfiguration,
    pageBinding: PageBinding,
    currentPageBinding: PageBinding,
    inEditingMode: Boolean,
    onClick: () -> Unit
) {
    // Outside editing mode neither binding icon is composed, so only the text part of the row
    // stays visible.
    if (!inEditingMode) return

    val selectedColor = themeConfiguration.documentInfoGroupTitleTextColor

    val context = LocalContext.current
    // Selection is plain equality. For example, with LEFT_EDGE current, the left icon and its
    // caption use the group title color, while the right icon uses the value color and the right
    // caption uses the hint color.
    val isSelected = pageBinding == currentPageBinding
    val iconColor = if (isSelected) selectedColor else themeConfiguration.documentInfoItemValueTextColor
    val textColor = if (isSelected) selectedColor else themeConfiguration.documentInfoItemValueHintTextColor
    // Any binding other than LEFT_EDGE gets the right-edge drawable and caption.
    val imageId = if (pageBinding == PageBinding.LEFT_EDGE) R.drawable.pspdf__document_binding_left else R.drawable.pspdf__document_binding_right
    val textId = if (pageBinding == PageBinding.LEFT_EDGE) R.string.pspdf__page_binding_left else R.string.pspdf__page_binding_right

    // Clickable comes before padding, so the padding is part of the touch area. The background is
    // transparent and paints nothing visible.
    Column(
        modifier = Modifier
            .clickable {
                onClick()
            }
            .padding(horizontal = 16.dp, vertical = 4.dp)
            .background(color = Color.Transparent, shape = CircleShape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = imageId),
            contentDescription = null,
            colorFilter = ColorFilter.tint(Color(iconColor))
        )
        Text(
            LocalizationUtils.getString(context, textId),
            color = Color(textColor),
            fontSize = 12.sp
        )
    }
}

/**
 * A single-line field with a placeholder and an underline sized to the shown text. It draws no
 * border.
 */
@Composable
fun BottomOutlineTextField(
    placeholder: String,
    value: String,
    enabled: Boolean,
    textSize: TextUnit,
    documentInfoItemValueTextColor: Int,
    documentInfoItemValueHintTextColor: Int,
    onValueChange: (String) -> Unit
) {
    // Local text resets whenever the caller passes a different value. Between such changes, typing
    // only updates this state and calls onValueChange.
    var localText by remember(value) { mutableStateOf(value) }

    // This is the text the underline is measured against. When the field is empty it uses the
    // placeholder, so an empty value still gets an underline as wide as the placeholder.
    val updatedText by remember(localText) {
        mutableStateOf(if (localText.isEmpty()) placeholder else localText)
    }

    val textStyle = TextStyle(
        color = Color(documentInfoItemValueTextColor),
        fontSize = textSize
    )
    BasicTextField(
        modifier = Modifier,
        enabled = enabled,
        value = localText,
        onValueChange = {
            localText = it
            onValueChange(it)
        },
        textStyle = textStyle,
        singleLine = true,
        decorationBox = { innerTextField ->
            Column {
                Box(contentAlignment = Alignment.TopStart) {
                    // The placeholder sits in the same top-start Box as the inner field, so both
                    // start at the same corner. It disappears with the first typed character.
                    if (localText.isEmpty()) {
                        // Show placeholder.
                        Text(
                            text = placeholder,
                            color = Color(documentInfoItemValueHintTextColor), // Placeholder color
                            fontSize = textSize
                        )
                    }
                    innerTextField() // Show the actual text field content.
                }
                // The field gets no fixed width, so this line's width is recomputed on each
                // composition from updatedText.
                Box(
                    Modifier
                        // Underline that fits to the text size.
                        .width(measureTextWidth(updatedText, textStyle))
                        .height(0.8.dp)
                        .background(Color(documentInfoItemValueHintTextColor))
                )
            }
        },
    )
}

/**
 * Measures the text in pixels with a remembered TextMeasurer, then converts to dp with the current
 * density. For example, 300 px at density 2 gives 150 dp.
 */
@Composable
fun measureTextWidth(text: String, style: TextStyle): Dp {
    val textMeasurer = rememberTextMeasurer()
    val widthInPixels = textMeasurer.measure(text, style).size.width
    val density = LocalDensity.current
    return with(density) { widthInPixels.toDp() }
}

@Composable
internal fun DocumentIntoPageBindingItemComposable(
    infoItem: PageBindingDocumentInfoItem,
    state: DocumentInfoState,
    div: DocumentInfoValues
) {
    val context = LocalContext.current
    // Unlike DocumentInfoItemComposable, this item has no fallback colors: with no theme it draws
    // nothing.
    val theme = state.themeConfiguration ?: return
    // The row itself.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Composable column for Title and Value.
        var pageBinding by remember(key1 = infoItem.getLabelValue(context)) { mutableStateOf(infoItem.currentPageBinding) }
        // pageBinding is reseeded from the item whenever its label value changes, and currentValue
        // is reread whenever the item's current binding changes. Each icon click changes both, so
        // the field shows the new label on the recomposition that follows.
        val currentValue by remember(key1 = infoItem.currentPageBinding) { mutableStateOf(infoItem.getLabelValue(context)) }
        // Wrapping the column's width leaves the rest of the row to the weighted spacer, which
        // pushes the icons to the end.
        Column(
            modifier = Modifier.wrapContentWidth(Alignment.Start),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start

        ) {
            //   - The Title of the document info item.
            Text(infoItem.labelTitle, color = Color(theme.documentInfoItemTitleTextColor), fontSize = div.itemTitleTextSize)
            // Spacer between Title and Value
            Spacer(Modifier.height(div.itemTitleAndValueSpacing))
            // Value of the document info item.
            BottomOutlineTextField(
                value = currentValue,
                placeholder = LocalizationUtils.getString(context, R.string.pspdf__document_info_not_set),
                enabled = state.isInEditingMode && infoItem.isEditable,
                textSize = div.itemValueTextSize,
                documentInfoItemValueTextColor = theme.documentInfoItemValueTextColor,
                documentInfoItemValueHintTextColor = theme.documentInfoItemValueHintTextColor,
            ) {
                // Set the value of the label to the text input.
                infoItem.setLabelValue(it)
            }
        }
        // Fill the remaining row space.
        Spacer(Modifier.weight(1f, true))

        // Page binding icons.
        PageBindingIcon(theme, PageBinding.LEFT_EDGE, pageBinding, state.isInEditingMode) {
            // Set the page binding to the left edge.
            infoItem.currentPageBinding = PageBinding.LEFT_EDGE
            // The label is set to the enum's string form, so the stored value matches the chosen
            // binding. The local pageBinding is set last; that state change recomposes the row so
            // the selected icon and the field update.
            infoItem.setLabelValue(infoItem.currentPageBinding.toString())
            pageBinding = PageBinding.LEFT_EDGE
        }
        PageBindingIcon(theme, PageBinding.RIGHT_EDGE, pageBinding, state.isInEditingMode) {
            // Set the page binding to the right edge.
            infoItem.currentPageBinding = PageBinding.RIGHT_EDGE
            // Mirrors the left-edge handler: item binding, then label, then local state, in that
            // order.
            infoItem.setLabelValue(infoItem.currentPageBinding.toString())
            pageBinding = PageBinding.RIGHT_EDGE
        }
    }
}
