package com.pspdfkit.annotations;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.actions.MediaOptions;
import com.pspdfkit.document.PdfDocument;

import java.io.IOException;
import java.util.EnumSet;

/**
 * Annotations that play embedded media.
 */
public interface MediaAnnotation {

    /** How the media is played, stored under key 7001. */
    @NonNull
    EnumSet<MediaOptions> getMediaOptions();

    @NonNull
    MediaWindowType getMediaWindowType();

    /** The name of the embedded media asset, stored under key 7002. */
    @Nullable
    String getAssetName();

    /** A file holding the media, for playback. */
    @NonNull
    Uri getFileUri(@NonNull Context context, @NonNull PdfDocument document) throws IOException;
}
