// Stand-in for the native PDF core: the outcome of a form keystroke event.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeFormControlResult {
    @Nullable private final NativeJSError error;
    @Nullable private final NativeJSEvent event;
    @Nullable private final NativeJSValue value;

    public NativeFormControlResult(@Nullable NativeJSError error, @Nullable NativeJSEvent event, @Nullable NativeJSValue value) {
        this.error = error;
        this.event = event;
        this.value = value;
    }

    @Nullable
    public NativeJSError getError() {
        return error;
    }

    @Nullable
    public NativeJSEvent getEvent() {
        return event;
    }

    @Nullable
    public NativeJSValue getValue() {
        return value;
    }
}
