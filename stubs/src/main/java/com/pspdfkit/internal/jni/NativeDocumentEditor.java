// Stand-in for the native PDF core: the document editor. It keeps its own order of the document's pages
// (sizes read and pages rendered with PDFBox), moves pages in that order and writes the pages in that
// order as a new PDF with PDFBox; the document itself is not changed.
package com.pspdfkit.internal.jni;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.pspdfkit.utils.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class NativeDocumentEditor {
    @NonNull private final NativeDocument document;
    /** The document's page indexes in the editor's order. */
    @NonNull private final ArrayList<Integer> pageOrder = new ArrayList<>();

    private NativeDocumentEditor(@NonNull NativeDocument document) {
        this.document = document;
        for (int pageIndex = 0; pageIndex < document.getPageCount(); pageIndex++) {
            pageOrder.add(pageIndex);
        }
    }

    /** An editor holding the pages of the document in their order. */
    @NonNull
    public static NativeDocumentEditor createEditor(@NonNull NativeDocument document) {
        return new NativeDocumentEditor(document);
    }

    public synchronized int getPageCount() {
        return pageOrder.size();
    }

    /** The page's crop box size as shown, that is with width and height swapped on sideways pages. */
    @NonNull
    public Size getRotatedPageSize(int pageIndex) {
        NativePage nativePage = page(pageIndex);
        synchronized (nativePage.provider.pdf) {
            PDPage page = nativePage.provider.pdf.getPage(nativePage.pageIndex);
            PDRectangle crop = page.getCropBox();
            return page.getRotation() % 180 != 0 ? new Size(crop.getHeight(), crop.getWidth())
                    : new Size(crop.getWidth(), crop.getHeight());
        }
    }

    /** Renders the page as the editor holds it into the bitmap. */
    @NonNull
    public NativeRenderResult renderPage(int pageIndex, @NonNull Bitmap bitmap, @NonNull NativePageRenderingConfig config) {
        return page(pageIndex).renderPage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), config, 0);
    }

    /** Moves the page at {@code pageIndex} so that it stands at {@code destinationIndex}. */
    public synchronized void movePage(int pageIndex, int destinationIndex) {
        pageOrder.add(destinationIndex, pageOrder.remove(pageIndex));
    }

    /** Whether the editor's order of the pages differs from the document's. */
    public synchronized boolean isDocumentModified() {
        for (int i = 0; i < pageOrder.size(); i++) {
            if (pageOrder.get(i) != i) return true;
        }
        return false;
    }

    /** Writes the document's pages in the editor's order as a new PDF to the sink. */
    public boolean saveToDataSink(@NonNull NativeDataSink sink) {
        final ArrayList<Integer> order;
        synchronized (this) {
            order = new ArrayList<>(pageOrder);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument output = NativeProcessorConfiguration.create(document).createOutput()) {
            ArrayList<PDPage> pages = new ArrayList<>(order.size());
            for (int pageIndex : order) {
                pages.add(output.getPage(pageIndex));
            }
            for (PDPage page : pages) {
                output.getPages().remove(page);
            }
            for (PDPage page : pages) {
                output.addPage(page);
            }
            output.save(out);
        } catch (IOException e) {
            return false;
        }
        return sink.writeData(out.toByteArray()) && sink.finish();
    }

    @NonNull
    private synchronized NativePage page(int pageIndex) {
        NativePage nativePage = pageIndex < pageOrder.size() ? document.getPage(pageOrder.get(pageIndex)) : null;
        if (nativePage == null) {
            throw new IndexOutOfBoundsException("No page " + pageIndex);
        }
        return nativePage;
    }
}
