/*
 * Builds the grouped metadata shown in the document info view and writes edits back into the
 * document. provideItems reads the PDF metadata, page binding, page count and file size into three
 * groups: content, changes and size. The presenter later passes each edited item back to
 * applyItemChanges, which copies editable values into the metadata. It then calls saveChanges,
 * which saves the document off the main thread and notifies registered save listeners on the main
 * thread. A read-only document is never saved; the user gets a toast instead.
 */
package com.pspdfkit.internal.documentinfo;

import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ConfigurationCompat;

import com.pspdfkit.R;
import com.pspdfkit.document.PageBinding;
import com.pspdfkit.document.metadata.DocumentPdfMetadata;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.documentinfo.mvp.DocumentInfoContract;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup;
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem;
import com.pspdfkit.internal.ui.documentinfo.PageBindingDocumentInfoItem;
import com.pspdfkit.internal.utilities.FileUtils;
import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Holds no item state of its own. Each provideItems call rereads the document, so the items show
 * whatever applyItemChanges last wrote into the metadata.
 */
public class DocumentInfoModel implements DocumentInfoContract.Model {

    @NonNull
    private final Context context;
    @NonNull
    private final InternalPdfDocument pdfDocument;

    // The list of the listeners waiting for events about editing modification.
    @NonNull
    private final ListenerCollection<OnDocumentInfoViewSaveListener> listeners = new ListenerCollection<>();

    public DocumentInfoModel(@NonNull Context context, @NonNull InternalPdfDocument pdfDocument) {
        this.context = context;
        this.pdfDocument = pdfDocument;
    }

    @NonNull
    @Override
    public Single<List<DocumentInfoGroup>> provideItems() {
        // fromCallable defers every read until subscription. The work then runs on the
        // higher-priority I/O scheduler set at the end of the chain.
        return Single.fromCallable(() -> {
            List<DocumentInfoGroup> groups = new ArrayList<>();

            // Content Group.
            List<DocumentInfoItem> items = new ArrayList<>();
            // Null metadata values become empty strings. Title, author, subject and keywords are
            // built with true as the last argument, and these are the types applyItemChanges
            // writes back.
            items.add(new DocumentInfoItem(DocumentInfoItem.Type.TITLE,
                    context.getString(R.string.pspdf__document_info_title),
                    Objects.toString(pdfDocument.getPdfMetadata().getTitle(), ""),
                    true));
            items.add(new DocumentInfoItem(DocumentInfoItem.Type.AUTHOR,
                    context.getString(R.string.pspdf__document_info_author),
                    Objects.toString(pdfDocument.getPdfMetadata().getAuthor(), ""),
                    true));
            items.add(new DocumentInfoItem(DocumentInfoItem.Type.SUBJECT,
                    context.getString(R.string.pspdf__document_info_subject),
                    Objects.toString(pdfDocument.getPdfMetadata().getSubject(), ""),
                    true));
            // This item derives its text from the current binding. applyItemChanges relies on the
            // PAGE_BINDING item being this subclass when it casts it.
            items.add(new PageBindingDocumentInfoItem(context, pdfDocument.getPageBinding()));

            // Keywords are joined with ", " and no trailing separator. For example, ["pdf",
            // "draft", "v2"] gives "pdf, draft, v2", and a null list gives an empty string.
            StringBuilder builder = new StringBuilder();
            List<String> keywords = pdfDocument.getPdfMetadata().getKeywords();
            if (keywords != null) {
                for (int i = 0; i < keywords.size(); i++) {
                    builder.append(keywords.get(i));
                    if (i < keywords.size() - 1) {
                        builder.append(", ");
                    }
                }
            }
            items.add(new DocumentInfoItem(DocumentInfoItem.Type.KEYWORDS,
                    context.getString(R.string.pspdf__document_info_keywords),
                    builder.toString(),
                    true));

            DocumentInfoGroup contentGroup = new DocumentInfoGroup(
                    DocumentInfoGroup.Type.CONTENT,
                    context.getString(R.string.pspdf__document_info_content),
                    R.drawable.pspdf__ic_outline,
                    items);
            groups.add(contentGroup);

            // Changes Group.
            items = new ArrayList<>();
            // Dates go through getDateString, so a missing date shows as an empty value. The items
            // in this group are built with false, and applyItemChanges ignores their types.
            items.add(new DocumentInfoItem(DocumentInfoItem.Type.CREATION_DATE,
                    context.getString(R.string.pspdf__document_info_creation_date),
                    getDateString(pdfDocument.getPdfMetadata().getCreationDate()),
                    false));
            items.add(new DocumentInfoItem(DocumentInfoItem.Type.MODIFICATION_DATE,
                    context.getString(R.string.pspdf__document_info_mod_date),
                    getDateString(pdfDocument.getPdfMetadata().getModificationDate()),
                    false));
            items.add(new DocumentInfoItem(DocumentInfoItem.Type.CREATOR,
                    context.getString(R.string.pspdf__document_info_content_creator),
                    Objects.toString(pdfDocument.getPdfMetadata().getCreator(), ""),
                    false));
            items.add(new DocumentInfoItem(DocumentInfoItem.Type.PRODUCER,
                    context.getString(R.string.pspdf__document_info_producer),
                    Objects.toString(pdfDocument.getPdfMetadata().getProducer(), ""),
                    false));

            DocumentInfoGroup changesGroup = new DocumentInfoGroup(
                    DocumentInfoGroup.Type.CHANGES,
                    context.getString(R.string.pspdf__document_info_changes),
                    R.drawable.pspdf__ic_info,
                    items);
            groups.add(changesGroup);

            // Size Group.
            items = new ArrayList<>();
            // The page count is turned straight into text, so 12 becomes "12".
            items.add(new DocumentInfoItem(DocumentInfoItem.Type.NUMBER_OF_PAGES,
                    context.getString(R.string.pspdf__document_info_number_pf_pages),
                    Objects.toString(pdfDocument.getPageCount()),
                    false));

            // The size is read from the document source. Android's Formatter then turns the byte
            // count into a short localized string with a unit.
            final long size = FileUtils.getFileSize(pdfDocument.getDocumentSource());
            items.add(new DocumentInfoItem(DocumentInfoItem.Type.FILE_SIZE,
                    context.getString(R.string.pspdf__document_info_file_size),
                    Objects.toString(Formatter.formatFileSize(context, size), ""),
                    false));

            DocumentInfoGroup sizeGroup = new DocumentInfoGroup(
                    DocumentInfoGroup.Type.SIZE,
                    context.getString(R.string.pspdf__size),
                    R.drawable.pspdf__ic_size,
                    items);
            groups.add(sizeGroup);
            return groups;
        }).subscribeOn(Modules.getThreading().getIoScheduler(PriorityScheduler.PRIORITY_HIGHER));
    }

    @Override
    public void applyItemChanges(@NonNull DocumentInfoItem item) {
        // Edits are written into this metadata object; saving the document is left to saveChanges.
        DocumentPdfMetadata metadata = pdfDocument.getPdfMetadata();
        switch (item.getType()) {
            case TITLE:
                metadata.setTitle(item.getLabelValue(context));
                break;
            case AUTHOR:
                metadata.setAuthor(item.getLabelValue(context));
                break;
            case SUBJECT:
                metadata.setSubject(item.getLabelValue(context));
                break;
            case KEYWORDS:
                // The value is split on a comma followed by one whitespace character, which
                // matches the ", " used for joining in provideItems. So "pdf, draft" becomes
                // ["pdf", "draft"], while "pdf,draft" stays a single keyword.
                metadata.setKeywords(Arrays.asList(item.getLabelValue(context).split(",\\s")));
                break;
            case PAGE_BINDING:
                // The cast holds because provideItems builds the PAGE_BINDING item as a
                // PageBindingDocumentInfoItem. Any other item reporting this type would throw
                // ClassCastException.
                PageBindingDocumentInfoItem pageBindingItem = (PageBindingDocumentInfoItem) item;
                // UNKNOWN is skipped, so an undetermined choice never overwrites the document's
                // current binding.
                if (pageBindingItem.getCurrentPageBinding() != PageBinding.UNKNOWN) {
                    pdfDocument.setPageBinding(pageBindingItem.getCurrentPageBinding());
                }
                break;
            // Creation date, modification date, creator, producer, page count and file size are
            // display-only and leave the document unchanged.
            default:
                break;

        }
    }

    @Override
    public boolean isDocumentReadOnly() {
        return pdfDocument.isReadOnly();
    }

    @Override
    public void saveChanges() {
        if (!isDocumentReadOnly()) {
            // saveIfModified runs on the document's metadata scheduler. The result is observed on
            // the main thread, so listeners and the failure toast run there.
            Single.fromCallable(pdfDocument::saveIfModified)
                    .subscribeOn(pdfDocument.getMetadataScheduler(5))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(saved -> {
                        // Listeners are notified after every call that completes without error,
                        // whether saved is true or false.
                        if (!listeners.isEmpty()) {
                            for (OnDocumentInfoViewSaveListener listener : listeners) {
                                listener.onDocumentInfoChangesSaved(pdfDocument);
                            }
                        }
                    }, throwable -> {
                        // A save error is logged with its throwable and shown as a short toast;
                        // listeners are not notified.
                        Log.w("PSPDFKit.PdfActivity", "Couldn't save document.", throwable);
                        Toast.makeText(context, R.string.pspdf__document_could_not_be_saved, Toast.LENGTH_SHORT).show();
                    });
        } else {
            // A read-only document gets the same toast as a failed save, and no save is attempted.
            Log.w("PSPDFKit.PdfActivity", "Trying to save readonly document.");
            Toast.makeText(context, R.string.pspdf__document_could_not_be_saved, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void addOnDocumentInfoViewSaveListener(@NonNull OnDocumentInfoViewSaveListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeOnDocumentInfoViewSaveListener(@NonNull OnDocumentInfoViewSaveListener listener) {
        listeners.remove(listener);
    }

    @NonNull
    private String getDateString(@Nullable Date date) {
        if (date == null) {
            return "";
        }
        // Uses a long date style and a short time style in the first locale of the current
        // resource configuration. The text therefore follows the app's configured locale list.
        DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT,
                ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0));
        return formatter.format(date);
    }
}
