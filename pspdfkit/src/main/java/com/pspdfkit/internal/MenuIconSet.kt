/*
 * Resolves the toolbar icon tints and drawable resource ids from the action bar icon style of the
 * context's theme, falling back to a built-in value for each attribute that the style leaves
 * unset. All lookups happen in the constructor, and the styled attributes are released before it
 * returns. Most icons come as a pair, a normal and an activated variant, each with its own
 * attribute; share and print have only one. Only resource ids are kept, and each icon property
 * turns its id into a drawable with the stored context when read.
 */
package com.pspdfkit.internal

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ViewUtils

/**
 * The main toolbar's icons and their tints, read once from the theme's action bar icon style.
 * Each icon getter returns a new drawable, so callers may tint and fade it freely.
 */
class MenuIconSet(private val context: Context) {
    /**
     * Tint for icons in the normal state; white when neither the theme's style nor the default
     * style sets pspdf__iconsColor.
     */
    @ColorInt val iconColor: Int
    /**
     * Tint for the activated state, also white by default, so without styling the two states share
     * one tint.
     */
    @ColorInt val iconColorActivated: Int

    /**
     * Only resource ids are kept, so no drawable is inflated until its icon property is read.
     */
    @DrawableRes private val outlineRes: Int
    @DrawableRes private val outlineActivatedRes: Int
    @DrawableRes private val searchRes: Int
    @DrawableRes private val searchActivatedRes: Int
    @DrawableRes private val thumbnailGridRes: Int
    @DrawableRes private val thumbnailGridActivatedRes: Int
    @DrawableRes private val editAnnotationsRes: Int
    @DrawableRes private val editAnnotationsActivatedRes: Int
    @DrawableRes private val signatureRes: Int
    @DrawableRes private val signatureActivatedRes: Int
    @DrawableRes private val shareRes: Int
    @DrawableRes private val printRes: Int
    @DrawableRes private val settingsRes: Int
    @DrawableRes private val settingsActivatedRes: Int
    @DrawableRes private val readerViewRes: Int
    @DrawableRes private val readerViewActivatedRes: Int
    @DrawableRes private val documentInfoRes: Int
    @DrawableRes private val documentInfoActivatedRes: Int

    init {
        // Attribute values come first from the style the theme names under
        // pspdf__actionBarIconsStyle, then from the default style resource; with null as the
        // attribute set, no XML attributes of a view take part.
        val a = context.theme.obtainStyledAttributes(
            null,
            R.styleable.pspdf__ActionBarIcons,
            R.attr.pspdf__actionBarIconsStyle,
            R.style.PSPDFKit_ActionBarIcons
        )
        // The fallback for both tint colors when no style supplies them.
        val white = ContextCompat.getColor(context, R.color.pspdf__color_white)
        iconColor = a.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColor, white)
        iconColorActivated = a.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColorActivated, white)
        // Local helper: the style's resource id at the index, or the given built-in drawable when
        // the attribute is missing.
        fun res(index: Int, default: Int) = a.getResourceId(index, default)
        outlineRes = res(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIcon, R.drawable.pspdf__ic_outline)
        // Most activated variants fall back to the same drawable as their normal icon, so unstyled
        // they differ only in tint; the thumbnail grid is the only pair whose fallbacks are two
        // different drawables.
        outlineActivatedRes = res(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIconActivated, R.drawable.pspdf__ic_outline)
        searchRes = res(R.styleable.pspdf__ActionBarIcons_pspdf__searchIcon, R.drawable.pspdf__ic_search)
        searchActivatedRes = res(R.styleable.pspdf__ActionBarIcons_pspdf__searchIconActivated, R.drawable.pspdf__ic_search)
        thumbnailGridRes = res(R.styleable.pspdf__ActionBarIcons_pspdf__gridIcon, R.drawable.pspdf__ic_thumbnails)
        thumbnailGridActivatedRes = res(R.styleable.pspdf__ActionBarIcons_pspdf__gridIconActivated, R.drawable.pspdf__ic_thumbnails_active)
        editAnnotationsRes = res(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIcon, R.drawable.pspdf__ic_edit_annotations)
        editAnnotationsActivatedRes =
            res(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIconActivated, R.drawable.pspdf__ic_edit_annotations)
        signatureRes = res(R.styleable.pspdf__ActionBarIcons_pspdf__signatureIcon, R.drawable.pspdf__ic_signature)
        signatureActivatedRes = res(R.styleable.pspdf__ActionBarIcons_pspdf__signatureIconActivated, R.drawable.pspdf__ic_signature)
        shareRes = res(R.styleable.pspdf__ActionBarIcons_pspdf__shareIcon, R.drawable.pspdf__ic_share)
        printRes = res(R.styleable.pspdf__ActionBarIcons_pspdf__printIcon, R.drawable.pspdf__ic_print)
        settingsRes = res(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIcon, R.drawable.pspdf__ic_settings)
        settingsActivatedRes = res(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIconActivated, R.drawable.pspdf__ic_settings)
        readerViewRes = res(R.styleable.pspdf__ActionBarIcons_pspdf__readerViewIcon, R.drawable.pspdf__ic_reader_view)
        readerViewActivatedRes = res(R.styleable.pspdf__ActionBarIcons_pspdf__readerViewIconActivated, R.drawable.pspdf__ic_reader_view)
        documentInfoRes = res(R.styleable.pspdf__ActionBarIcons_pspdf__infoViewIcon, R.drawable.pspdf__ic_info)
        documentInfoActivatedRes = res(R.styleable.pspdf__ActionBarIcons_pspdf__infoViewIconActivated, R.drawable.pspdf__ic_info)
        // The TypedArray must be recycled once the reads are done; every field is assigned above,
        // so nothing reads from it after this.
        a.recycle()
    }

    /**
     * Shared by every icon property below; its result is nullable, so callers must handle a
     * missing drawable.
     */
    private fun drawable(@DrawableRes res: Int): Drawable? = ViewUtils.getDrawable(context, res)

    /**
     * Computed properties with no backing field: each read calls drawable again with the stored id
     * instead of keeping a result here.
     */
    val outlineIcon get() = drawable(outlineRes)
    val outlineIconActivated get() = drawable(outlineActivatedRes)
    val searchIcon get() = drawable(searchRes)
    val searchIconActivated get() = drawable(searchActivatedRes)
    val thumbnailGridIcon get() = drawable(thumbnailGridRes)
    val thumbnailGridIconActivated get() = drawable(thumbnailGridActivatedRes)
    val editAnnotationsIcon get() = drawable(editAnnotationsRes)
    val editAnnotationsIconActivated get() = drawable(editAnnotationsActivatedRes)
    val signatureIcon get() = drawable(signatureRes)
    val signatureIconActivated get() = drawable(signatureActivatedRes)
    /**
     * Share and print have no activated variant.
     */
    val shareIcon get() = drawable(shareRes)
    val printIcon get() = drawable(printRes)
    val settingsIcon get() = drawable(settingsRes)
    val settingsIconActivated get() = drawable(settingsActivatedRes)
    val readerViewIcon get() = drawable(readerViewRes)
    val readerViewIconActivated get() = drawable(readerViewActivatedRes)
    val documentInfoIcon get() = drawable(documentInfoRes)
    val documentInfoIconActivated get() = drawable(documentInfoActivatedRes)
}
