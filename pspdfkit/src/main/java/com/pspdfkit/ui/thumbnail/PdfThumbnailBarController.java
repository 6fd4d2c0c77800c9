package com.pspdfkit.ui.thumbnail;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.pspdfkit.ui.PdfThumbnailBar;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import java.util.List;

/**
 * What a thumbnail bar lets its user set and read: its listener, colors, thumbnail size and what
 * the thumbnails show.
 */
public interface PdfThumbnailBarController {

    /** Sets the listener told when the user picks a page on the bar. */
    void setOnPageChangedListener(@Nullable PdfThumbnailBar.OnPageChangedListener onPageChangedListener);

    /** Whether the bar's background is fully transparent. */
    boolean isBackgroundTransparent();

    @ColorInt
    int getBackgroundColor();

    void setBackgroundColor(@ColorInt int color);

    /** Thumbnail width, in pixels. */
    @IntRange(from = 1)
    int getThumbnailWidth();

    void setThumbnailWidth(@IntRange(from = 1) int thumbnailWidth);

    /** Thumbnail height, in pixels. */
    @IntRange(from = 1)
    int getThumbnailHeight();

    void setThumbnailHeight(@IntRange(from = 1) int thumbnailHeight);

    @ColorInt
    int getThumbnailBorderColor();

    void setThumbnailBorderColor(@ColorInt int borderColor);

    @ColorInt
    int getSelectedThumbnailBorderColor();

    void setSelectedThumbnailBorderColor(@ColorInt int borderColor);

    /** Whether thumbnails show redaction annotations as they will look once applied. */
    boolean isRedactionAnnotationPreviewEnabled();

    void setRedactionAnnotationPreviewEnabled(boolean enable);

    /** Whether each thumbnail takes its page's aspect ratio instead of the fixed width. */
    boolean isUsingPageAspectRatio();

    void setUsePageAspectRatio(boolean usePageAspectRatio);

    /** Sets the providers of drawables drawn over the thumbnails. */
    void setDrawableProviders(List<PdfDrawableProvider> drawableProviders);
}
