/*
 * Exposes a screen annotation's playback settings from its property map and holds the helper that
 * copies embedded media into the app's cache directory. getMediaOptions, getMediaWindowType and
 * getAssetName read keys 7001, 7000 and 7002. writeMediaFile is static and generic over any
 * Annotation that also implements MediaAnnotation, so RichMediaAnnotation reuses it. It asks the
 * native resource manager for the media behind the annotation's native handle, then writes those
 * bytes to a file.
 */
package com.pspdfkit.annotations;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.actions.MediaOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativeEmbeddedFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumSet;

/**
 * Screen annotation: plays embedded media in its area of the page.
 */
public class ScreenAnnotation extends Annotation implements MediaAnnotation {

    public ScreenAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    @Override
    ScreenAnnotation getCopy() {
        ScreenAnnotation copy = new ScreenAnnotation(properties, true);
        copy.getInternal().prepareForCopy();
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.SCREEN;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public EnumSet<MediaOptions> getMediaOptions() {
        final EnumSet<MediaOptions> options = properties.get(7001, EnumSet.class);
        // Copying the stored set keeps the returned set apart from the property map; nothing
        // stored gives an empty set.
        return options == null ? EnumSet.noneOf(MediaOptions.class) : EnumSet.copyOf(options);
    }

    @NonNull
    @Override
    public MediaWindowType getMediaWindowType() {
        // A missing value falls back to the ordinal of USE_ANNOTATION_RECTANGLE, which indexes
        // back to that constant.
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
        return writeMediaFile(this, context);
    }

    /** Writes the media file that the attached media annotation embeds to the app's cache. */
    @NonNull
    static <T extends Annotation & MediaAnnotation> Uri writeMediaFile(@NonNull T annotation, @NonNull Context context) throws IOException {
        final NativeAnnotation nativeAnnotation = annotation.getInternal().getNativeAnnotation();
        // The resource manager is only asked when a native annotation exists; without one, media
        // stays null and the exception below is thrown.
        final NativeEmbeddedFile media = nativeAnnotation == null ? null
            : annotation.getInternal().getNativeResourceManager().getMediaFile(nativeAnnotation);
        if (media == null) {
            throw new FileNotFoundException("No playable media for asset " + annotation.getAssetName());
        }
        // new File(...).getName() keeps only the last path segment of the stored name, so for
        // object number 12 a name like dir/clip.mp4 becomes media-12-clip.mp4, directly in the
        // cache directory.
        final File file = new File(context.getCacheDir(), "media-" + annotation.getObjectNumber() + "-" + new File(media.getFileName()).getName());
        // try-with-resources closes the stream even if the write throws; a file already at that
        // path is overwritten.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(media.getData());
        }
        return Uri.fromFile(file);
    }
}
