package com.pspdfkit.internal.utilities;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Formats the colour as upper case hex, "RRGGBB" or "AARRGGBB" with alpha, prefixed with "#" if
     * asked.
     */
    @NonNull
    public static String colorToHexColor(@ColorInt int color, boolean withHashPrefix, boolean withAlpha) {
        final String hex = withAlpha
            ? String.format(Locale.ROOT, "%08X", color)
            : String.format(Locale.ROOT, "%06X", color & 0xFFFFFF);
        return withHashPrefix ? "#" + hex : hex;
    }

    /** Replaces each line break (\r\n, \n or \r) with a space. */
    @NonNull
    public static String removeLineBreaks(@NonNull String text) {
        return text.replaceAll("\\r\\n|\\n|\\r", " ");
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean equals(@Nullable String first, @Nullable String second) {
        return first == null ? second == null : first.equals(second);
    }

    /** The value, or "" for null. */
    @NonNull
    public static String valueOrEmpty(@Nullable String value) {
        return value != null ? value : "";
    }
}
