/*
 * Resolves the four text block frame colors used in content editing, for normal and inverted
 * display. The normal colors default to the theme's colorPrimary. The inverted-mode colors default
 * to the inverse of their normal counterpart.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.utilities.ThemeUtils

class ContentEditingThemingConfiguration(context: Context) {
    @ColorInt
    val blockFrameColor: Int

    @ColorInt
    val blockFrameColorInvertedMode: Int

    @ColorInt
    val editedBlockFrameColor: Int

    @ColorInt
    val editedBlockFrameColorInvertedMode: Int

    init {
        val attrs = context.theme.obtainStyledAttributes(null, R.styleable.pspdf__ContentEditing, R.attr.pspdf__contentEditingStyle, R.style.PSPDFKit_ContentEditing)
        // This calls TypedArray's own getColor, so the colorPrimary default is resolved before the
        // lookup even when the attribute is set.
        this.blockFrameColor = attrs.getColor(R.styleable.pspdf__ContentEditing_pspdf__textBlockFrameColor, ThemeUtils.getThemeColor(context, R.attr.colorPrimary))
        this.editedBlockFrameColor = attrs.getColor(R.styleable.pspdf__ContentEditing_pspdf__editedTextBlockFrameColor, ThemeUtils.getThemeColor(context, R.attr.colorPrimary))
        // The normal frame colors must be assigned first, because these defaults are computed from
        // them.
        this.blockFrameColorInvertedMode = attrs.getColor(R.styleable.pspdf__ContentEditing_pspdf__textBlockFrameColorInvertedMode, DrawingUtils.invertColor(this.blockFrameColor))
        this.editedBlockFrameColorInvertedMode = attrs.getColor(R.styleable.pspdf__ContentEditing_pspdf__editedTextBlockFrameColorInvertedMode, DrawingUtils.invertColor(this.editedBlockFrameColor))
        attrs.recycle()
    }
}
