/*
 * Lets an app resolve each viewer text itself: one callback for string resources, one for plurals
 * resources, both given the locale and any format arguments.
 */
package com.pspdfkit.listeners;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import java.util.Locale;

/**
 * Supplies the texts shown by the viewer, so that an application can replace them.
 */
public interface LocalizationListener {

    /**
     * Must never return null; the view argument may be null.
     */
    @NonNull
    String getLocalizedString(@NonNull Context context, @StringRes int resId, @NonNull Locale locale,
                              @Nullable View view, @NonNull Object... formatArgs);

    /**
     * The quantity selects the plural form of the resource and is passed apart from the format
     * arguments.
     */
    @NonNull
    String getLocalizedQuantityString(@NonNull Context context, @PluralsRes int resId, @NonNull Locale locale,
                                      @Nullable View view, int quantity, @NonNull Object... formatArgs);
}
