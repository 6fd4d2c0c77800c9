// Stand-in for the native PDF core: a script event; rc tells whether the event is accepted.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeJSEvent {
    @Nullable private final Boolean rc;

    public NativeJSEvent(@Nullable Boolean rc) {
        this.rc = rc;
    }

    @Nullable
    public Boolean getRc() {
        return rc;
    }
}
