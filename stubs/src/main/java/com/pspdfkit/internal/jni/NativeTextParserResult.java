// Stand-in for the native PDF core: a page's text parser or an error.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeTextParserResult {
    final String mError;
    final NativeTextParser mTextParser;

    public NativeTextParserResult(@Nullable String error, @Nullable NativeTextParser textParser) {
        this.mError = error;
        this.mTextParser = textParser;
    }

    public @Nullable String getError() {
        return mError;
    }

    public @Nullable NativeTextParser getTextParser() {
        return mTextParser;
    }
}
