package com.pspdfkit.internal.ui.inspector.color

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import com.pspdfkit.preferences.PSPDFKitPreferences

/**
 * Handles the storage and retrieval of recently used colors using PSPDFKit preferences.
 *
 * @param context The context for accessing preferences
 */
internal class ColorHistory(val context: Context) {
    val preferences: PSPDFKitPreferences = PSPDFKitPreferences.get(context)

    companion object {
        const val MAX_HISTORY = 18
    }

    /**
     * Gets the list of recently used colors.
     *
     * @return List of recently used colors as integers
     */
    fun getRecentColors(): List<Int> {
        return preferences.getRecentlyUsedColors()
    }

    /**
     * Adds a color to the recently used colors list.
     *
     * @param color The color to add
     */
    fun addColor(@ColorInt color: Int) {
        // Fully transparent colors are never stored in the history.
        if (Color.alpha(color) == 0) return

        val currentColors = preferences.getRecentlyUsedColors()
        // Remove color if already exists to move it to the "top"
        if (currentColors.contains(color)) {
            currentColors.remove(color)
        }
        // Add color at the beginning
        currentColors.add(0, color)
        // Keep only the latest colors
        while (currentColors.size > MAX_HISTORY) {
            currentColors.removeAt(currentColors.size - 1)
        }

        preferences.setRecentlyUsedColors(currentColors)
    }
}
