package com.pspdfkit.ui.toolbar.popup

import androidx.annotation.IdRes
import androidx.annotation.StringRes

/** An entry of a popup toolbar: an id and the string resource of its title. */
class PopupToolbarMenuItem(
    @IdRes val id: Int,
    @StringRes val title: Int
)
