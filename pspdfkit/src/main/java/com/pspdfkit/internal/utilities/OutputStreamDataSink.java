/*
 * Passes bytes from a NativeDataSink into a wrapped OutputStream. Each IOException becomes a false
 * return instead of being thrown, so the native side learns of a failure only from the boolean
 * result.
 */
package com.pspdfkit.internal.utilities;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativeDataSink;

import java.io.IOException;
import java.io.OutputStream;

/** Implements a DataSink in form of an OutputStream. */
public class OutputStreamDataSink extends NativeDataSink {

    @NonNull
    private final OutputStream outputStream;

    public OutputStreamDataSink(@NonNull OutputStream outputStream) {
        super();
        this.outputStream = outputStream;
    }

    @Override
    public boolean writeData(@NonNull byte[] data) {
        boolean success = true;

        try {
            outputStream.write(data);
        } catch (IOException e) {
            success = false;
        }

        return success;
    }

    @Override
    public boolean finish() {
        try {
            // Finishing closes the caller's stream, so the sink controls the end of that stream's
            // life.
            outputStream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
