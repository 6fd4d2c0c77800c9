// Stand-in for the native PDF core: what to print of a document.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;

public final class NativePrintConfiguration {
    @NonNull final NativeDocument document;
    @NonNull HashSet<Integer> pagesToPrint = new HashSet<>();
    int mediaWidth;
    int mediaHeight;
    int density;
    boolean monochrome;
    boolean preview;
    @Nullable NativePageCache cache;

    private NativePrintConfiguration(@NonNull NativeDocument document) {
        this.document = document;
    }

    @NonNull
    public static NativePrintConfiguration create(@NonNull NativeDocument document) {
        return new NativePrintConfiguration(document);
    }

    public void setPagesToPrint(@NonNull HashSet<Integer> pagesToPrint) {
        this.pagesToPrint = pagesToPrint;
    }

    public void setMediaSize(int width, int height) {
        mediaWidth = width;
        mediaHeight = height;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setMonochrome(boolean monochrome) {
        this.monochrome = monochrome;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setCache(@Nullable NativePageCache cache) {
        this.cache = cache;
    }
}
