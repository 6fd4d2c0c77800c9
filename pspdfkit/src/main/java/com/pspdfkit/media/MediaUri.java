package com.pspdfkit.media;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * A link target that may point to a video. Media links may start with an options block, as in
 * {@code app://[autoplay:true,offset:5,cover:preview]localhost/videos/intro.mp4}: the part
 * after the block is the media itself, and {@code localhost/} addresses the app's assets.
 */
public final class MediaUri {

    /** What a link points to. */
    public enum UriType {
        /** A video file or an app asset. */
        MEDIA,
        /** Anything else (web pages, mail addresses, ...). */
        OTHER
    }

    static final String LOCALHOST_PREFIX = "localhost/";
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".m4v", ".3gp", ".webm", ".mkv", ".mov"};

    @NonNull private final UriType type;
    @NonNull private final Uri parsedUri;
    @Nullable private final String options;

    private MediaUri(@NonNull UriType type, @NonNull Uri parsedUri, @Nullable String options) {
        this.type = type;
        this.parsedUri = parsedUri;
        this.options = options;
    }

    @NonNull
    public static MediaUri parse(@NonNull String uri) {
        String target = uri;
        final int schemeEnd = target.indexOf("://");
        final String afterScheme = schemeEnd >= 0 ? target.substring(schemeEnd + 3) : target;
        String options = null;
        if (afterScheme.startsWith("[") && afterScheme.indexOf(']') > 0) {
            options = afterScheme.substring(1, afterScheme.indexOf(']'));
            target = afterScheme.substring(afterScheme.indexOf(']') + 1);
        } else if (afterScheme.startsWith(LOCALHOST_PREFIX)) {
            target = afterScheme;
        }
        final boolean isMedia = options != null || target.startsWith(LOCALHOST_PREFIX) || hasVideoExtension(target);
        return new MediaUri(isMedia ? UriType.MEDIA : UriType.OTHER, Uri.parse(target), options);
    }

    private static boolean hasVideoExtension(@NonNull String target) {
        final String path = Uri.parse(target).getPath();
        if (path == null) return false;
        final String lower = path.toLowerCase(Locale.ROOT);
        for (String extension : VIDEO_EXTENSIONS) {
            if (lower.endsWith(extension)) return true;
        }
        return false;
    }

    @NonNull
    public UriType getType() {
        return type;
    }

    public boolean isVideoUri() {
        return type == UriType.MEDIA;
    }

    /** The media target, without scheme and options block. */
    @NonNull
    public Uri getParsedUri() {
        return parsedUri;
    }

    @NonNull
    public MediaLinkUtils.VideoSettings getVideoSettingsFromOptions() {
        return MediaLinkUtils.parseVideoSettings(options);
    }

    /** A Uri a media player can open: assets go through {@link AssetsContentProvider}. */
    @NonNull
    public Uri getFileUri(@NonNull Context context) {
        final String target = parsedUri.toString();
        if (target.startsWith(LOCALHOST_PREFIX)) {
            return AssetsContentProvider.getAuthority(context).buildUpon()
                .appendEncodedPath(target.substring(LOCALHOST_PREFIX.length())).build();
        }
        return parsedUri.getScheme() == null ? Uri.parse("file://" + target) : parsedUri;
    }
}
