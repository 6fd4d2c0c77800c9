package com.pspdfkit.internal.model

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import androidx.annotation.IntRange
import com.pspdfkit.annotations.measurements.SecondaryMeasurementUnit
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.OutlineElement
import com.pspdfkit.document.PageBinding
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfVersion
import com.pspdfkit.document.files.EmbeddedFilesProvider
import com.pspdfkit.document.metadata.DocumentPdfMetadata
import com.pspdfkit.document.metadata.DocumentXmpMetadata
import com.pspdfkit.document.providers.ContentResolverDataProvider
import com.pspdfkit.document.providers.WritableDataProvider
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.annotations.clipboard.CopyPasteManager
import com.pspdfkit.internal.annotations.clipboard.CopyPasteManagerProvider
import com.pspdfkit.internal.bookmarks.InternalBookmarkProvider
import com.pspdfkit.internal.core.NativeConverters
import com.pspdfkit.internal.document.DataProviderShim
import com.pspdfkit.internal.document.javascript.DocumentProviderJavaScriptExecutor
import com.pspdfkit.internal.document.javascript.InternalJavaScriptProvider
import com.pspdfkit.javascript.JavaScriptProvider
import com.pspdfkit.internal.document.metadata.DocumentPdfMetadataImpl
import com.pspdfkit.internal.document.metadata.DocumentXmpMetadataImpl
import com.pspdfkit.internal.document.outline.parseOutline
import com.pspdfkit.internal.document.processor.NativeProcessorUtils
import com.pspdfkit.internal.forms.InternalFormProvider
import com.pspdfkit.internal.jni.NativeDataDescriptor
import com.pspdfkit.internal.jni.NativeDataSink
import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.jni.NativeDocumentEditor
import com.pspdfkit.internal.jni.NativePDFObjectsHitDetector
import com.pspdfkit.internal.jni.NativePageBinding
import com.pspdfkit.internal.utilities.FileUtils
import com.pspdfkit.signatures.HashAlgorithm
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.EnumSet
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * The document behind [PdfDocument]: one native document made of one or more sources, whose pages
 * follow one another. Providers and metadata are made by the [InternalPdfDocumentFactory] on first use.
 */
open class InternalPdfDocument protected constructor(
    val nativeDocument: NativeDocument,
    documentSources: List<DocumentSource>,
    factory: InternalPdfDocumentFactory = DefaultInternalPdfDocumentFactory(),
) : PdfDocument, CopyPasteManagerProvider {

    private val documentSources: List<DocumentSource> = ArrayList(documentSources)

    /** Identifies the document by its sources, so opening the same sources again gives the same uid. */
    val uid: String = documentSources.joinToString("|") { it.fileUri?.toString() ?: it.dataProvider?.uid.orEmpty() }

    /** Held while reading or changing the document content. */
    val documentLock: Lock = ReentrantLock()

    /** Rendering takes the read lock; changes that must not overlap a rendering take the write lock. */
    val renderingLock = ReentrantReadWriteLock()

    var isMultithreadedRenderingEnabled = true

    /** Copies, cuts and pastes the annotations of this document in the viewer that shows it. */
    override var copyPasteManager: CopyPasteManager? = null

    /** Finds the annotations under a rectangle of a page. */
    val pdfObjectsHitDetector: NativePDFObjectsHitDetector by lazy { NativePDFObjectsHitDetector.create() }

    /** Measurement unit shown next to the primary one; null for none. */
    var secondaryMeasurementUnit: SecondaryMeasurementUnit? = null

    /** The image this document was made from, when it was opened as an image document. */
    var imageDocumentSource: DocumentSource? = null

    private val pageCache = PageCacheMap()
    private val pageCount = nativeDocument.getPageCount()
    private var pageBinding: PageBinding = PageBinding.valueOf(nativeDocument.getPageBinding().name.replace("EDGE", "_EDGE"))

    private val lazyAnnotationProvider: AnnotationProviderImpl by lazy { factory.createAnnotationProvider(this) }
    private val lazyFormProvider: InternalFormProvider by lazy { factory.createFormProvider(this) }
    val bookmarkProvider: InternalBookmarkProvider by lazy { factory.createBookmarkProvider(this) }
    private val lazyEmbeddedFilesProvider: EmbeddedFilesProvider by lazy { factory.createEmbeddedFilesProvider(this) }
    private val pdfMetadata: DocumentPdfMetadataImpl by lazy { factory.createDocumentPdfMetadata(this) }
    private val xmpMetadata: DocumentXmpMetadataImpl by lazy { factory.createDocumentXmpMetadata(this) }

    /** Whether the document can't be saved: some source is neither a writable file nor a writable provider. */
    val isReadOnly: Boolean = documentSources.any { source ->
        val provider = source.dataProvider
        if (provider != null) {
            provider !is WritableDataProvider || !provider.canWrite()
        } else {
            val path = source.fileUri?.path
            source.fileUri?.scheme != "file" || path == null || !File(path).canWrite()
        }
    }

    private var pageBindingChanged = false

    override fun getPageCount(): Int = pageCount

    /** The page at [pageIndex]; the last few pages are kept. */
    internal fun getPdfPage(@IntRange(from = 0) pageIndex: Int): PdfPage = synchronized(pageCache) {
        pageCache.getOrPut(pageIndex) { PdfPage.getPdfPage(nativeDocument, pageIndex, pageIndex) }
    }

    /** The page size as shown, that is with width and height swapped on pages rotated sideways. */
    override fun getPageSize(@IntRange(from = 0) pageIndex: Int): Size {
        checkPageIndex(pageIndex)
        return nativeDocument.getPageSize(pageIndex)
    }

    /** The rotation of the page in degrees: 0, 90, 180 or 270. */
    fun getPageRotation(@IntRange(from = 0) pageIndex: Int): Int {
        checkPageIndex(pageIndex)
        return nativeDocument.getPageRotation(pageIndex)
    }

    /** Rotation added on top of the page's own, in quarter turns; the document adds none. */
    fun getInternalRotationOffset(@IntRange(from = 0) pageIndex: Int): Int = 0

    override fun getPageLabel(@IntRange(from = 0) pageIndex: Int, substituteWithPlainLabel: Boolean): String? {
        checkPageIndex(pageIndex)
        return nativeDocument.getPageLabel(pageIndex) ?: if (substituteWithPlainLabel) (pageIndex + 1).toString() else null
    }

    override fun getPageBinding(): PageBinding = pageBinding

    override fun setPageBinding(pageBinding: PageBinding) {
        if (pageBinding == this.pageBinding) return
        this.pageBinding = pageBinding
        nativeDocument.setPageBinding(NativePageBinding.valueOf(pageBinding.name.replace("_", "")))
        pageBindingChanged = true
    }

    override fun getTitle(): String? = pdfMetadata.title?.takeIf { it.isNotBlank() } ?: documentSources[0].title

    override fun hasOutline(): Boolean = getOutline().isNotEmpty()

    override fun getOutline(): List<OutlineElement> = parseOutline(this, nativeDocument.getOutline())

    override fun getPermissions(): EnumSet<DocumentPermissions> =
        NativeConverters.nativePermissionsToPermissions(nativeDocument.getPermissions())

    override fun hasPermission(permission: DocumentPermissions): Boolean = getPermissions().contains(permission)

    /** The password of the first source, or null. */
    fun getPassword(): String? = documentSources[0].password

    fun getPdfVersion(): PdfVersion {
        val version = nativeDocument.getCurrentPdfVersion()
        return PdfVersion.values().firstOrNull {
            it.majorVersion == version.majorVersion.toInt() && it.minorVersion == version.minorVersion.toInt()
        } ?: PdfVersion.PDF_1_7
    }

    override fun getAnnotationProvider(): AnnotationProviderImpl = lazyAnnotationProvider

    override fun getFormProvider(): InternalFormProvider = lazyFormProvider

    private val lazyJavaScriptProvider: InternalJavaScriptProvider by lazy { DocumentProviderJavaScriptExecutor(this) }

    override fun getJavaScriptProvider(): JavaScriptProvider = lazyJavaScriptProvider

    override fun getEmbeddedFilesProvider(): EmbeddedFilesProvider = lazyEmbeddedFilesProvider

    override fun getPdfMetadata(): DocumentPdfMetadata = pdfMetadata

    fun getXmpMetadata(): DocumentXmpMetadata = xmpMetadata

    override fun getDocumentSource(): DocumentSource = documentSources[0]

    override fun getDocumentSources(): List<DocumentSource> = documentSources

    /** The index of the source that holds the page. */
    fun getProviderIndex(@IntRange(from = 0) pageIndex: Int): Int {
        checkPageIndex(pageIndex)
        return nativeDocument.getProviderIndex(pageIndex)
    }

    fun getPageText(@IntRange(from = 0) pageIndex: Int): String = getPdfPage(pageIndex).getPageText()

    fun getPageText(@IntRange(from = 0) pageIndex: Int, rect: RectF): String = getPdfPage(pageIndex).getPageText(rect)

    fun getPageTextRects(@IntRange(from = 0) pageIndex: Int): List<RectF> = getPdfPage(pageIndex).getPageTextRects(false)

    fun getPageTextRects(@IntRange(from = 0) pageIndex: Int, rect: RectF, addPadding: Boolean, onlyFullWords: Boolean): List<RectF> =
        getPdfPage(pageIndex).getPageTextRects(rect, addPadding, onlyFullWords)

    fun getPageTextRect(@IntRange(from = 0) pageIndex: Int, point: PointF, tolerance: Float): RectF? =
        getPdfPage(pageIndex).getTextRect(point, tolerance)

    override fun getMetadataScheduler(priority: Int): Scheduler = Modules.getThreading().getBackgroundScheduler(priority)

    /** Whether anything changed since the document was opened or last saved. */
    fun wasModified(): Boolean {
        lazyAnnotationProvider.syncDirtyChangesToCore()
        return pageBindingChanged || lazyAnnotationProvider.hasUnsavedChanges() || lazyFormProvider.hasUnsavedChanges() ||
            bookmarkProvider.hasUnsavedChanges() || pdfMetadata.hasUnsavedChanges() || xmpMetadata.hasUnsavedChanges()
    }

    override fun getDefaultDocumentSaveOptions(): DocumentSaveOptions = getDefaultDocumentSaveOptions(true)

    /** Options that keep password, permissions and version; incremental where [canSaveIncrementally] and the sources allow it. */
    fun getDefaultDocumentSaveOptions(canSaveIncrementally: Boolean): DocumentSaveOptions =
        DocumentSaveOptions(getPassword(), getPermissions(), CanSaveIncrementallyCheck(canSaveIncrementally, this).invoke(), getPdfVersion())

    override fun saveIfModified(): Boolean = saveIfModified(getDefaultDocumentSaveOptions())

    fun saveIfModified(options: DocumentSaveOptions): Boolean {
        if (!wasModified() && !options.applyRedactions && NativeProcessorUtils.getDocumentSecurityOptions(this, options) == null) {
            return false
        }
        save(options)
        return true
    }

    override fun saveIfModifiedAsync(): Single<Boolean> = Single.fromCallable { saveIfModified() }.subscribeOn(getMetadataScheduler(5))

    fun saveAsync(options: DocumentSaveOptions): Single<Boolean> =
        Single.fromCallable { save(options); true }.subscribeOn(getMetadataScheduler(5))

    /** Writes the document back to its sources. */
    @Throws(IOException::class)
    fun save(options: DocumentSaveOptions) {
        if (isReadOnly) throw IOException("The document can't be saved, since its sources are read-only.")
        writeDocument(options) { providerIndex, data, incremental -> writeToSource(providerIndex, data, incremental) }
    }

    private fun writeToSource(providerIndex: Int, data: ByteArray, incremental: Boolean) {
        val source = documentSources[providerIndex]
        val provider = source.dataProvider
        if (provider is WritableDataProvider) {
            val mode = if (incremental) WritableDataProvider.WriteMode.APPEND_TO_FILE else WritableDataProvider.WriteMode.REWRITE_FILE
            // Appending providers only get the bytes past their current end.
            val bytes = if (incremental) data.copyOfRange(provider.size.toInt(), data.size) else data
            if (!provider.startWrite(mode) || !provider.write(bytes) || !provider.finishWrite()) {
                throw IOException("Writing to the data provider of source $providerIndex failed.")
            }
        } else {
            File(source.fileUri!!.path!!).writeBytes(data)
        }
    }

    /** Writes the pages in the order of the document [editor] back to the document's source, as a new file. */
    @Throws(IOException::class)
    fun save(editor: NativeDocumentEditor) {
        if (isReadOnly) throw IOException("The document can't be saved, since its sources are read-only.")
        if (documentSources.size > 1) throw IOException("A document of several sources can't be saved to a single file.")
        val sink = ByteArraySink()
        if (!editor.saveToDataSink(sink)) throw IOException("Writing the edited document failed.")
        writeToSource(0, sink.out.toByteArray(), false)
    }

    /** Writes the document to a new file at [path]; a document of several sources can't be saved this way. */
    @Throws(IOException::class)
    fun save(path: String, options: DocumentSaveOptions) {
        if (documentSources.size > 1) throw IOException("A document of several sources can't be saved to a single file.")
        val fullSave = DocumentSaveOptions(options.password, options.permissions, false, options.pdfVersion)
        fullSave.applyRedactions = options.applyRedactions
        writeDocument(fullSave) { _, data, _ -> File(path).writeBytes(data) }
    }

    private fun writeDocument(options: DocumentSaveOptions, write: (Int, ByteArray, Boolean) -> Unit) {
        val securityOptions = NativeProcessorUtils.getDocumentSecurityOptions(this, options)
        // Changed security settings rewrite the whole file.
        val incremental = options.incremental && securityOptions == null && CanSaveIncrementallyCheck(true, this).invoke()
        lazyAnnotationProvider.syncDirtyChangesToCore()
        renderingLock.writeLock().lock()
        try {
            for (providerIndex in documentSources.indices) {
                val sink = ByteArraySink()
                if (!nativeDocument.save(providerIndex, sink, incremental, options.applyRedactions, securityOptions)) {
                    throw IOException("Saving source $providerIndex of the document failed.")
                }
                write(providerIndex, sink.out.toByteArray(), incremental)
            }
        } finally {
            renderingLock.writeLock().unlock()
        }
        synchronized(pageCache) { pageCache.clear() }
        lazyAnnotationProvider.markAnnotationsAsSavedToDisk()
        lazyFormProvider.markFormAsSavedToDisk()
        bookmarkProvider.markBookmarksAsSavedToDisk()
        pdfMetadata.markMetadataAsSavedToDisk()
        xmpMetadata.markMetadataAsSavedToDisk()
        pageBindingChanged = false
        PdfLog.d(LOG_TAG, "Saved document %s.", uid)
    }

    /**
     * The digest of the byte ranges (offset, length pairs) of a source, as used to sign it.
     */
    fun getHashForDocumentRange(providerIndex: Int, byteRange: List<Long>, hashAlgorithm: HashAlgorithm): ByteArray {
        val digest = MessageDigest.getInstance(hashAlgorithm.name.replace(Regex("^SHA(\\d)"), "SHA-$1"))
        val source = documentSources[providerIndex]
        val provider = source.dataProvider ?: source.fileUri?.takeIf { it.scheme == "content" }?.let { ContentResolverDataProvider(it) }
        for (i in 0 until byteRange.size - 1 step 2) {
            val bytes = if (provider != null) {
                provider.read(byteRange[i + 1], byteRange[i])
            } else {
                RandomAccessFile(source.fileUri!!.path!!, "r").use { file ->
                    ByteArray(byteRange[i + 1].toInt()).also {
                        file.seek(byteRange[i])
                        file.readFully(it)
                    }
                }
            }
            digest.update(bytes)
        }
        return digest.digest()
    }

    private fun checkPageIndex(pageIndex: Int) {
        if (pageIndex < 0 || pageIndex >= pageCount) {
            throw IllegalArgumentException("Invalid page index $pageIndex: the document has $pageCount pages.")
        }
    }

    /** Keeps the data written to it. */
    private class ByteArraySink : NativeDataSink() {
        val out = ByteArrayOutputStream()

        override fun writeData(data: ByteArray): Boolean {
            out.write(data)
            return true
        }

        override fun finish() = true
    }

    /** A [LinkedHashMap] with an upper size limit of [MAX_CACHE_SIZE]. The eldest mapping will be removed. */
    private class PageCacheMap : LinkedHashMap<Int, PdfPage>() {

        /**
         * Runs after each insertion. Once a sixth page is added, the eldest entry (by insertion order)
         * is evicted, keeping at most five pages.
         */
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, PdfPage>?): Boolean {
            return size > MAX_CACHE_SIZE
        }

        companion object {
            private const val MAX_CACHE_SIZE = 5
        }
    }

    /**
     * Incremental saving needs the flag, exactly one source, and that source being a file or a
     * writable provider that supports appending.
     */
    private class CanSaveIncrementallyCheck(private val canSave: Boolean, private val document: InternalPdfDocument) : () -> Boolean {
        override fun invoke(): Boolean {
            // Because && binds tighter than ||, the appending check applies only to the provider
            // branch. A file source qualifies without it.
            return canSave && document.documentSources.size == 1 && (document.documentSources[0].isFileSource || document.documentSources[0].dataProvider is WritableDataProvider
                && (document.documentSources[0].dataProvider as WritableDataProvider).supportsAppending())
        }
    }

    companion object {
        private const val LOG_TAG = "PSPDFKit.Document"

        /**
         * Opens the sources as one document. File URIs are read from their path; other URIs
         * through the content resolver.
         */
        @JvmStatic
        @JvmOverloads
        @Throws(IOException::class)
        fun open(
            context: Context,
            documentSources: List<DocumentSource>,
            factory: InternalPdfDocumentFactory = DefaultInternalPdfDocumentFactory(),
        ): InternalPdfDocument {
            val descriptors = ArrayList<NativeDataDescriptor>(documentSources.size)
            for (source in documentSources) {
                val uri = source.fileUri
                val path = uri?.let { FileUtils.getPath(context, it) }
                descriptors.add(
                    when {
                        path != null -> NativeDataDescriptor(path, null, source.password, source.contentSignature, null)
                        uri != null -> DataProviderShim.createNativeDataDescriptor(ContentResolverDataProvider(uri), source.password)
                        else -> DataProviderShim.createNativeDataDescriptor(source.dataProvider!!, source.password)
                    }
                )
            }
            return InternalPdfDocument(NativeDocument.open(descriptors), documentSources, factory)
        }
    }
}
