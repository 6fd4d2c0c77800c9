// Stand-in for the native PDF core: the full-text index library; its tokenizers are SQLite's.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeDocumentLibrary {
    private NativeDocumentLibrary() {
    }

    @NonNull
    public static String porterTokenizerName() {
        return "porter";
    }

    @NonNull
    public static String unicodeTokenizerName() {
        return "unicode61";
    }
}
