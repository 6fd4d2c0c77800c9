/*
 * Wraps a media annotation, or a link annotation whose URI action names a media file, and exposes
 * what a player needs: a playable file URI, autoplay, controls, start offset, cover mode and cover
 * image. fromAnnotation is the only way to build one and returns null for any other annotation.
 * getPlayableUri resolves the file on the io scheduler and stores the result in mediaFileUri,
 * which cleanTemporaryFile later reads. If cleanup is requested before resolution has finished,
 * mediaFileDeletePending defers the deletion until the resolution stream terminates.
 */
package com.pspdfkit.internal.media;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.MediaAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.MediaOptions;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.media.AssetsContentProvider;
import com.pspdfkit.media.MediaLinkUtils;
import com.pspdfkit.media.MediaUri;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.EnumSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class MediaContent {
    private static final String ASSETS_URI_PREFIX = "file:///android_asset/";
    private static final String LOCALHOST_URI_PREFIX = "localhost/";
    private static final String LOG_TAG = "PSPDFKit.MediaContent";
    private static final int S_TO_MS = 1000;
    private final boolean autoplayEnabled;
    @NonNull
    private final Annotation annotation;
    /**
     * True while a deletion is owed: either it was requested before any URI was resolved, or the
     * last delete attempt failed.
     */
    @NonNull
    private final AtomicBoolean mediaFileDeletePending;
    @NonNull
    private final AtomicReference<Uri> mediaFileUri;
    /**
     * Start position in milliseconds; embedded media always uses 0.
     */
    private final int playbackOffsetMs;
    @NonNull
    private final Source source;
    @NonNull
    private final CoverMode coverMode;
    @Nullable
    private final String coverImage;
    private final boolean mediaControlsEnabled;
    private boolean isPlaying;

    /**
     * Parsed from the link's option string. Null or unrecognised values become NONE.
     */
    public enum CoverMode {
        PREVIEW, IMAGE, CLEAR, NONE
    }

    @Nullable
    public static MediaContent fromAnnotation(@NonNull Annotation annotation) {
        // Embedded media takes autoplay and controls from its MediaOptions flags and has no offset
        // or cover settings.
        if (annotation instanceof MediaAnnotation) {
            EnumSet<MediaOptions> mediaOptions = ((MediaAnnotation) annotation).getMediaOptions();
            return new MediaContent(annotation, Source.EMBEDDED_VIDEO, mediaOptions.contains(MediaOptions.AUTO_PLAY), mediaOptions.contains(MediaOptions.CONTROLS_ENABLED), 0, null, null);
        } else if (annotation instanceof LinkAnnotation) {
            LinkAnnotation linkAnnotation = (LinkAnnotation) annotation;
            MediaUri videoUriForLinkAnnotation = getVideoUriForLinkAnnotation(linkAnnotation);
            if (videoUriForLinkAnnotation != null) {
                MediaLinkUtils.VideoSettings videoSettingsFromOptions = videoUriForLinkAnnotation.getVideoSettingsFromOptions();
                // Link videos always enable controls. The offset is given in seconds and converted
                // here, so an offset of 5 becomes 5000 ms.
                return new MediaContent(linkAnnotation, Source.LOCAL_VIDEO, videoSettingsFromOptions.autoplay, true, videoSettingsFromOptions.offset * 1000, videoSettingsFromOptions.coverMode, videoSettingsFromOptions.coverImage);
            }
        }
        // Reached for other annotation types, and for links without a media URI.
        return null;
    }

    private MediaContent(@NonNull Annotation annotation, @NonNull Source source, boolean isAutoplayEnabled, boolean mediaControlsEnabled, int playbackOffsetMs, @Nullable String coverMode, @Nullable String coverImage) {
        this.mediaFileUri = new AtomicReference<>(null);
        this.isPlaying = false;
        this.mediaFileDeletePending = new AtomicBoolean(false);
        this.annotation = annotation;
        this.source = source;
        this.autoplayEnabled = isAutoplayEnabled;
        this.mediaControlsEnabled = mediaControlsEnabled;
        this.playbackOffsetMs = playbackOffsetMs;
        this.coverMode = getCoverModeFromString(coverMode);
        this.coverImage = coverImage;
    }

    @NonNull
    private static CoverMode getCoverModeFromString(@Nullable String coverMode) {
        // Matching ignores case, so "Preview" yields PREVIEW. A null string fails every check and
        // falls through to NONE.
        if ("preview".equalsIgnoreCase(coverMode)) {
            return CoverMode.PREVIEW;
        }
        if ("image".equalsIgnoreCase(coverMode)) {
            return CoverMode.IMAGE;
        }
        if ("clear".equalsIgnoreCase(coverMode)) {
            return CoverMode.CLEAR;
        }
        if ("none".equalsIgnoreCase(coverMode)) {
            return CoverMode.NONE;
        }
        return CoverMode.NONE;
    }

    @Nullable
    private static MediaUri getVideoUriForLinkAnnotation(@NonNull LinkAnnotation linkAnnotation) {
        // A result is returned only for a UriAction with a non-null URI whose parsed type is
        // MEDIA; every other path returns null.
        Action action = linkAnnotation.getAction();
        if (action instanceof UriAction) {
            String uri = ((UriAction) action).getUri();
            if (uri != null) {
                MediaUri parse = MediaUri.parse(uri);
                if (parse.getType() == MediaUri.UriType.MEDIA) {
                    return parse;
                }
                return null;
            }
            return null;
        }
        return null;
    }

    /**
     * doOnSuccess stores the URI before doAfterTerminate checks the pending flag, so a deletion
     * requested during resolution is applied to the newly resolved file. On error mediaFileUri
     * keeps its previous value, but the pending check still runs.
     */
    public Single<Uri> getPlayableUri(@NonNull final Context context, @NonNull final PdfDocument document) {
        // Resolution runs on the io scheduler because it may extract a file.
        return Single.just(this.annotation)
                .map(annotation -> resolvePlayableUri(context, document, annotation))
                .doOnSuccess(this.mediaFileUri::set)
                .doAfterTerminate(this::cleanTemporaryFileIfPending)
                .subscribeOn(Schedulers.io());
    }

    /**
     * The cast is valid because fromAnnotation builds instances only for media and link
     * annotations. If the link no longer parses to a media URI, Uri.EMPTY is returned instead of
     * failing.
     */
    private static Uri resolvePlayableUri(Context context, PdfDocument document, Annotation annotation) throws Throwable {
        MediaUri videoUriForLinkAnnotation;
        if (annotation instanceof MediaAnnotation) {
            return ((MediaAnnotation) annotation).getFileUri(context, document);
        }
        return ((videoUriForLinkAnnotation = getVideoUriForLinkAnnotation((LinkAnnotation) annotation)) == null) ? Uri.EMPTY : videoUriForLinkAnnotation.getFileUri(context);
    }

    private void cleanTemporaryFileIfPending() throws Throwable {
        if (this.mediaFileDeletePending.get()) {
            cleanTemporaryFile();
        }
    }

    /**
     * Link videos return early, so their files are never deleted here; only embedded media files
     * are removed.
     */
    public void cleanTemporaryFile() {
        if (this.source == Source.LOCAL_VIDEO) {
            return;
        }
        Uri uri = this.mediaFileUri.get();
        if (uri != null) {
            File file = new File(uri.getPath());
            if (file.isFile()) {
                PdfLog.d(LOG_TAG, "Deleting temporary media file for annotation: " + this.annotation, new Object[0]);
                // The flag ends up false when the delete succeeds and true when it fails, so the
                // next completed getPlayableUri retries the deletion.
                this.mediaFileDeletePending.set(true ^ file.delete());
                return;
            }
            // A resolved URI with no regular file at its path leaves nothing to delete, and the
            // flag stays unchanged.
            return;
        }
        // The file is not resolved yet; delete it once resolution has finished.
        this.mediaFileDeletePending.set(true);
    }

    @NonNull
    public Annotation getMediaAnnotation() {
        return this.annotation;
    }

    /**
     * Returns the asset name for embedded media and the last path segment for link videos, so a
     * path ending in clip.mp4 gives "clip.mp4". Anything else yields an empty string.
     */
    public String getTitle() {
        Annotation annotation = this.annotation;
        if (annotation instanceof MediaAnnotation) {
            return ((MediaAnnotation) annotation).getAssetName();
        }
        if (annotation instanceof LinkAnnotation) {
            MediaUri videoUriForLinkAnnotation = getVideoUriForLinkAnnotation((LinkAnnotation) annotation);
            if (videoUriForLinkAnnotation != null) {
                return videoUriForLinkAnnotation.getParsedUri().getLastPathSegment();
            }
            return "";
        }
        return "";
    }

    public boolean autoplayEnabled() {
        return this.autoplayEnabled;
    }

    @NonNull
    public CoverMode coverMode() {
        return this.coverMode;
    }

    /**
     * The callable runs only on subscription and on the subscriber's scheduler, because no
     * subscribeOn is applied here.
     */
    @NonNull
    public Maybe<Uri> coverImage(@NonNull final Context context) {
        if (this.coverImage == null) {
            return Maybe.empty();
        }
        return Maybe.fromCallable(new Callable<Uri>() {
            @Override
            public Uri call() {
                Uri fromFile;
                File file = new File(MediaContent.this.coverImage);
                // The checks run in order: an existing file on disk wins, then asset or localhost
                // prefixes are mapped to the assets content provider, and anything else is parsed
                // as a URI.
                if (file.exists()) {
                    fromFile = Uri.fromFile(file);
                } else if (MediaContent.this.coverImage.startsWith(MediaContent.ASSETS_URI_PREFIX) || MediaContent.this.coverImage.startsWith(MediaContent.LOCALHOST_URI_PREFIX)) {
                    return AssetsContentProvider.getAuthority(context).buildUpon().appendPath(MediaContent.this.coverImage.replace(MediaContent.ASSETS_URI_PREFIX, "").replace(MediaContent.LOCALHOST_URI_PREFIX, "")).build();
                } else {
                    fromFile = Uri.parse(MediaContent.this.coverImage);
                }
                return fromFile;
            }
        });
    }

    public boolean mediaControlsEnabled() {
        return this.mediaControlsEnabled;
    }

    public int getOffsetInMillis() {
        return this.playbackOffsetMs;
    }

    public boolean isPlaying() {
        return this.isPlaying;
    }

    /**
     * The flag is a plain field with no synchronisation, so callers should set and read it on the
     * same thread.
     */
    public void setPlaying(boolean playing) {
        this.isPlaying = playing;
    }

    @NonNull
    public Annotation getAnnotation() {
        return this.annotation;
    }

    /**
     * Decides whether cleanTemporaryFile may delete the resolved file; only EMBEDDED_VIDEO files
     * are deleted.
     */
    private enum Source {
        EMBEDDED_VIDEO,
        LOCAL_VIDEO
    }
}
