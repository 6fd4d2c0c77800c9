/*
 * Defines a callback that receives the result of an asynchronous signing step: a success flag and
 * the signed bytes, which may be null. The private proxy holds a handle to a native object and
 * forwards each completion to it.
 */
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NativeAsyncSignatureCallback {
    public abstract void complete(boolean success, @Nullable byte[] signedData);

    /**
     * Proxies calls to the C++ object referenced by nativeRef.
     */
    private static final class CppProxy extends NativeAsyncSignatureCallback {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // A zero handle is rejected, so a proxy never forwards calls or a destroy to an empty
            // native reference.
            if (nativeRef == 0)
                throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy() {
            // getAndSet lets the native release run at most once, even when an explicit destroy
            // and finalization both occur.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed)
                nativeDestroy(this.nativeRef);
        }
        @Override
        protected void finalize() throws java.lang.Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void complete(boolean success, byte[] signedData) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_complete(this.nativeRef, success, signedData);
        }
        private native void native_complete(long _nativeRef, boolean success, byte[] signedData);
    }
}
