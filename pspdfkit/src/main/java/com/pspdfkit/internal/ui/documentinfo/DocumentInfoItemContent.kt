package com.pspdfkit.internal.ui.documentinfo

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.documentinfo.DocumentInfoState
import com.pspdfkit.internal.documentinfo.DocumentInfoValues
import com.pspdfkit.internal.documentinfo.shouldHideGroup
import com.pspdfkit.internal.documentinfo.shouldHideItem
import com.pspdfkit.internal.documentinfo.updateDocumentInfoGroupWithThemeIcon

/**
 * One group of the document info list: its title, icon and visible items, then a divider. Hidden
 * groups draw nothing.
 */
@Composable
internal fun DocumentInfoItemContent(
  item: DocumentInfoGroup,
  state: DocumentInfoState,
  context: Context,
  values: DocumentInfoValues,
  configuration: OutlineViewThemeConfiguration
) {
  item.updateDocumentInfoGroupWithThemeIcon(state)

  if (!item.shouldHideGroup(context, state.isInEditingMode)) {
    // An empty click handler still makes the group clickable, so it gets a ripple and takes taps
    // that would otherwise reach views behind it.
    Column(
      modifier = Modifier
        .clickable {
          // Intentionally blank.
        }
        .padding(
          start = values.horizontalPaddingStart,
          top = values.verticalPaddingTop,
          end = values.horizontalPaddingEnd,
          bottom = values.verticalPaddingBottom
        )
        .fillMaxWidth()
    ) {
      Text(
        text = item.title,
        color = Color(configuration.documentInfoGroupTitleTextColor),
        fontSize = values.groupTitleTextSize
      )

      // This keeps a fixed gap between the title and the icon and content row, even when every
      // item in the group is hidden.
      Spacer(
        modifier = Modifier
          .height(values.groupTitleMarginBottom)
          .fillMaxWidth()
      )

      Box {
        Image(
          painter = painterResource(id = item.iconResourceId),
          modifier = Modifier
            .padding(start = values.groupIconMarginStarting, top = 0.dp)
            .size(values.groupIconSize),
          contentDescription = null,// Decorative
          colorFilter = ColorFilter.tint(
            Color(configuration.documentInfoGroupIconColor)
          )
        )

        // The start padding is measured from the Box edge, not from the icon, so it has to cover
        // the icon's margin and size or the text will overlap the icon.
        Column(modifier = Modifier.padding(start = values.groupContentMarginStart, top = 0.dp)) {
          item.items.forEachIndexed { index, infoItem ->
            if (!infoItem.shouldHideItem(state)) {
              // Page binding items get their own composable. Every other item type uses the
              // generic one.
              if (infoItem is PageBindingDocumentInfoItem) {
                DocumentIntoPageBindingItemComposable(infoItem, state, values)
              } else {
                DocumentInfoItemComposable(infoItem, state, values)
              }
              // The spacer is skipped only after the last entry by index, so when a later item is
              // hidden, a trailing spacer can still follow the last visible item.
              if (item.items.size - 1 > index) {
                Spacer(modifier = Modifier.height(values.itemSpacing))
              }
            }
          }
        }
      }
    }
    // The divider is inside the visibility check, so a hidden group leaves no separator behind.
    Divider(
      modifier = Modifier.fillMaxWidth().height(0.5.dp).background(color = Color.LightGray)
    )
  }
}
