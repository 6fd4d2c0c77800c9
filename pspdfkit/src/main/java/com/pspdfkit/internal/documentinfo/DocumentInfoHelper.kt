package com.pspdfkit.internal.documentinfo

import android.content.Context
import com.pspdfkit.R
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.PageBindingDocumentInfoItem
import com.pspdfkit.internal.utilities.LocalizationUtils

/**
 * Updates the theme icon for the document info group based on the current state and group type
 * @param documentInfoState The current state of the document info
 *
 * This extension function updates the icon resource ID of a [DocumentInfoGroup] based on its type
 * and the provided [DocumentInfoState]. It sets the icon to one of the defined icons in the [OutlineViewThemeConfiguration].
 */
internal fun DocumentInfoGroup.updateDocumentInfoGroupWithThemeIcon(documentInfoState : DocumentInfoState) {
    // Without a theme configuration the group keeps whatever icon it already has, such as the
    // drawable given at construction.
    val theme = documentInfoState.themeConfiguration ?: return
    iconResourceId = when(type) {
        DocumentInfoGroup.Type.SIZE -> theme.documentInfoSizeIcon
        DocumentInfoGroup.Type.CHANGES -> theme.documentInfoChangesIcon
        else -> theme.documentInfoContentIcon
    }
}

/**
 * Determines whether a [DocumentInfoItem] should be hidden based on the provided [DocumentInfoState].
 *
 * @param state The current state of the document info screen.
 * @return `true` if the item should be hidden; `false` otherwise.
 *
 * The item is hidden if the editing mode is not active and the item itself is marked as hidden.
 */
internal fun DocumentInfoItem.shouldHideItem(state: DocumentInfoState) : Boolean {
    // Hidden items still show while editing so their values can be changed.
    return !state.isInEditingMode && this.isHidden
}

/**
 * Determines whether a [DocumentInfoGroup] should be hidden based on the provided context and editing mode.
 *
 * @param context The application context, used to retrieve localized strings.
 * @param isInEditingMode A boolean indicating whether the document info is in editing mode.
 * @return `true` if the group should be hidden; `false` otherwise.
 *
 * A group of type [DocumentInfoGroup.Type.CONTENT] is never hidden in editing mode. Otherwise the group
 * is hidden if all of its items have empty values (except for page binding, which is considered empty if it is unknown).
 */
internal fun DocumentInfoGroup.shouldHideGroup(context: Context, isInEditingMode: Boolean): Boolean{
    // The group is empty when no item has a meaningful value; an empty item list also counts as
    // empty.
    val isEmpty = items.firstOrNull { item ->
        if (item is PageBindingDocumentInfoItem){
            // Page binding always has a label, so the localized "unknown" text is what stands for
            // no value.
            item.getLabelValue(context) != LocalizationUtils.getString(context, R.string.pspdf__page_binding_unknown)
        } else {
            item.getLabelValue(context).isNotEmpty()
        }
    } == null
    // The content group stays visible while editing even when empty, so its fields can be filled
    // in.
    return if (isInEditingMode && type == DocumentInfoGroup.Type.CONTENT) {
        false
    } else {
        isEmpty
    }
}
