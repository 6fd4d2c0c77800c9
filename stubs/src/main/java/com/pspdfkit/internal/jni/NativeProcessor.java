// Stand-in for the native PDF core: writes a processed copy of a document (see NativeProcessorConfiguration)
// with PDFBox, on the calling thread.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.ByteArrayOutputStream;

public final class NativeProcessor {

    private NativeProcessor() {
    }

    public static void asyncProcessToDataSink(@NonNull NativeProcessorConfiguration configuration, @NonNull NativeDataSink sink,
                                              @NonNull NativeProcessorDelegate delegate) {
        try (PDDocument output = configuration.createOutput()) {
            final int total = configuration.operations.size() + 1;
            int done = 0;
            for (NativeProcessorConfiguration.Operation operation : configuration.operations) {
                if (delegate.isCanceled()) return;
                operation.apply(output);
                delegate.progress(++done, total);
            }
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            output.save(bytes);
            if (!sink.writeData(bytes.toByteArray()) || !sink.finish()) {
                delegate.error(NativeProcessorErrorType.CANNOT_WRITE_TO_OUTPUT, "The output could not be written.");
                return;
            }
            delegate.progress(total, total);
            delegate.completion(true, null);
        } catch (Exception e) {
            delegate.error(NativeProcessorErrorType.CANNOT_WRITE_TO_OUTPUT, String.valueOf(e.getMessage()));
        }
    }
}
