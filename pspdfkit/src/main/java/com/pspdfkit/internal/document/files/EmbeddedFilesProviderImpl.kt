/*
 * Collects embedded files into one list. It first takes, for each document source index, the files
 * the native document reports for that source, wrapping each file's bytes in an in-memory data
 * provider. Then, only when includeFileAnnotations is set, it appends the files of file
 * annotations on every page in page order, leaving out annotations that have no file.
 */
package com.pspdfkit.internal.document.files

import com.pspdfkit.annotations.FileAnnotation
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.document.files.EmbeddedFilesProvider
import com.pspdfkit.internal.document.providers.MemoryDataProvider
import com.pspdfkit.internal.model.InternalPdfDocument

/** The files embedded in the document's sources and, if asked for, those attached to file annotations. */
internal class EmbeddedFilesProviderImpl(private val document: InternalPdfDocument) : EmbeddedFilesProvider {

    override fun getEmbeddedFiles(includeFileAnnotations: Boolean): List<EmbeddedFile> {
        val files = ArrayList<EmbeddedFile>()
        for (providerIndex in document.documentSources.indices) {
            for (file in document.nativeDocument.getEmbeddedFiles(providerIndex)) {
                files.add(EmbeddedFile(file.fileName, file.description, MemoryDataProvider(file.data)))
            }
        }
        if (includeFileAnnotations) {
            for (pageIndex in 0 until document.pageCount) {
                document.annotationProvider.getAnnotations(pageIndex).filterIsInstance<FileAnnotation>().mapNotNullTo(files) { it.file }
            }
        }
        return files
    }
}
