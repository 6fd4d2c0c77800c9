package com.pspdfkit.document.files;

import androidx.annotation.NonNull;

import java.util.List;

import io.reactivex.rxjava3.core.Maybe;

/**
 * Lists the files embedded in a document.
 */
public interface EmbeddedFilesProvider {

    /** The embedded files; with {@code includeFileAnnotations}, also those of file annotations. */
    @NonNull
    List<EmbeddedFile> getEmbeddedFiles(boolean includeFileAnnotations);

    /** The first embedded file with the given name, if any. */
    @NonNull
    default Maybe<EmbeddedFile> getEmbeddedFileWithFileNameAsync(@NonNull String fileName, boolean includeFileAnnotations) {
        return Maybe.defer(() -> {
            for (EmbeddedFile file : getEmbeddedFiles(includeFileAnnotations)) {
                if (file.getFileName().equals(fileName)) return Maybe.just(file);
            }
            return Maybe.empty();
        });
    }
}
