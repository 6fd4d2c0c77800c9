/*
 * Reads the dimension and color resources for the document info layout once, when the object is
 * created. It exposes them as Compose sizes and as color ints. Each value is a property
 * initializer that uses the given Density, so values built for one density must be recreated when
 * the density changes.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import androidx.compose.ui.unit.Density
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.internal.utilities.pxToSp

/**
 * Holds various dimension and color values for the document info view.
 *
 * @param context The context used to retrieve resources.
 * @param density The display density for converting pixel values to density-independent pixels (DP).
 */
internal open class DocumentInfoValues(
    context: Context,
    density: Density,
) {
    /**
     * getDimension returns a float in pixels, already scaled by the display metrics. pxToDp turns
     * it back into a density-independent size for Compose.
     */
    val verticalPaddingTop = context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_top).pxToDp(density)
    val verticalPaddingBottom = context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_bottom).pxToDp(density)
    val horizontalPaddingStart = context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_start).pxToDp(density)
    val horizontalPaddingEnd = context.resources.getDimension(R.dimen.pspdf__document_info_group_margin_end).pxToDp(density)
    val groupTitleMarginBottom = context.resources.getDimension(R.dimen.pspdf__document_info_group_title_margin_bottom).pxToDp(density)
    /**
     * The three text sizes go through pxToSp rather than pxToDp, so they become sp values for
     * Compose text styles.
     */
    val groupTitleTextSize = context.resources.getDimension(R.dimen.pspdf__document_info_group_title_text_size).pxToSp(density)
    val itemTitleTextSize = context.resources.getDimension(R.dimen.pspdf__document_info_item_title_text_size).pxToSp(density)
    val itemValueTextSize = context.resources.getDimension(R.dimen.pspdf__document_info_item_value_text_size).pxToSp(density)
    /**
     * ContextCompat.getColor resolves each color against the context's theme and returns a packed
     * ARGB int with no density conversion.
     */
    val groupTitleTextColor = ContextCompat.getColor(context, R.color.pspdf__document_info_group_title_text_color)
    val itemTitleTextColor = ContextCompat.getColor(context, R.color.pspdf__document_info_item_title_text_color)
    val itemValueTextColor = ContextCompat.getColor(context, R.color.pspdf__document_info_item_value_text_color)
    val groupContentMarginStart = context.resources.getDimension(R.dimen.pspdf__document_info_group_content_margin_start).pxToDp(density)
    val itemSpacing = context.resources.getDimension(R.dimen.pspdf__document_info_item_spacing).pxToDp(density)
    val groupIconSize = context.resources.getDimension(R.dimen.pspdf__document_info_group_icon_size).pxToDp(density)
    val itemTitleAndValueSpacing = context.resources.getDimension(R.dimen.pspdf__document_info_item_title_and_value_spacing).pxToDp(density)
    val groupIconMarginStarting = context.resources.getDimension(R.dimen.pspdf__document_info_group_icon_margin_start).pxToDp(density)
}
