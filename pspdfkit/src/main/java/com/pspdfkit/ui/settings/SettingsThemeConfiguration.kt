/*
 * Resolves every color, drawable, border width and animation URL the settings dialog needs from
 * the context theme, once, at construction. Values are read from two styled attribute arrays and
 * from theme colors. Each missing entry falls back to a built-in default or resource. Both arrays
 * are recycled in the init block, which runs after every property initializer above it.
 */
package com.pspdfkit.ui.settings

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeUtils

class SettingsThemeConfiguration(context: Context) {
    /**
     * Read only while the properties below are being initialized; it is recycled in init before
     * the constructor returns.
     */
    val typedArray: TypedArray = context.theme.obtainStyledAttributes(R.styleable.pspdf__SettingsDialog)

    val selectedColor: Int =
        ThemeUtils.getThemeColor(context, R.attr.pspdf__settings_selected_color)
    val unselectedColor: Int =
        ThemeUtils.getThemeColor(context, R.attr.pspdf__settings_preset_unselected_border_color)
    val unselectedTextColor: Int =
        ThemeUtils.getThemeColor(context, R.attr.pspdf__settings_preset_label_textcolor)

    val horizontalDrawable: Drawable? =
        typedArray.getDrawable(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_still_image_horizontal)
    val verticalDrawable: Drawable? =
        typedArray.getDrawable(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_still_image_vertical)
    /**
     * The 3f and 1f defaults are used only when the theme leaves the dimension undefined. The
     * value returned by getDimension is in pixels.
     */
    val selectedBorderWidth: Float =
        typedArray.getDimension(
            R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_selected_border_width,
            3f
        )
    val unselectedBorderWidth: Float =
        typedArray.getDimension(
            R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_unselected_border_width,
            1f
        )

    val background: Int =
        ThemeUtils.getThemeColor(context, android.R.attr.colorBackground, R.color.pspdf__color_white)
    val dividerColor: Int = ThemeUtils.getThemeColor(
        context,
        R.attr.pspdf__settings_divider_color,
        R.color.pspdf__color_white
    )

    val titleTextColor: Int =
        ThemeUtils.getThemeColor(context, R.attr.pspdf__settings_section_title_textcolor)
    val labelTextColor: Int =
        ThemeUtils.getThemeColor(context, R.attr.pspdf__settings_section_label_textcolor)

    /**
     * getString gives null when the attribute is unset. In that case the packaged animation
     * addresses from SettingsState are used.
     */
    val animationUrlVertical: String =
        typedArray.getString(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_animation_url_vertical) ?: SettingsState.VERTICAL_ANIMATION_PATH
    val animationUrlHorizontal: String =
        typedArray.getString(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_animation_url_horizontal) ?: SettingsState.HORIZONTAL_ANIMATION_PATH

    /**
     * No attribute set is passed, so values come from the style that the theme names in
     * pspdf__settingsModePickerItemStyle. If the theme names none, they come from
     * PSPDFKit_SettingsModePickerItem.
     */
    private val settingsModePickerItemTypedArray: TypedArray = context.theme.obtainStyledAttributes(
        null,
        R.styleable.pspdf__SettingsModePickerItem,
        R.attr.pspdf__settingsModePickerItemStyle,
        R.style.PSPDFKit_SettingsModePickerItem
    )

    /**
     * If the style has no item tint, the color state list resource is loaded through ContextCompat
     * instead.
     */
    val colorStateList: ColorStateList? =
        settingsModePickerItemTypedArray.getColorStateList(R.styleable.pspdf__SettingsModePickerItem_pspdf__itemTint)
            ?: ContextCompat.getColorStateList(context, R.color.pspdf__settings_mode_picker_item)
    val ignoreTint: Boolean =
        settingsModePickerItemTypedArray.getBoolean(R.styleable.pspdf__SettingsModePickerItem_pspdf__ignoreTint, false)

    /**
     * Property initializers and init blocks run in declaration order, so this runs after every
     * read. Moving it above any property that reads an array would make that read hit a recycled
     * array.
     */
    init {
        typedArray.recycle()
        settingsModePickerItemTypedArray.recycle()
    }
}
