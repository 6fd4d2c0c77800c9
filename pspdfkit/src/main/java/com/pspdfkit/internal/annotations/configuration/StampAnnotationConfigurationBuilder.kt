/*
 * Builds the stamp configuration and keeps the context so that build can load default stamp picker
 * items when the caller set none. The annotation note is the only supported property.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration
import com.pspdfkit.annotations.stamps.StampPickerItem

/** The [StampAnnotationConfiguration] builder. */
internal class StampAnnotationConfigurationBuilder(private val context: Context) :
    AnnotationConfigurationBuilder<StampAnnotationConfiguration.Builder>(
        arrayOf(
            AnnotationProperty.ANNOTATION_NOTE,
        ),
    ),
    StampAnnotationConfiguration.Builder {

    override fun setAvailableStampPickerItems(stampPickerItems: List<StampPickerItem?>): StampAnnotationConfiguration.Builder {
        // Nulls are dropped and the rest copied into a new ArrayList, so [a, null, b] is stored as
        // [a, b].
        properties.put(AnnotationConfigurationKey.STAMP_PICKER_ITEMS, ArrayList(stampPickerItems.filterNotNull()))
        return getThis()
    }

    override fun build(): StampAnnotationConfiguration {
        val items = properties[AnnotationConfigurationKey.STAMP_PICKER_ITEMS]
        // Only a missing entry triggers the defaults, so an explicit empty list, or a list of only
        // nulls, stays empty.
        if (items == null) {
            properties.put(
                AnnotationConfigurationKey.STAMP_PICKER_ITEMS,
                StampPickerItem.getDefaultStampPickerItems(context),
            )
        }
        return StampAnnotationConfigurationImpl(properties)
    }
}
