/*
 * Resolves the action bar menu's icon tint colors and icon drawables from the theme of a given
 * context, all inside the constructor. The constructor reads one styled-attribute set and takes
 * each color and each icon resource id with a built-in fallback. It then recycles the attribute
 * array and loads a drawable for every stored id. Each id sits next to its drawable as a pair of
 * final fields, so an instance is a fixed snapshot of the theme when it was built, and a theme
 * change needs a new instance.
 */
package com.pspdfkit.internal.ui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * Reads the action bar icon colors, resource ids and drawables from the current theme.
 */
class PdfActivityMenuThemeConfiguration {

    /**
     * Tint for icons in their normal state; it falls back to the pspdf__color_white resource when
     * the resolved style does not set pspdf__iconsColor.
     */
    @ColorInt final int iconsColor;

    /**
     * Tint for icons in their activated state; it has the same fallback as iconsColor, so a theme
     * that sets neither gives both states the same tint.
     */
    @ColorInt final int iconsColorActivated;

    /**
     * Each icon is kept as a resource id plus the drawable loaded from that id; the id holds the
     * theme's value or, if unset, the default named in the constructor.
     */
    final int outlineIcon;
    /**
     * Marked nullable because it holds whatever ViewUtils.getDrawable returned for the id, so
     * callers should check it before use.
     */
    @Nullable final Drawable outlineIconDrawable;

    final int outlineIconActivated;
    @Nullable final Drawable outlineIconActivatedDrawable;

    final int searchIcon;
    @Nullable final Drawable searchIconDrawable;

    final int searchIconActivated;
    @Nullable final Drawable searchIconActivatedDrawable;

    /**
     * The grid icon is the only pair whose activated default is a different drawable
     * (pspdf__ic_thumbnails_active); every other activated id defaults to the same drawable as its
     * normal state.
     */
    final int thumbnailGridIcon;
    @Nullable final Drawable thumbnailGridIconDrawable;

    final int thumbnailGridIconActivated;
    @Nullable final Drawable thumbnailGridIconActivatedDrawable;

    final int editAnnotationsIcon;
    @Nullable final Drawable editAnnotationsIconDrawable;

    final int editAnnotationsIconActivated;
    @Nullable final Drawable editAnnotationsIconActivatedDrawable;

    final int editContentIcon;
    @Nullable final Drawable editContentIconDrawable;

    final int editContentIconActivated;
    @Nullable final Drawable editContentIconActivatedDrawable;

    final int signatureIcon;
    @Nullable final Drawable signatureIconDrawable;

    final int signatureIconActivated;
    @Nullable final Drawable signatureIconActivatedDrawable;

    /**
     * Share and print have only a normal state, with no activated id or drawable.
     */
    final int shareIcon;
    @Nullable final Drawable shareIconDrawable;

    final int printIcon;
    @Nullable final Drawable printIconDrawable;

    final int settingsIcon;
    @Nullable final Drawable settingsIconDrawable;

    final int settingsIconActivated;
    @Nullable final Drawable settingsIconActivatedDrawable;

    final int infoViewIcon;
    @Nullable final Drawable infoViewIconDrawable;

    final int infoViewIconActivated;
    @Nullable final Drawable infoViewIconActivatedDrawable;

    final int readerViewIcon;
    @Nullable final Drawable readerViewIconDrawable;

    final int readerViewIconActivated;
    @Nullable final Drawable readerViewIconActivatedDrawable;

    /**
     * Everything is read eagerly here, so the context passed in must already carry the theme whose
     * styling is wanted.
     */
    public PdfActivityMenuThemeConfiguration(@NonNull final Context context) {
        // With no AttributeSet, values come from the style that the theme names in
        // pspdf__actionBarIconsStyle, or from PSPDFKit_ActionBarIcons when the theme does not set
        // that attribute.
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                null,
                R.styleable.pspdf__ActionBarIcons,
                R.attr.pspdf__actionBarIconsStyle,
                R.style.PSPDFKit_ActionBarIcons);

        // getColor returns the ContextCompat-resolved fallback only when the attribute is missing
        // from the resolved style.
        iconsColor = attributes.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColor, ContextCompat
                .getColor(context, R.color.pspdf__color_white));
        iconsColorActivated = attributes.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColorActivated, ContextCompat
                .getColor(context, R.color.pspdf__color_white));

        // getResourceId returns the drawable the style references, or the built-in default given
        // here when the style leaves it out.
        outlineIcon = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIcon, R.drawable.pspdf__ic_outline);
        searchIcon = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIcon, R.drawable.pspdf__ic_search);
        thumbnailGridIcon = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIcon, R.drawable.pspdf__ic_thumbnails);
        editAnnotationsIcon =
                attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIcon, R.drawable.pspdf__ic_edit_annotations);
        editAnnotationsIconActivated = attributes.getResourceId(
                R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIconActivated,
                R.drawable.pspdf__ic_edit_annotations);
        editContentIcon = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editContentIcon, R.drawable.pspdf__ic_edit_content);
        editContentIconActivated = attributes.getResourceId(
                R.styleable.pspdf__ActionBarIcons_pspdf__editContentIconActivated,
                R.drawable.pspdf__ic_edit_content);
        signatureIcon = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__signatureIcon, R.drawable.pspdf__ic_signature);
        signatureIconActivated = attributes.getResourceId(
                R.styleable.pspdf__ActionBarIcons_pspdf__signatureIconActivated,
                R.drawable.pspdf__ic_signature);
        shareIcon = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__shareIcon, R.drawable.pspdf__ic_share);
        printIcon = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__printIcon, R.drawable.pspdf__ic_print);
        settingsIcon = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIcon, R.drawable.pspdf__ic_settings);

        // Each read uses its own styleable index, so the order of these reads relative to the
        // normal-state ones has no effect.
        outlineIconActivated = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIconActivated, R.drawable.pspdf__ic_outline);
        searchIconActivated = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIconActivated, R.drawable.pspdf__ic_search);
        thumbnailGridIconActivated =
                attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIconActivated, R.drawable.pspdf__ic_thumbnails_active);
        settingsIconActivated =
                attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIconActivated, R.drawable.pspdf__ic_settings);

        readerViewIcon = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__readerViewIcon, R.drawable.pspdf__ic_reader_view);
        readerViewIconActivated =
                attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__readerViewIconActivated, R.drawable.pspdf__ic_reader_view);
        infoViewIcon = attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__infoViewIcon, R.drawable.pspdf__ic_info);
        infoViewIconActivated =
                attributes.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__infoViewIconActivated, R.drawable.pspdf__ic_info);

        // Every value must be read before recycling, and the array must not be used afterwards;
        // the drawable loading below relies only on the stored ids, not on the array.
        attributes.recycle();

        // Each drawable is loaded through the same context as the ids, so it reflects that
        // context's resources, and the result is stored as returned in the matching nullable
        // field.
        thumbnailGridIconDrawable = ViewUtils.getDrawable(context, thumbnailGridIcon);
        thumbnailGridIconActivatedDrawable = ViewUtils.getDrawable(context, thumbnailGridIconActivated);
        outlineIconDrawable = ViewUtils.getDrawable(context, outlineIcon);
        outlineIconActivatedDrawable = ViewUtils.getDrawable(context, outlineIconActivated);
        searchIconDrawable = ViewUtils.getDrawable(context, searchIcon);
        searchIconActivatedDrawable = ViewUtils.getDrawable(context, searchIconActivated);
        editAnnotationsIconDrawable = ViewUtils.getDrawable(context, editAnnotationsIcon);
        editAnnotationsIconActivatedDrawable = ViewUtils.getDrawable(context, editAnnotationsIconActivated);
        editContentIconDrawable = ViewUtils.getDrawable(context, editContentIcon);
        editContentIconActivatedDrawable = ViewUtils.getDrawable(context, editContentIconActivated);
        signatureIconDrawable = ViewUtils.getDrawable(context, signatureIcon);
        signatureIconActivatedDrawable = ViewUtils.getDrawable(context, signatureIconActivated);
        shareIconDrawable = ViewUtils.getDrawable(context, shareIcon);
        printIconDrawable = ViewUtils.getDrawable(context, printIcon);
        settingsIconDrawable = ViewUtils.getDrawable(context, settingsIcon);
        settingsIconActivatedDrawable = ViewUtils.getDrawable(context, settingsIconActivated);
        infoViewIconDrawable = ViewUtils.getDrawable(context, infoViewIcon);
        infoViewIconActivatedDrawable = ViewUtils.getDrawable(context, infoViewIconActivated);
        readerViewIconDrawable = ViewUtils.getDrawable(context, readerViewIcon);
        readerViewIconActivatedDrawable = ViewUtils.getDrawable(context, readerViewIconActivated);
    }

}
