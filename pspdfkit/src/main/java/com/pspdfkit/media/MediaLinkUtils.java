package com.pspdfkit.media;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Reads the options block of media links, a comma-separated list of {@code key:value} pairs
 * ({@code autoplay}, {@code offset} in seconds, {@code cover} mode, {@code coverImage}).
 */
public final class MediaLinkUtils {

    /** Playback settings of a media link. */
    public static final class VideoSettings {
        public final boolean autoplay;
        public final int offset;
        @Nullable public final String coverMode;
        @Nullable public final String coverImage;

        VideoSettings(boolean autoplay, int offset, @Nullable String coverMode, @Nullable String coverImage) {
            this.autoplay = autoplay;
            this.offset = offset;
            this.coverMode = coverMode;
            this.coverImage = coverImage;
        }
    }

    private MediaLinkUtils() {
    }

    /** Unknown keys and malformed values are skipped; missing ones take the defaults. */
    @NonNull
    static VideoSettings parseVideoSettings(@Nullable String options) {
        boolean autoplay = false;
        int offset = 0;
        String coverMode = null;
        String coverImage = null;
        if (options != null) {
            for (String pair : options.split(",")) {
                final int colon = pair.indexOf(':');
                if (colon < 0) continue;
                final String key = pair.substring(0, colon).trim();
                final String value = pair.substring(colon + 1).trim();
                switch (key) {
                    case "autoplay":
                        autoplay = Boolean.parseBoolean(value);
                        break;
                    case "offset":
                        try {
                            offset = Integer.parseInt(value);
                        } catch (NumberFormatException ignored) {
                            // Keeps the default offset.
                        }
                        break;
                    case "cover":
                        coverMode = value;
                        break;
                    case "coverImage":
                        coverImage = value;
                        break;
                    default:
                        break;
                }
            }
        }
        return new VideoSettings(autoplay, offset, coverMode, coverImage);
    }
}
