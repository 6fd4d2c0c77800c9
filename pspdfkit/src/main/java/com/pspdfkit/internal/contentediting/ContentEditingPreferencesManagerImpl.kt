package com.pspdfkit.internal.contentediting

import android.content.Context
import android.graphics.Color
import com.pspdfkit.contentediting.defaults.ContentEditingPreferencesManager
import com.pspdfkit.internal.preferences.Preferences

/**
 * Keeps the last picked content editing fill color in shared preferences; black until one is picked.
 */
internal class ContentEditingPreferencesManagerImpl(context: Context) : ContentEditingPreferencesManager {

    private val preferences = Preferences(context, PREFERENCES_NAME)

    override fun setFillColor(fillColor: Int) = preferences.edit().putInt(KEY_FILL_COLOR, fillColor).apply()

    override fun getFillColor(): Int = preferences.getInt(KEY_FILL_COLOR, Color.BLACK)

    private companion object {
        const val PREFERENCES_NAME = "content_editing_preferences"
        const val KEY_FILL_COLOR = "fill_color"
    }
}
