/*
 * Resolves the outline view's theme once, at construction, into colors and drawable resource IDs
 * that cannot change afterwards. The constructor reads the pspdf__OutlineView styleable from the
 * context's theme through the outline view style attribute, with PSPDFKit_OutlineView as the
 * fallback style. Each field is filled from its themed attribute, or from a library color, a
 * platform color or a drawable when the theme leaves that attribute out. The typed array is then
 * recycled. Callers only read the fields, so one instance can be shared by every view built with
 * the same theme.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import kotlin.jvm.JvmField

/**
 * The context is used only during construction and is not stored. A theme change therefore needs a
 * new instance, because the existing fields keep the values they had when the object was built.
 */
internal class OutlineViewThemeConfiguration(context: Context) {
    /**
     * The value is a packed ARGB color int, not a resource ID, so it can be passed straight to
     * setters such as setBackgroundColor.
     */
    @JvmField
    @ColorInt
    val backgroundColor: Int

    /**
     * Unlike the other resource fields, this one defaults to 0, the null resource ID, when the
     * theme sets no selector. Code that uses it has to treat 0 as "no selector" instead of loading
     * it as a drawable.
     */
    @JvmField
    @DrawableRes
    val listSelector: Int

    @JvmField
    @ColorInt
    val defaultTextColor: Int

    @JvmField
    @ColorInt
    val bookmarksBarBackgroundColor: Int

    @JvmField
    @ColorInt
    val bookmarksBarIconColor: Int

    @JvmField
    @ColorInt
    val bookmarksCurrentPageColor: Int

    @JvmField
    @DrawableRes
    val bookmarksAddIcon: Int

    @JvmField
    @DrawableRes
    val bookmarksEditIcon: Int

    @JvmField
    @DrawableRes
    val bookmarksDoneIcon: Int

    /**
     * The name has no bookmarks prefix, but it is read from the bookmarksGroupIndicatorIconColor
     * attribute.
     */
    @JvmField
    @ColorInt
    val groupIndicatorIconColor: Int

    @JvmField
    @DrawableRes
    val bookmarksDeleteIcon: Int

    @JvmField
    @ColorInt
    val bookmarksDeleteIconColor: Int

    @JvmField
    @ColorInt
    val bookmarksDeleteBackgroundColor: Int

    @JvmField
    @DrawableRes
    val bookmarksDragHandleIcon: Int

    @JvmField
    @ColorInt
    val bookmarksDragHandleIconColor: Int

    @ColorInt
    val annotationsBarBackgroundColor: Int

    @ColorInt
    val annotationsBarIconColor: Int

    @DrawableRes
    val annotationsEditIcon: Int

    @DrawableRes
    val annotationsDoneIcon: Int

    @DrawableRes
    val annotationsDeleteIcon: Int

    @ColorInt
    val annotationsDeleteIconColor: Int

    @DrawableRes
    val annotationsDragHandleIcon: Int

    @ColorInt
    val annotationsDragHandleIconColor: Int

    @JvmField
    @DrawableRes
    val navigationTabOutlineIcon: Int

    @JvmField
    @DrawableRes
    val navigationTabBookmarksIcon: Int

    @JvmField
    @DrawableRes
    val navigationTabAnnotationsIcon: Int

    @JvmField
    @DrawableRes
    val navigationTabEmbeddedFilesIcon: Int

    @JvmField
    @DrawableRes
    val navigationTabDocumentInfoIcon: Int

    @JvmField
    @ColorInt
    val navigationTabIconsColor: Int

    @JvmField
    @ColorInt
    val navigationTabIconsColorSelected: Int

    @JvmField
    @ColorInt
    val navigationTabBackgroundColor: Int

    @ColorInt
    val documentInfoGroupTitleTextColor: Int

    @ColorInt
    val documentInfoItemTitleTextColor: Int

    @ColorInt
    val documentInfoItemValueTextColor: Int

    @ColorInt
    val documentInfoItemValueHintTextColor: Int

    @ColorInt
    val documentInfoGroupIconColor: Int

    @DrawableRes
    val documentInfoContentIcon: Int

    @DrawableRes
    val documentInfoChangesIcon: Int

    @DrawableRes
    val documentInfoSizeIcon: Int

    @ColorInt
    val documentInfoFabBackgroundColor: Int

    @ColorInt
    val documentInfoFabIconColor: Int

    @DrawableRes
    val documentInfoFabEditIcon: Int

    @DrawableRes
    val documentInfoFabDoneIcon: Int

    /**
     * Because the AttributeSet is null, no per-view XML attributes take part. Values come from the
     * style that the theme's pspdf__outlineViewStyle points to, or from PSPDFKit_OutlineView when
     * the theme does not define that attribute. An attribute missing from both falls through to
     * the default argument of each getter below.
     */
    init {
        val attributes =
            context.theme.obtainStyledAttributes(
                null, R.styleable.pspdf__OutlineView,
                R.attr.pspdf__outlineViewStyle,
                R.style.PSPDFKit_OutlineView
            )

        // getColor returns the default only when the attribute is unset. For example, a theme
        // whose outline style omits pspdf__backgroundColor gets pspdf__color_white. If the
        // attribute holds a color state list, the list's default color is returned.
        backgroundColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__backgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white)
        )
        listSelector = attributes.getResourceId(R.styleable.pspdf__OutlineView_pspdf__listItemSelector, 0)
        defaultTextColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__defaultTextColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black)
        )
        bookmarksBarBackgroundColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksBarBackgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white)
        )
        bookmarksBarIconColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksBarIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black)
        )
        // pspdf__color is also the default for the selected tab icon color and the document info
        // FAB background. Together they give one accent color unless the theme overrides them
        // separately.
        bookmarksCurrentPageColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksCurrentPageColor,
            ContextCompat.getColor(context, R.color.pspdf__color)
        )
        bookmarksAddIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksAddIcon,
            R.drawable.pspdf__ic_add
        )
        bookmarksEditIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksEditIcon,
            R.drawable.pspdf__ic_edit
        )
        bookmarksDoneIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksDoneIcon,
            R.drawable.pspdf__ic_done
        )
        groupIndicatorIconColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksGroupIndicatorIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black)
        )
        bookmarksDeleteIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksDeleteIcon,
            R.drawable.pspdf__ic_delete
        )
        // Both delete defaults are platform constants, not library color resources. Overriding the
        // library's color resources, for example per configuration, does not change them; only the
        // theme attributes do.
        bookmarksDeleteIconColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksDeleteIconColor,
            Color.WHITE
        )
        bookmarksDeleteBackgroundColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksDeleteBackgroundColor,
            Color.RED
        )
        bookmarksDragHandleIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksDragHandleIcon,
            R.drawable.pspdf__ic_drag_handle
        )
        bookmarksDragHandleIconColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__bookmarksDragHandleIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black)
        )
        // The annotation toolbar defaults reuse the bookmark drawables (edit, done, delete, drag
        // handle). They are read from separate attributes, so a theme can restyle one list without
        // affecting the other.
        annotationsEditIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__annotationsEditIcon,
            R.drawable.pspdf__ic_edit
        )
        annotationsDoneIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__annotationsDoneIcon,
            R.drawable.pspdf__ic_done
        )
        annotationsDeleteIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__annotationsDeleteIcon,
            R.drawable.pspdf__ic_delete
        )
        // No background color is read for the annotation delete action, and its icon defaults to
        // black. The bookmark delete, by contrast, defaults to white on red.
        annotationsDeleteIconColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__annotationsDeleteIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black)
        )
        annotationsDragHandleIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__annotationsDragHandleIcon,
            R.drawable.pspdf__ic_drag_handle
        )
        annotationsDragHandleIconColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__annotationsDragHandleIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black)
        )
        navigationTabOutlineIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabOutlineIcon,
            R.drawable.pspdf__ic_outline_view_outline
        )
        navigationTabBookmarksIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabBookmarksIcon,
            R.drawable.pspdf__ic_outline_view_bookmarks
        )
        navigationTabAnnotationsIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabAnnotationsIcon,
            R.drawable.pspdf__ic_outline_view_annotations
        )
        // The embedded files tab defaults to the paperclip file icon rather than an outline view
        // icon.
        navigationTabEmbeddedFilesIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabEmbeddedFilesIcon,
            R.drawable.pspdf__file_icon_paperclip
        )
        navigationTabDocumentInfoIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabDocumentInfoIcon,
            R.drawable.pspdf__ic_outline_view_information
        )
        // The unselected and selected tab colors are separate fields, so the tab strip can show
        // which tab is active by switching between them.
        navigationTabIconsColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabIconsColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray)
        )
        navigationTabIconsColorSelected = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabIconsColorSelected,
            ContextCompat.getColor(context, R.color.pspdf__color)
        )
        navigationTabBackgroundColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__navigationTabBackgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white)
        )
        // These two fields are declared among the annotation fields but assigned here. The order
        // of assignment does not matter because every value comes from the same typed array.
        // Kotlin only requires each val to be assigned exactly once before init ends.
        annotationsBarBackgroundColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__annotationsBarBackgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white)
        )
        annotationsBarIconColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__annotationsBarIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_black)
        )
        // The document info text colors fall back to dedicated library color resources, not the
        // shared black, white and gray used elsewhere in this class.
        documentInfoGroupTitleTextColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoGroupTitleTextColor,
            ContextCompat.getColor(context, R.color.pspdf__document_info_group_title_text_color)
        )
        documentInfoItemTitleTextColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoItemTitleTextColor,
            ContextCompat.getColor(context, R.color.pspdf__document_info_item_title_text_color)
        )
        documentInfoItemValueTextColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoItemValueTextColor,
            ContextCompat.getColor(context, R.color.pspdf__document_info_item_value_text_color)
        )
        documentInfoItemValueHintTextColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoItemValueHintTextColor,
            ContextCompat.getColor(context, R.color.pspdf__document_info_item_value_hint_text_color)
        )
        documentInfoGroupIconColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoGroupIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_gray)
        )
        // Each document info group heading has its own icon attribute: content, changes and size.
        // Their defaults are the outline, info and size drawables.
        documentInfoContentIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoContentIcon,
            R.drawable.pspdf__ic_outline
        )
        documentInfoChangesIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoChangesIcon,
            R.drawable.pspdf__ic_info
        )
        documentInfoSizeIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoSizeIcon,
            R.drawable.pspdf__ic_size
        )
        documentInfoFabBackgroundColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoFabBackgroundColor,
            ContextCompat.getColor(context, R.color.pspdf__color)
        )
        documentInfoFabIconColor = attributes.getColor(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoFabIconColor,
            ContextCompat.getColor(context, R.color.pspdf__color_white)
        )
        // The FAB edit and done icons default to the same drawables as the bookmark and annotation
        // edit and done actions. Code that switches between editing and done states can therefore
        // use any of the three pairs interchangeably under the default theme.
        documentInfoFabEditIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoFabEditIcon,
            R.drawable.pspdf__ic_edit
        )
        documentInfoFabDoneIcon = attributes.getResourceId(
            R.styleable.pspdf__OutlineView_pspdf__documentInfoFabDoneIcon,
            R.drawable.pspdf__ic_done
        )

        // The typed array must not be read after this call. Any new attribute lookup has to be
        // added above it.
        attributes.recycle()
    }
}
