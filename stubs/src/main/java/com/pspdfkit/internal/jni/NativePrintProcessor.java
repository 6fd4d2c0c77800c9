// Stand-in for the native PDF core: writes the pages chosen for printing as a new PDF, with PDFBox.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public final class NativePrintProcessor {
    private NativePrintProcessor() {
    }

    /**
     * Copies the chosen pages, in page order, into a new PDF and hands it to the sink. Pages past the
     * end of the document are skipped. Runs on the calling thread.
     */
    public static void asyncGenerateToDataSink(@NonNull NativePrintConfiguration configuration,
            @NonNull NativeProcessorDelegate delegate, @NonNull NativeDataSink sink) {
        ArrayList<Integer> pages = new ArrayList<>(configuration.pagesToPrint);
        Collections.sort(pages);
        try (PDDocument output = new PDDocument()) {
            int done = 0;
            for (int pageIndex : pages) {
                if (delegate.isCanceled()) {
                    return;
                }
                NativePage page = configuration.document.getPage(pageIndex);
                if (page != null) {
                    synchronized (page.provider.pdf) {
                        output.importPage(page.provider.pdf.getPage(page.pageIndex));
                    }
                }
                delegate.progress(++done, pages.size());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            output.save(bytes);
            if (!sink.writeData(bytes.toByteArray()) || !sink.finish()) {
                throw new IOException("The print output could not be written.");
            }
        } catch (IOException e) {
            delegate.error(NativeProcessorErrorType.CANNOT_WRITE_TO_OUTPUT, String.valueOf(e.getMessage()));
            return;
        }
        delegate.completion(true, null);
    }
}
