package com.pspdfkit.ui;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

/**
 * Describes api that allows to configure actual toolbars.
 */
public interface PdfActivityToolbarApi {

    /**
     * Get the color of the toolbar icons.
     */
    @ColorInt
    int getToolbarIconsColor();

    /**
     * Set the color of the toolbar icons.
     */
    void setToolbarIconsColor(@ColorInt int color);

    /**
     * Get the color of the toolbar icons that have activation state.
     */
    @ColorInt
    int getToolbarIconsColorActivated();

    /**
     * Set the color of the toolbar icons that have activation state.
     */
    void setToolbarIconsColorActivated(@ColorInt int color);

    /**
     * Returns resource id used in outline button.
     */
    @DrawableRes
    int getOutlineIcon();

    /**
     * Change resource id used for outline button.
     */
    void setOutlineIcon(@DrawableRes int outlineIcon);

    /**
     * Returns resource id used in search button.
     */
    @DrawableRes
    int getSearchIcon();

    /**
     * Change resource id used for search button.
     */
    void setSearchIcon(@DrawableRes int searchIcon);

    /**
     * Returns resource id used in thumbnail grid button.
     */
    @DrawableRes
    int getThumbnailGridIcon();

    /**
     * Change resource id used for thumbnail grid button.
     */
    void setThumbnailGridIcon(@DrawableRes int thumbnailGridIcon);

    /**
     * Returns resource id used in edit annotations button.
     */
    @DrawableRes
    int getEditAnnotationsIcon();

    /**
     * Change resource id used for edit annotations button.
     */
    void setEditAnnotationsIcon(@DrawableRes int editAnnotationsIcon);

    /**
     * Returns resource id used in share button.
     */
    @DrawableRes
    int getShareIcon();

    /**
     * Change resource id used for share button.
     */
    void setShareIcon(@DrawableRes int shareIcon);

    /**
     * Returns resource id used in print button.
     */
    @DrawableRes
    int getPrintIcon();

    /**
     * Change resource id used for print button.
     */
    void setPrintIcon(@DrawableRes int printIcon);

    /**
     * Returns resource id used in settings button.
     */
    @DrawableRes
    int getSettingsIcon();

    /**
     * Change resource id used for settings button.
     */
    void setSettingsIcon(@DrawableRes int settingsIcon);

    /**
     * Returns resource id used in activated outline button.
     */
    @DrawableRes
    int getOutlineIconActivated();

    /**
     * Change resource id used for activated outline button.
     */
    void setOutlineIconActivated(@DrawableRes int outlineIconActivated);

    /**
     * Returns resource id used in activated search button.
     */
    @DrawableRes
    int getSearchIconActivated();

    /**
     * Change resource id used for activated search button.
     */
    void setSearchIconActivated(@DrawableRes int searchIconActivated);

    /**
     * Returns resource id used in activated thumbnail grid button.
     */
    @DrawableRes
    int getThumbnailGridIconActivated();

    /**
     * Change resource id used for activated thumbnail grid button.
     */
    void setThumbnailGridIconActivated(@DrawableRes int thumbnailGridIconActivated);

    /**
     * Returns resource id used in activated edit annotations button.
     */
    @DrawableRes
    int getEditAnnotationsIconActivated();

    /**
     * Change resource id used for activated edit annotations button.
     */
    void setEditAnnotationsIconActivated(@DrawableRes int editAnnotationsIconActivated);

    /**
     * Returns resource id used in activated settings button.
     */
    @DrawableRes
    int getSettingsIconActivated();

    /**
     * Change resource id used for activated settings button.
     */
    void setSettingsIconActivated(@DrawableRes int settingsIconActivated);

}
