package com.pspdfkit.internal.document.processor

import android.content.Context
import android.graphics.Matrix
import android.net.Uri
import com.pspdfkit.annotations.BlendMode
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.document.processor.ComparisonDocument
import com.pspdfkit.document.processor.PagePdf
import com.pspdfkit.document.processor.PdfProcessor
import com.pspdfkit.document.processor.PdfProcessorTask
import java.io.File

/**
 * Provides functionality for changing stroke colors and creating comparison documents.
 */
object DocumentComparison {

    /**
     * Changes the stroke color of the page of the given [comparisonDocument] to its line color.
     * The new document will be saved in [context]'s files directory with name [outputFileName].
     * Returns a Uri to the newly created document.
     */
    fun changeStrokeColor(
        context: Context,
        comparisonDocument: ComparisonDocument,
        outputFileName: String
    ): Uri {
        // The ".pdf" extension is always appended, and an existing file with the same name is
        // written over.
        val outputFile = File(context.filesDir, "$outputFileName.pdf")

        // Processing runs synchronously on the calling thread; the returned Uri points to the
        // output file, not to the processor's result.
        return PdfProcessor.processDocument(
            PdfProcessorTask
                .fromDocument(PdfDocumentLoader.openDocument(context, comparisonDocument.documentSource))
                .changeStrokeColorOnPage(comparisonDocument.pageIndex, comparisonDocument.lineColor),
            outputFile
        )
            .let { Uri.fromFile(outputFile) }
    }

    /**
     * Merges a page from the [new document][newDocumentUri] with an existing page from
     * the [old document][oldDocumentUri] and returns a Uri to the newly created document.
     * See [PdfProcessorTask.mergePage] for details about the parameters.
     */
    fun generateComparisonDocument(
        context: Context,
        oldDocumentUri: Uri,
        oldPageIndex: Int,
        newDocumentUri: Uri,
        newPageIndex: Int,
        outputFileName: String,
        transformationMatrix: Matrix = Matrix(),
        blendMode: BlendMode = BlendMode.DARKEN
    ): Uri {
        // The output file goes into the files directory, so a caller that reuses the same name
        // overwrites an earlier comparison.
        val outputFile = File(context.filesDir, "$outputFileName.pdf")

        // The old document is the base; the chosen page of the new document is merged onto
        // oldPageIndex with the given blend mode and matrix.
        return PdfProcessor.processDocument(
            PdfProcessorTask
                .fromDocument(PdfDocumentLoader.openDocument(context, oldDocumentUri))
                .mergePage(
                    PagePdf(context, newDocumentUri, newPageIndex, transformationMatrix),
                    oldPageIndex,
                    blendMode
                ),
            outputFile
        )
            .let { Uri.fromFile(outputFile) }
    }
}
