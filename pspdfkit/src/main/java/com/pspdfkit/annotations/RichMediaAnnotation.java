/*
 * Exposes a rich-media annotation's playback settings from its property map and writes its
 * embedded media to a file. Its only constructor takes a property map. Media options, window type
 * and asset name use keys 7001, 7000 and 7002 with the same fallbacks as ScreenAnnotation, and
 * getFileUri hands the work to ScreenAnnotation.writeMediaFile.
 */
package com.pspdfkit.annotations;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.actions.MediaOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;

import java.io.IOException;
import java.util.EnumSet;

/**
 * RichMedia annotation: plays embedded media in its area of the page.
 */
public class RichMediaAnnotation extends Annotation implements MediaAnnotation {

    public RichMediaAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    @Override
    RichMediaAnnotation getCopy() {
        RichMediaAnnotation copy = new RichMediaAnnotation(properties, true);
        copy.getInternal().prepareForCopy();
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.RICHMEDIA;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public EnumSet<MediaOptions> getMediaOptions() {
        final EnumSet<MediaOptions> options = properties.get(7001, EnumSet.class);
        // A new set is returned in both cases, so callers can change it without touching the
        // stored set; nothing stored gives an empty set.
        return options == null ? EnumSet.noneOf(MediaOptions.class) : EnumSet.copyOf(options);
    }

    @NonNull
    @Override
    public MediaWindowType getMediaWindowType() {
        // The stored value is an ordinal used as an index into values(); with nothing stored, the
        // default ordinal maps back to USE_ANNOTATION_RECTANGLE.
        return MediaWindowType.values()[properties.getInteger(7000, MediaWindowType.USE_ANNOTATION_RECTANGLE.ordinal())];
    }

    @Nullable
    @Override
    public String getAssetName() {
        return properties.getString(7002);
    }

    /** The embedded media, written to a file in the app's cache. */
    @NonNull
    @Override
    public Uri getFileUri(@NonNull Context context, @NonNull PdfDocument document) throws IOException {
        return ScreenAnnotation.writeMediaFile(this, context);
    }
}
