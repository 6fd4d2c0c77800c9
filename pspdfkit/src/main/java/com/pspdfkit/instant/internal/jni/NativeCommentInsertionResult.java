/*
 * Wraps a native result object, reached through a long handle, that holds either an error or a
 * comment insertion, with isError telling which accessor applies. Each accessor passes the stored
 * handle to a native method, and the native object is released at most once, by an explicit
 * destroy call or on finalization.
 */
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

/** Either returns an error or an actual insertion. */
public abstract class NativeCommentInsertionResult {
    public abstract boolean isError();

    @NonNull
    public abstract NativeInstantError error();

    @NonNull
    public abstract NativeCommentInsertion value();

    private static final class CppProxy extends NativeCommentInsertionResult
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected here, so every native call receives a nonzero reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet makes release atomic: if destroy and finalize both run, only the first
            // caller sees false and frees the native object.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws java.lang.Throwable
        {
            // Releases native memory when no explicit destroy happened; otherwise the flag makes
            // this a no-op.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public boolean isError()
        {
            // Catches use after release, but only when assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isError(this.nativeRef);
        }
        private native boolean native_isError(long _nativeRef);

        @Override
        public NativeInstantError error()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_error(this.nativeRef);
        }
        private native NativeInstantError native_error(long _nativeRef);

        @Override
        public NativeCommentInsertion value()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_value(this.nativeRef);
        }
        private native NativeCommentInsertion native_value(long _nativeRef);
    }
}
