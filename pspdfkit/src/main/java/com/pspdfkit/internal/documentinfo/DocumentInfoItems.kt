/*
 * Builds the three groups of the document info view from a document's metadata, page binding, page
 * count and source file size. provideItems creates the content group (title, author, subject, page
 * binding, keywords), the changes group (creation and modification dates, creator, producer) and
 * the size group (page count, file size). getDateString and getDateFormat turn the nullable
 * metadata dates into locale-formatted text. Missing metadata ends up as empty strings, which
 * shouldHideGroup in DocumentInfoHelper counts as empty.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import android.text.format.Formatter
import androidx.core.os.ConfigurationCompat
import com.pspdfkit.R
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.PageBindingDocumentInfoItem
import com.pspdfkit.internal.utilities.CoreFileUtils
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Provides a list of document info groups based on the provided context and PDF document.
 * Each group contains specific information about the PDF document.
 */
internal fun provideItems(
    context: Context,
    pdfDocument: InternalPdfDocument,
): List<DocumentInfoGroup> {
    // Null metadata fields become "" through orEmpty, so every text item gets a non-null value.
    // The page binding item takes the raw binding and the context instead of a prepared string.
    val contentItems = listOf(
        DocumentInfoItem(
            DocumentInfoItem.Type.TITLE,
            context.getString(R.string.pspdf__document_info_title),
            pdfDocument.pdfMetadata.title.orEmpty(),
            true,
        ),
        DocumentInfoItem(
            DocumentInfoItem.Type.AUTHOR,
            context.getString(R.string.pspdf__document_info_author),
            pdfDocument.pdfMetadata.author.orEmpty(),
            true
        ),
        DocumentInfoItem(
            DocumentInfoItem.Type.SUBJECT,
            context.getString(R.string.pspdf__document_info_subject),
            pdfDocument.pdfMetadata.subject.orEmpty(),
            true
        ),
        PageBindingDocumentInfoItem(
            context,
            pdfDocument.pageBinding
        )
    )

    // A null keyword list is treated like an empty one, so keywordsValue is then "".
    val keywords = pdfDocument.pdfMetadata.keywords.orEmpty()
    // Joins the keywords with ", " between them, for example ["pdf", "form"] gives "pdf, form" and
    // ["pdf"] gives "pdf".
    val keywordsValue = buildString {
        keywords.forEachIndexed { index, item ->
            append(item)
            // The separator is added only before a following element, so the result never ends
            // with ", ".
            if(index < keywords.size -1) append(", ")
        }
    }

    // The keywords item is appended after the page binding item, so the content group lists title,
    // author, subject, page binding, keywords in that order.
    val contentGroup = DocumentInfoGroup(
        DocumentInfoGroup.Type.CONTENT,
        context.getString(R.string.pspdf__document_info_content),
        R.drawable.pspdf__ic_outline,
        contentItems + DocumentInfoItem(
            DocumentInfoItem.Type.KEYWORDS,
            context.getString(R.string.pspdf__document_info_keywords),
            keywordsValue,
            true
        )
    )

    val changesGroup = DocumentInfoGroup(
        DocumentInfoGroup.Type.CHANGES,
        context.getString(R.string.pspdf__document_info_changes),
        R.drawable.pspdf__ic_info,
        listOf(
            DocumentInfoItem(
                DocumentInfoItem.Type.CREATION_DATE,
                context.getString(R.string.pspdf__document_info_creation_date),
                getDateString(context, pdfDocument.pdfMetadata.creationDate),
                false
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.MODIFICATION_DATE,
                context.getString(R.string.pspdf__document_info_mod_date),
                getDateString(context, pdfDocument.pdfMetadata.modificationDate),
                false
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.CREATOR,
                context.getString(R.string.pspdf__document_info_content_creator),
                pdfDocument.pdfMetadata.creator.orEmpty(),
                false
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.PRODUCER,
                context.getString(R.string.pspdf__document_info_producer),
                pdfDocument.pdfMetadata.producer.orEmpty(),
                false
            )
        ),
    )

    // The raw size is passed to Formatter.formatFileSize below, which renders it as localized text
    // with a unit such as kB or MB.
    val documentSize = CoreFileUtils.getFileSize(pdfDocument.getDocumentSource())

    val sizeGroup = DocumentInfoGroup(
        DocumentInfoGroup.Type.SIZE,
        context.getString(R.string.pspdf__size),
        R.drawable.pspdf__ic_size,
        listOf(
            DocumentInfoItem(
                DocumentInfoItem.Type.NUMBER_OF_PAGES,
                context.getString(R.string.pspdf__document_info_number_pf_pages),
                pdfDocument.pageCount.toString(),
                false
            ),
            DocumentInfoItem(
                DocumentInfoItem.Type.FILE_SIZE,
                context.getString(R.string.pspdf__document_info_file_size),
                Formatter.formatFileSize(context, documentSize),
                false
            )
        )
    )

    // The groups are always returned in the order content, changes, size.
    return listOf(contentGroup, changesGroup, sizeGroup)
}

/**
 * Returns a formatted date string from a given Date.
 */
private fun getDateString(context: Context, date: Date?): String {
    // A null date makes let return null, and orEmpty then yields "".
    return date?.let { given ->
        val locale = ConfigurationCompat.getLocales(context.resources.configuration)[0]
        // Uses the first locale of the current configuration and yields "" when there is none. The
        // format uses a LONG date style and a SHORT time style.
        locale?.let { getDateFormat(it).format(given) }
    }.orEmpty()
}

/**
 * Returns a DateFormat instance for the given locale.
 */
private fun getDateFormat(locale: Locale): DateFormat =
    DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale)
