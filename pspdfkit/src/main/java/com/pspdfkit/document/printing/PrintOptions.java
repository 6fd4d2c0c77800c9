package com.pspdfkit.document.printing;

import androidx.annotation.NonNull;

import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.processor.PdfProcessorTask;

import java.util.ArrayList;
import java.util.List;

/**
 * What is printed: whether annotations are printed and which pages (ranges of page indices).
 */
public final class PrintOptions {

    private final boolean printAnnotations;
    @NonNull private final List<Range> printPages;

    public PrintOptions(boolean printAnnotations, @NonNull List<Range> printPages) {
        this.printAnnotations = printAnnotations;
        this.printPages = new ArrayList<>(printPages);
    }

    /** Printable annotations are printed with the pages, or left out. */
    @NonNull
    public PdfProcessorTask.AnnotationProcessingMode getAnnotationProcessingMode() {
        return printAnnotations ? PdfProcessorTask.AnnotationProcessingMode.PRINT : PdfProcessorTask.AnnotationProcessingMode.DELETE;
    }

    /** The ranges of page indices to print. */
    @NonNull
    public List<Range> getPrintPages() {
        return printPages;
    }
}
