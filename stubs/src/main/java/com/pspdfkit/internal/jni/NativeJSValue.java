// Stand-in for the native PDF core: a value produced by a script.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeJSValue {
    @Nullable private final String stringValue;

    public NativeJSValue(@Nullable String stringValue) {
        this.stringValue = stringValue;
    }

    @Nullable
    public String getStringValue() {
        return stringValue;
    }
}
