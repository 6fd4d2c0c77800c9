/*
 * Declares an abstract generator that takes a document provider, flag bits and a data sink and may
 * return a form request. A private proxy subclass forwards each call to a native object identified
 * by a long handle and releases that object once.
 */
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NativeFormSubmissionDataGenerator
{
    public abstract @Nullable NativeFormRequest generateFormSubmissionData(@NonNull NativeDocumentProvider documentProvider, int flags, @NonNull NativeDataSink sink);

    private static final class CppProxy extends NativeFormSubmissionDataGenerator
    {
        private final long nativeRef;
        /**
         * Makes sure the native object is freed at most once, whether destroy is called directly
         * or from finalize.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected up front because every later call passes this handle to
            // native code.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet checks and sets the flag in one atomic step, so only one of several
            // concurrent callers reaches nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize()
            throws Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public NativeFormRequest generateFormSubmissionData(NativeDocumentProvider documentProvider, int flags, NativeDataSink sink)
        {
            // This check runs only when assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_generateFormSubmissionData(this.nativeRef, documentProvider, flags, sink);
        }
        private native NativeFormRequest native_generateFormSubmissionData(long _nativeRef, NativeDocumentProvider documentProvider, int flags, NativeDataSink sink);
    }
}
