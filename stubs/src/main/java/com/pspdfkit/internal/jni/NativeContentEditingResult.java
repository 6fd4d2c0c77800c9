// Stand-in for the native PDF core: result of a content editing command: JSON data or an error.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeContentEditingResult {
    final String mError;
    final String mJsonData;

    public NativeContentEditingResult(@Nullable String error, String jsonData) {
        this.mError = error;
        this.mJsonData = jsonData;
    }

    public @Nullable String getError() {
        return mError;
    }

    public String getJsonData() {
        return mJsonData;
    }
}
