/*
 * Produces the files DocumentSharingProvider serves: each method returns a lazy Single whose
 * callable writes into the provider's shared folder and emits that file's content Uri. Nothing
 * runs until subscription, so the caller picks the thread. Document copies pass through a
 * PdfProcessorTask that applies the annotation mode and drops pages outside the chosen ranges. A
 * file with the same name is overwritten.
 */
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.annotations.sound.AudioEncoding;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.files.EmbeddedFile;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.processor.PdfProcessorTask;
import com.pspdfkit.document.PdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import io.reactivex.rxjava3.core.Single;

/**
 * Writes what is to be shared into {@link DocumentSharingProvider}'s folder and returns its
 * content Uri.
 */
public final class DocumentSharingProviderProcessor {

    private DocumentSharingProviderProcessor() {
    }

    /** Writes an embedded file to a shared file of the same name. */
    @NonNull
    public static Single<Uri> prepareEmbeddedFileForSharing(@NonNull Context context, @NonNull EmbeddedFile file) {
        return Single.fromCallable(() -> {
            // new File(...).getName() strips directory parts from the embedded name, keeping the
            // target directly in the shared folder, the only place fileForUri serves from.
            final File target = new File(DocumentSharingProvider.getSharedFileDirectory(context), new File(file.getFileName()).getName());
            try (OutputStream out = new FileOutputStream(target)) {
                file.writeToStream(out);
            }
            return DocumentSharingProvider.getUriForFile(context, target);
        });
    }

    /** Writes a processed copy of a document (see {@link SharingOptions}) to a shared file. */
    @NonNull
    public static Single<Uri> prepareDocumentForSharing(@NonNull Context context, @NonNull PdfDocument document,
                                                        @NonNull SharingOptions options) {
        return Single.fromCallable(() -> {
            // The name falls back from the option to the document title, then to "document" when
            // both are empty or null.
            String name = options.getDocumentName().isEmpty() ? document.getTitle() : options.getDocumentName();
            if (name == null || name.isEmpty()) name = "document";
            final File target = new File(DocumentSharingProvider.getSharedFileDirectory(context),
                new File(name).getName() + (name.toLowerCase().endsWith(".pdf") ? "" : ".pdf"));
            final PdfProcessorTask task = PdfProcessorTask.fromDocument(document)
                .changeAllAnnotations(options.getAnnotationProcessingMode());
            if (!options.getPages().isEmpty()) {
                final Set<Integer> pagesToRemove = new HashSet<>();
                // Every page starts marked for removal; each range then unmarks start up to end,
                // exclusive. With 10 pages and a range 2 to 5, pages 2, 3 and 4 stay and 7 are
                // removed.
                for (int pageIndex = 0; pageIndex < document.getPageCount(); pageIndex++) pagesToRemove.add(pageIndex);
                for (Range range : options.getPages()) {
                    for (int pageIndex = range.getStartPosition(); pageIndex < range.getEndPosition(); pageIndex++) pagesToRemove.remove(pageIndex);
                }
                task.removePages(pagesToRemove);
            }
            // Any processing failure propagates as the Single's error instead of a Uri.
            PdfProcessor.processDocument(task, target);
            return DocumentSharingProvider.getUriForFile(context, target);
        });
    }

    /** Sound is shared as a WAV file, which holds linear samples only. */
    public static boolean soundAnnotationSupportsSharing(@NonNull SoundAnnotation annotation) {
        final AudioEncoding encoding = annotation.getAudioEncoding();
        // Returns false without audio data or for any encoding other than RAW or SIGNED.
        return annotation.getAudioData() != null && (encoding == AudioEncoding.RAW || encoding == AudioEncoding.SIGNED);
    }
}
