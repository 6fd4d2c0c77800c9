/*
 * Exposes a string-or-error result whose state lives in a native object reached through a long
 * handle. The private CppProxy forwards each query to a native method with that handle. It frees
 * the native object at most once, either through an explicit destroy call or during finalization.
 */
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Represents a {@link String} result of an operation that can succeed or fail.
 */
public abstract class NativeMaybeStringResult {
    /**
     * Check if result came from a failed operation
     */
    public abstract boolean isError();

    /**
     * Get unwrapped value
     */
    @Nullable
    public abstract String value();

    /**
     * Get error of result
     */
    @NonNull
    public abstract NativeInstantError error();

    private static final class CppProxy extends NativeMaybeStringResult {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is rejected here, so every later native call receives a non-zero
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void _djinni_private_destroy() {
            // getAndSet makes only the first caller see false, so repeated or concurrent destroy
            // calls, including the one from finalize, release the native object once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable {
            this._djinni_private_destroy();
            super.finalize();
        }

        @Override
        public boolean isError() {
            // This check runs only when the JVM has assertions enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isError(this.nativeRef);
        }

        private native boolean native_isError(long _nativeRef);

        @Override
        public String value() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_value(this.nativeRef);
        }

        private native String native_value(long _nativeRef);

        @Override
        public NativeInstantError error() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_error(this.nativeRef);
        }

        private native NativeInstantError native_error(long _nativeRef);
    }
}
