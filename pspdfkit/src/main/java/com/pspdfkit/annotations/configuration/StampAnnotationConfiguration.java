/*
 * Declares the stamp tool's settings, which are the stamps its picker offers. The builder takes
 * that list through setAvailableStampPickerItems, and each setter returns the builder so that
 * calls chain before build() returns the configuration.
 */
package com.pspdfkit.annotations.configuration;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.stamps.StampPickerItem;

import java.util.List;

/** Configuration of the stamp tool. */
public interface StampAnnotationConfiguration extends AnnotationConfiguration {
    /** The stamps the stamp picker offers. */
    @NonNull
    List<StampPickerItem> getStampsForPicker();

    interface Builder extends AnnotationConfiguration.Builder<StampAnnotationConfiguration.Builder> {
        @NonNull
        Builder setAvailableStampPickerItems(@NonNull List<StampPickerItem> stampPickerItems);

        @NonNull
        @Override
        StampAnnotationConfiguration build();
    }
}
