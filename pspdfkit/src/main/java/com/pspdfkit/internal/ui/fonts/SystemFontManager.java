package com.pspdfkit.internal.ui.fonts;

import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.fonts.Font;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import io.reactivex.rxjava3.core.Single;

/**
 * Indexes the font files of the system by family. Font files are grouped into one {@link Font}
 * per family name (the part of the file name before the last "-", see {@code getFontFamilyName}).
 * The index is built on first use, since it reads the file list.
 */
public final class SystemFontManager {

    /** Family used for new annotations; Android's default sans-serif family. */
    static final String DEFAULT_ANNOTATION_FONT_NAME = "Roboto";

    /**
     * Families that hold no text glyphs (emoji, clock digits, fallback tables), compared in lower
     * case without spaces.
     */
    private static final Set<String> BLACKLISTED_FAMILIES = new HashSet<>(Arrays.asList(
        "notocoloremoji", "notocoloremojilegacy", "notocoloremojiflags", "androidclock", "droidsansfallback",
        "droidsansfallbackfull"));

    @NonNull private final List<String> allFontPaths;
    @Nullable private Map<String, Font> fontsByFamily;

    @NonNull private final Single<Font> defaultAnnotationFont;

    public SystemFontManager(@NonNull List<String> allFontPaths) {
        this.allFontPaths = new ArrayList<>(allFontPaths);
        // Without a system font file for the family, Android's default typeface stands in.
        this.defaultAnnotationFont = Single.fromCallable(() -> {
            final Font font = getFontByName(DEFAULT_ANNOTATION_FONT_NAME);
            return font != null ? font : new Font(DEFAULT_ANNOTATION_FONT_NAME, Typeface.DEFAULT);
        }).cache();
    }

    /** True for families that must not be offered as text fonts. */
    public static boolean isBlacklistedFont(@NonNull String familyName) {
        return BLACKLISTED_FAMILIES.contains(familyName.replace(" ", "").toLowerCase(Locale.ROOT));
    }

    @NonNull
    public Single<Font> getDefaultAnnotationFont() {
        return defaultAnnotationFont;
    }

    /**
     * The font whose family name is the given name, or whose files include one with that
     * PostScript name (file name without extension).
     */
    @Nullable
    public Font getFontByName(@Nullable String name) {
        if (name == null) {
            return null;
        }
        final Map<String, Font> fonts = getFontsByFamily();
        final Font family = fonts.get(name);
        if (family != null) {
            return family;
        }
        for (Font font : fonts.values()) {
            for (File file : font.getFontFiles()) {
                if (SystemFontManagerKt.getFontName(file).equals(name)) {
                    return font;
                }
            }
        }
        return null;
    }

    /** The font one of whose files has the file name of the given path. */
    @Nullable
    public Font getFontByFileName(@NonNull String fontFilePath) {
        final String fileName = new File(fontFilePath).getName();
        for (Font font : getFontsByFamily().values()) {
            for (File file : font.getFontFiles()) {
                if (file.getName().equals(fileName)) {
                    return font;
                }
            }
        }
        return null;
    }

    @NonNull
    private synchronized Map<String, Font> getFontsByFamily() {
        if (fontsByFamily == null) {
            final Map<String, List<File>> filesByFamily = new LinkedHashMap<>();
            for (String path : allFontPaths) {
                final File file = new File(path);
                final String family = SystemFontManagerKt.getFontFamilyName(file);
                List<File> files = filesByFamily.get(family);
                if (files == null) {
                    files = new ArrayList<>();
                    filesByFamily.put(family, files);
                }
                files.add(file);
            }
            final Map<String, Font> fonts = new LinkedHashMap<>();
            for (Map.Entry<String, List<File>> entry : filesByFamily.entrySet()) {
                fonts.put(entry.getKey(), new Font(entry.getKey(), entry.getValue()));
            }
            fontsByFamily = Collections.unmodifiableMap(fonts);
        }
        return fontsByFamily;
    }
}
