/*
 * Resolves texts from the context's resources. The locale and view arguments are not used, so the
 * result follows the context's own configuration.
 */
package com.pspdfkit.listeners;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Takes texts from the application's resources.
 */
public class DefaultLocalizationListener implements LocalizationListener {

    @NonNull
    @Override
    public String getLocalizedString(@NonNull Context context, int resId, @NonNull Locale locale,
                                     @Nullable View view, @NonNull Object... formatArgs) {
        // Without arguments the raw string is returned, so a % in it is never read as a format
        // sign.
        return formatArgs.length == 0 ? context.getString(resId) : context.getString(resId, formatArgs);
    }

    @NonNull
    @Override
    public String getLocalizedQuantityString(@NonNull Context context, int resId, @NonNull Locale locale,
                                             @Nullable View view, int quantity, @NonNull Object... formatArgs) {
        return context.getResources().getQuantityString(resId, quantity, formatArgs);
    }
}
