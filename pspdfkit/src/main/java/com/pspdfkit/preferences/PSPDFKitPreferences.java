/*
 * Reads and writes remembered viewer choices in one private shared-preferences file. Each getter
 * reads a single key with a fixed default, and each setter writes it with apply(). Recent colors
 * are kept as one comma-separated string of decimal ints, parsed back into a new list on every
 * read. Instances hold no state of their own beyond the preferences object, so several of them see
 * the same values.
 */
package com.pspdfkit.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.List;

/**
 * User choices the viewer remembers between sessions (snapping, guides, recent colors, last
 * annotation tool), kept in the app's shared preferences.
 */
public final class PSPDFKitPreferences {

    /**
     * The file name and the keys below decide where values live; changing any of them makes
     * earlier stored values unreachable.
     */
    static final String PREFERENCES_NAME = "com.pspdfkit.preferences";
    static final String KEY_MEASUREMENT_SNAPPING_ENABLED = "measurement_snapping_enabled";
    static final String KEY_SNAP_TO_SELF_ENABLED = "snap_to_self_enabled";
    static final String KEY_SMART_GUIDES_ENABLED = "smart_guides_enabled";
    static final String KEY_RECENTLY_USED_COLORS = "recently_used_colors";
    static final String KEY_LAST_ANNOTATION_TOOL = "last_annotation_tool";
    static final String KEY_LAST_ANNOTATION_TOOL_VARIANT = "last_annotation_tool_variant";

    @NonNull private final SharedPreferences preferences;

    private PSPDFKitPreferences(@NonNull SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @NonNull
    public static PSPDFKitPreferences get(@NonNull Context context) {
        // The application context keeps the returned object from holding the caller's context; a
        // new wrapper is built per call.
        return new PSPDFKitPreferences(context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    public boolean isMeasurementSnappingEnabled() {
        // True when nothing was stored yet; the other two toggles use the same default.
        return preferences.getBoolean(KEY_MEASUREMENT_SNAPPING_ENABLED, true);
    }

    public void setMeasurementSnappingEnabled(boolean enabled) {
        // apply() updates the in-memory values at once and writes to disk in the background, so an
        // immediate read already sees the new value.
        preferences.edit().putBoolean(KEY_MEASUREMENT_SNAPPING_ENABLED, enabled).apply();
    }

    public boolean isSnapToSelfEnabled() {
        return preferences.getBoolean(KEY_SNAP_TO_SELF_ENABLED, true);
    }

    public void setSnapToSelfEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_SNAP_TO_SELF_ENABLED, enabled).apply();
    }

    public boolean isSmartGuidesEnabled() {
        return preferences.getBoolean(KEY_SMART_GUIDES_ENABLED, true);
    }

    public void setSmartGuidesEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_SMART_GUIDES_ENABLED, enabled).apply();
    }

    /** Recently used colors, most recent first; a new list the caller may change. */
    @NonNull
    public List<Integer> getRecentlyUsedColors() {
        final List<Integer> colors = new ArrayList<>();
        final String stored = preferences.getString(KEY_RECENTLY_USED_COLORS, "");
        // A missing key gives the empty default, which yields an empty list instead of one failed
        // parse.
        if (stored == null || stored.isEmpty()) return colors;
        // Color ints may be negative: the string -65536,-16711936 gives [-65536, -16711936].
        for (String color : stored.split(",")) {
            try {
                colors.add(Integer.parseInt(color));
            } catch (NumberFormatException ignored) {
                // Skips an entry that is not a color.
            }
        }
        return colors;
    }

    public void setRecentlyUsedColors(@NonNull List<Integer> colors) {
        final StringBuilder stored = new StringBuilder();
        for (@ColorInt Integer color : colors) {
            // The separator goes before every entry but the first, so an empty list is stored as
            // an empty string and reads back as an empty list.
            if (stored.length() > 0) stored.append(',');
            // A null element is appended as the text null, which the reader later skips as not a
            // number.
            stored.append(color);
        }
        preferences.edit().putString(KEY_RECENTLY_USED_COLORS, stored.toString()).apply();
    }

    public void setLastAnnotationTool(@NonNull AnnotationTool annotationTool, @Nullable AnnotationToolVariant annotationToolVariant) {
        // Both keys change in one edit; a null variant passed to putString removes that key.
        preferences.edit()
            .putString(KEY_LAST_ANNOTATION_TOOL, annotationTool.name())
            .putString(KEY_LAST_ANNOTATION_TOOL_VARIANT, annotationToolVariant == null ? null : annotationToolVariant.getName())
            .apply();
    }
}
