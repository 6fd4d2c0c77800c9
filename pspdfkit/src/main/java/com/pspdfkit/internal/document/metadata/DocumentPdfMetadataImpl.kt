/*
 * Presents a document's PDF metadata dictionary as typed properties plus raw key access. Typed
 * getters read the cached standardMetadata map inherited from DocumentMetadata, while get and
 * metadata query the native metadata object directly. Every setter funnels into set(key, value),
 * which rejects edits when canEdit is false and writes the native record. It then mirrors any of
 * the eight standard keys into the cache so later typed reads agree, and sets dirty until
 * markMetadataAsSavedToDisk clears it.
 */
package com.pspdfkit.internal.document.metadata

import android.text.TextUtils
import com.pspdfkit.document.PdfValue
import com.pspdfkit.document.metadata.DocumentPdfMetadata
import com.pspdfkit.internal.document.MetadataConverters
import com.pspdfkit.internal.jni.NativeDateUtilities
import com.pspdfkit.internal.model.InternalPdfDocument
import java.util.Date

internal class DocumentPdfMetadataImpl(
    document: InternalPdfDocument,
    canEdit: Boolean,
) : DocumentMetadata(document, canEdit), DocumentPdfMetadata {

    companion object {
        private const val PDF_METADATA_TITLE = "Title"
        private const val PDF_METADATA_AUTHOR = "Author"
        private const val PDF_METADATA_SUBJECT = "Subject"
        private const val PDF_METADATA_KEYWORDS = "Keywords"
        private const val PDF_METADATA_CREATOR = "Creator"
        private const val PDF_METADATA_PRODUCER = "Producer"
        private const val PDF_METADATA_CREATION_DATE = "CreationDate"
        private const val PDF_METADATA_MODIFICATION_DATE = "ModDate"

        /**
         * Only keys in this list are mirrored into standardMetadata by set; other keys reach the
         * native record alone and show up only through get and metadata.
         */
        private val STANDARD_METADATA_KEYS = listOf(
            PDF_METADATA_TITLE, PDF_METADATA_AUTHOR, PDF_METADATA_SUBJECT, PDF_METADATA_KEYWORDS,
            PDF_METADATA_CREATOR, PDF_METADATA_PRODUCER, PDF_METADATA_CREATION_DATE, PDF_METADATA_MODIFICATION_DATE
        )
    }

    /**
     * Reads return the cached string; assigning null removes the key from both the native record
     * and the cache via set.
     */
    override var title: String?
        get() = standardMetadata[PDF_METADATA_TITLE]
        set(title) = set(PDF_METADATA_TITLE, if (title != null) PdfValue(title) else null)

    override var author: String?
        get() = standardMetadata[PDF_METADATA_AUTHOR]
        set(author) = set(PDF_METADATA_AUTHOR, if (author != null) PdfValue(author) else null)

    override var subject: String?
        get() = standardMetadata[PDF_METADATA_SUBJECT]
        set(subject) = set(PDF_METADATA_SUBJECT, if (subject != null) PdfValue(subject) else null)

    /**
     * Keywords in the metadata are separated by commas.
     * So getting the keywords will return what was set with the setter,
     * except that whitespace around the commas is removed.
     */
    override var keywords: List<String>?
        get() {
            val keywords = standardMetadata[PDF_METADATA_KEYWORDS] ?: return null

            val keywordsList: MutableList<String> = ArrayList()
            // Splitting "a , b,,c" on commas with surrounding whitespace gives a, b, an empty
            // entry and c; trailing empties are dropped here and inner ones skipped below, giving
            // [a, b, c].
            for (keyword in keywords.split("\\s*,\\s*".toRegex()).dropLastWhile { it.isEmpty() }) {
                if (!TextUtils.isEmpty(keyword)) {
                    keywordsList.add(keyword)
                }
            }
            // The emptiness test is on the stored string, so an empty value yields null while a
            // value holding only commas yields an empty list.
            return if (keywords.isEmpty()) null else keywordsList
        }
        set(keywords) {
            // An empty list is treated like null and removes the key instead of storing an empty
            // string.
            if (keywords == null || keywords.isEmpty()) {
                set(PDF_METADATA_KEYWORDS, null)
            } else {
                val joined = StringBuilder()
                for (i in keywords.indices) {
                    if (!TextUtils.isEmpty(keywords[i])) {
                        joined.append(keywords[i])
                        // Empty entries are skipped, so ["a", "", "b"] is stored as "a,b"; a comma
                        // follows each kept entry not at the last index.
                        if (i < keywords.size - 1) {
                            joined.append(",")
                        }
                    }
                }

                set(PDF_METADATA_KEYWORDS, PdfValue(joined.toString()))
            }
        }

    override var creator: String?
        get() = standardMetadata[PDF_METADATA_CREATOR]
        set(creator) = set(PDF_METADATA_CREATOR, if (creator != null) PdfValue(creator) else null)

    override var producer: String?
        get() = standardMetadata[PDF_METADATA_PRODUCER]
        set(producer) = set(PDF_METADATA_PRODUCER, if (producer != null) PdfValue(producer) else null)

    override var creationDate: Date?
        get() {
            val creationDate = standardMetadata[PDF_METADATA_CREATION_DATE] ?: return null
            return NativeDateUtilities.stringToPdfDate(creationDate)
        }
        set(creationDate) {
            if (creationDate == null) {
                set(PDF_METADATA_CREATION_DATE, null)
            } else {
                set(PDF_METADATA_CREATION_DATE, PdfValue(NativeDateUtilities.pdfDateToString(creationDate)))
            }
        }

    override var modificationDate: Date?
        get() {
            val modificationDate = standardMetadata[PDF_METADATA_MODIFICATION_DATE] ?: return null
            return NativeDateUtilities.stringToPdfDate(modificationDate)
        }
        set(modificationDate) {
            if (modificationDate == null) {
                set(PDF_METADATA_MODIFICATION_DATE, null)
            } else {
                set(PDF_METADATA_MODIFICATION_DATE, PdfValue(NativeDateUtilities.pdfDateToString(modificationDate)))
            }
        }

    override val metadata: Map<String, PdfValue>
        get() {
            val metadata = HashMap<String, PdfValue>()
            // Locking keeps a concurrent set from changing the native record while keys are
            // enumerated; entries that convert to null are left out of the returned copy.
            synchronized(this) {
                for (key in nativeDocumentMetadata.getTopLevelKeysFromPDF(0)) {
                    val value = MetadataConverters.nativePdfObjectToPdfValue(nativeDocumentMetadata.getFromPDF(key, 0))
                    if (value != null) {
                        metadata[key] = value
                    }
                }
            }
            return metadata
        }

    override fun get(key: String): PdfValue? {
        // Reads straight from the native record without locking, so non-standard keys are found
        // too.
        return MetadataConverters.nativePdfObjectToPdfValue(nativeDocumentMetadata.getFromPDF(key, 0))
    }

    override operator fun set(key: String, value: PdfValue?) {
        // The check runs before locking, so a read-only instance throws without touching the
        // native record or dirty.
        if (!canEdit) {
            throw UnsupportedOperationException("Document metadata are read-only!")
        }
        synchronized(this) {
            // The native record is written first; for a standard key the cache then gets
            // value.string, or loses the key when value is null.
            nativeDocumentMetadata.setInPDF(key, MetadataConverters.pdfValueToNativePdfObject(value), 0)

            // Update the standard metadata as well.
            if (STANDARD_METADATA_KEYS.contains(key)) {
                if (value == null) {
                    standardMetadata.remove(key)
                } else {
                    standardMetadata[key] = value.string
                }
            }
            dirty = true
        }
    }
}
