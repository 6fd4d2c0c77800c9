// Stand-in for the native PDF core: the document editor, reading page counts and sizes with PDFBox.
package com.pspdfkit.internal.jni;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.pspdfkit.utils.Size;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public final class NativeDocumentEditor {
    @NonNull private final NativeDocument document;

    NativeDocumentEditor(@NonNull NativeDocument document) {
        this.document = document;
    }

    public int getPageCount() {
        int count = 0;
        for (NativeDocumentProvider provider : document.providers) {
            count += provider.pdf.getNumberOfPages();
        }
        return count;
    }

    /** The page's crop box size as shown, that is with width and height swapped on sideways pages. */
    @NonNull
    public Size getRotatedPageSize(int pageIndex) {
        NativePage nativePage = document.getPage(pageIndex);
        if (nativePage == null) {
            throw new IndexOutOfBoundsException("No page " + pageIndex);
        }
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
        NativePage nativePage = document.getPage(pageIndex);
        if (nativePage == null) {
            throw new IndexOutOfBoundsException("No page " + pageIndex);
        }
        return nativePage.renderPage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), config, 0);
    }
}
