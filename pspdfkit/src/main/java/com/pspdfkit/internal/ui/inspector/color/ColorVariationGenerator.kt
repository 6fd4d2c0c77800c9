package com.pspdfkit.internal.ui.inspector.color

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

/**
 * Generates lightness and hue variations of a color.
 */
class ColorVariationGenerator {
    companion object {
        private const val MIN_LIGHTNESS = 0.1f
        private const val MID_LIGHTNESS = 0.5f
        private const val MAX_LIGHTNESS = 0.9f
        private const val MAX_LIGHTNESS_GRAY = 1.0f
        private const val HUE_RANGE = 160f  // Range of hue variation (±80 degrees)
    }

    /**
     * Generates variations for the given source color.
     * Handles both grayscale and chromatic colors differently.
     */
    fun generateVariations(
        @ColorInt sourceColor: Int,
        itemsPerRowToGenerate: Int
    ): List<Int> {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(sourceColor, hsl)
        // Check if source color is grayscale
        if (hsl[1] == 0f) {
            return generateGrayscalePattern(itemsPerRowToGenerate)
        }

        val colors = mutableListOf<Int>()

        // Determine source color position in the scale
        val sourceLightness = when {
            hsl[2] <= MIN_LIGHTNESS -> MID_LIGHTNESS
            hsl[2] >= MAX_LIGHTNESS -> MID_LIGHTNESS
            else -> hsl[2]
        }

        // Calculate number of items for light and dark parts
        val lightSteps = itemsPerRowToGenerate / 2
        val darkStep = itemsPerRowToGenerate - lightSteps

        // Example with 6 items and lightness 0.5: three dark steps of 0.4/3 rise from 0.1 to 0.5,
        // then two light steps of 0.2 reach 0.9.
        val darkRange = (sourceLightness - MIN_LIGHTNESS) / lightSteps

        // With a single item darkStep is 1, so this divides by zero and gives infinity or NaN.
        val lightRange = (MAX_LIGHTNESS - sourceLightness) / (darkStep -1)

        var currentLightness = MIN_LIGHTNESS

        // The first half of the list holds lightness variations and the second half holds hue
        // variations, so the list has twice itemsPerRowToGenerate entries.
        for (i in 0 until itemsPerRowToGenerate) {
            val variation = hsl.clone()
            variation[2] = currentLightness
            colors.add(ColorUtils.HSLToColor(variation))

            // Determine which range to use based on position relative to source color
            currentLightness += if (i < lightSteps) {
                darkRange
            } else {
                lightRange
            }
        }

        val step = HUE_RANGE / itemsPerRowToGenerate
        // Hue starts 80 degrees below the source; adding 360 before the modulo keeps negative hues
        // within 0 to 360.
        var currentHue = hsl[0] - (HUE_RANGE / 2)

        for (i in 0 until itemsPerRowToGenerate) {
            val variation = hsl.clone()
            // Normalize hue to 0-360 range
            variation[0] = (currentHue + 360) % 360
            colors.add(ColorUtils.HSLToColor(variation))
            currentHue += step
        }

        return colors
    }

    /**
     * Special handling for grayscale colors - creates a linear progression
     * from black to white instead of trying to add color variations.
     */
    private fun generateGrayscalePattern(itemsPerRowToGenerate: Int): List<Int> {
        val colors = mutableListOf<Int>()
        // Example with 5 items: a step of 0.25 gives lightness 0, 0.25, 0.5, 0.75 and 1, from
        // black to white. A single item divides by zero.
        val step = MAX_LIGHTNESS_GRAY / (itemsPerRowToGenerate - 1) // Will give values from 0 to 1

        var currentLightness = 0f // Starting from 0 to include pure black (#000000)

        for (i in 0 until itemsPerRowToGenerate) {
            val variation = FloatArray(3)
            variation[2] = currentLightness
            colors.add(ColorUtils.HSLToColor(variation))
            currentLightness += step
        }

        return colors
    }
}
