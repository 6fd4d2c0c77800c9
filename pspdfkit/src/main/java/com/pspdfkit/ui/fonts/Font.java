package com.pspdfkit.ui.fonts;

import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** A font family that annotations and pickers use: its name, its files and the typeface for showing it. */
public class Font {
    @NonNull private final String name;
    @NonNull private final List<File> fontFiles;
    @Nullable private Typeface defaultTypeface;

    /** A font known only by name (the PDF's standard fonts). */
    public Font(@NonNull String name) {
        this(name, Collections.emptyList(), null);
    }

    public Font(@NonNull String name, @NonNull Typeface defaultTypeface) {
        this(name, Collections.emptyList(), defaultTypeface);
    }

    /** A font made of files; its typeface is loaded from the first readable file when first asked for. */
    public Font(@NonNull String name, @NonNull List<File> fontFiles) {
        this(name, fontFiles, null);
    }

    private Font(@NonNull String name, @NonNull List<File> fontFiles, @Nullable Typeface defaultTypeface) {
        this.name = name;
        this.fontFiles = Collections.unmodifiableList(fontFiles);
        this.defaultTypeface = defaultTypeface;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public List<File> getFontFiles() {
        return fontFiles;
    }

    @Nullable
    public synchronized Typeface getDefaultTypeface() {
        if (defaultTypeface == null) {
            for (File file : fontFiles) {
                try {
                    defaultTypeface = Typeface.createFromFile(file);
                    break;
                } catch (RuntimeException ignored) {
                    // An unreadable file: try the family's next one.
                }
            }
        }
        return defaultTypeface;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Font && name.equals(((Font) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
