package com.pspdfkit.internal.views.inspector

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Matrix
import androidx.annotation.StyleRes
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.ui.PdfFragment
import kotlin.jvm.JvmStatic

internal object PropertyInspectorViewHelper {
    private val ATTRS = R.styleable.pspdf__PropertyInspector
    private val DEF_STYLE_ATTR = R.attr.pspdf__propertyInspectorStyle
    private val DEF_STYLE_RES = R.style.PSPDFKit_PropertyInspector

    @JvmStatic
    fun getPropertyInspectorStyle(context: Context): TypedArray {
        // Neither a base attribute set nor a view is given, so only the theme's style attribute or
        // the default style resource supplies values. The caller owns the returned array and must
        // recycle it.
        return context.theme.obtainStyledAttributes(null, ATTRS, DEF_STYLE_ATTR, DEF_STYLE_RES)
    }

    @JvmStatic
    @StyleRes
    fun getPropertyInspectorStyleRes(context: Context): Int {
        // Resolves the style resource named by the theme attribute, with the default style as
        // fallback.
        return ThemeUtils.getThemeResourceId(context, DEF_STYLE_ATTR, DEF_STYLE_RES)
    }

    /**
     * Calculates the matrix to transform coordinates from the page coordinate system to the
     * viewport coordinate system that's not affected by the page zoom scale.
     *
     * @param fragment The PDF fragment.
     * @param reuse    If possible, store the matrix in this one instead of creating a new one.
     * @return a matrix for translation from page coordinates into view coordinates without
     * the page scale factor
     */
    @JvmStatic
    fun calculateUnscaledPageToViewTransformation(fragment: PdfFragment, reuse: Matrix?): Matrix {
        // When a reusable matrix is passed it is overwritten in place and returned, so callers
        // must not expect their original values to survive.
        val matrix = reuse ?: Matrix()
        val pageIndex = fragment.pageIndex
        val zoomScale = fragment.getZoomScale(pageIndex)
        fragment.viewProjection.getPageToViewTransformation(pageIndex, matrix)
        // Divides out the zoom after the page-to-view mapping; at zoom 2 a page distance of 10
        // maps to 20 view pixels, and this brings it back to 10. A zoom scale of zero would
        // produce infinite factors.
        matrix.postScale(1f / zoomScale, 1f / zoomScale)
        return matrix
    }
}
