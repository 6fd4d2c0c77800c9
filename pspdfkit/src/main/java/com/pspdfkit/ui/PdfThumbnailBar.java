/*
 * Wraps one PdfStaticThumbnailBar, created in the constructor and never replaced, in a frame and
 * forwards every controller and view call to it unchanged. All state, such as sizes, colors, the
 * page listener, the document and visibility, lives only in that inner bar, so settings reach the
 * same object whether applied before or after setDocument. The nested ConvertToDrawable is a
 * separate RxJava mapping function that turns a rendered bitmap into a drawable, choosing a plain
 * image or a cross-fade from a placeholder by how long rendering took.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.OnVisibilityChangedListener;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.ui.thumbnail.PdfStaticThumbnailBar;
import com.pspdfkit.ui.thumbnail.PdfThumbnailBarController;

import java.util.List;

import io.reactivex.rxjava3.functions.Function;

/**
 * The thumbnail bar the viewer shows at the bottom of the document: a row of page thumbnails where
 * a tap or a drag moves to a page. It hosts the floating bar of the viewer configuration's
 * thumbnail bar mode and passes every call on to it.
 */
public class PdfThumbnailBar extends FrameLayout implements PSPDFKitViews.PSPDFView, PdfThumbnailBarController {

    /** Told when the user picks a page on the thumbnail bar. */
    public interface OnPageChangedListener {
        void onPageChanged(@NonNull PdfThumbnailBarController thumbnailBar, @IntRange(from = 0) int pageIndex);
    }

    /** The floating bar: every page fits in the bar's width. */
    @NonNull private final PdfStaticThumbnailBar thumbnailBar;

    public PdfThumbnailBar(@NonNull Context context) {
        this(context, null);
    }

    public PdfThumbnailBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PdfThumbnailBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbnailBar = new PdfStaticThumbnailBar(context);
        // Full width and wrap-content height, so this frame's height follows the inner bar's.
        addView(thumbnailBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setOnPageChangedListener(@Nullable OnPageChangedListener onPageChangedListener) {
        // No copy is kept here; setting or clearing the listener with null acts only on the inner
        // bar.
        thumbnailBar.setOnPageChangedListener(onPageChangedListener);
    }

    @Override
    public boolean isBackgroundTransparent() {
        return thumbnailBar.isBackgroundTransparent();
    }

    @Override
    @ColorInt
    public int getBackgroundColor() {
        return thumbnailBar.getBackgroundColor();
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // Overrides View.setBackgroundColor without calling super, so the color goes to the inner
        // bar and this frame's own background stays as it was.
        thumbnailBar.setBackgroundColor(color);
    }

    @Override
    public int getThumbnailWidth() {
        return thumbnailBar.getThumbnailWidth();
    }

    @Override
    public void setThumbnailWidth(int thumbnailWidth) {
        thumbnailBar.setThumbnailWidth(thumbnailWidth);
    }

    @Override
    public int getThumbnailHeight() {
        return thumbnailBar.getThumbnailHeight();
    }

    @Override
    public void setThumbnailHeight(int thumbnailHeight) {
        thumbnailBar.setThumbnailHeight(thumbnailHeight);
    }

    @Override
    public int getThumbnailBorderColor() {
        return thumbnailBar.getThumbnailBorderColor();
    }

    @Override
    public void setThumbnailBorderColor(int borderColor) {
        thumbnailBar.setThumbnailBorderColor(borderColor);
    }

    @Override
    public int getSelectedThumbnailBorderColor() {
        return thumbnailBar.getSelectedThumbnailBorderColor();
    }

    @Override
    public void setSelectedThumbnailBorderColor(int borderColor) {
        thumbnailBar.setSelectedThumbnailBorderColor(borderColor);
    }

    @Override
    public boolean isRedactionAnnotationPreviewEnabled() {
        return thumbnailBar.isRedactionAnnotationPreviewEnabled();
    }

    @Override
    public void setRedactionAnnotationPreviewEnabled(boolean enable) {
        thumbnailBar.setRedactionAnnotationPreviewEnabled(enable);
    }

    @Override
    public boolean isUsingPageAspectRatio() {
        return thumbnailBar.isUsingPageAspectRatio();
    }

    @Override
    public void setUsePageAspectRatio(boolean usePageAspectRatio) {
        thumbnailBar.setUsePageAspectRatio(usePageAspectRatio);
    }

    @Override
    public void setDrawableProviders(List<PdfDrawableProvider> drawableProviders) {
        thumbnailBar.setDrawableProviders(drawableProviders);
    }

    @NonNull
    @Override
    public PSPDFKitViews.Type getPSPDFViewType() {
        return PSPDFKitViews.Type.VIEW_THUMBNAIL_BAR;
    }

    @Override
    public void show() {
        // Visibility is entirely the inner bar's: show and hide leave this frame's own visibility
        // untouched, and isDisplayed reports only the inner bar's state.
        thumbnailBar.show();
    }

    @Override
    public void hide() {
        thumbnailBar.hide();
    }

    @Override
    public boolean isDisplayed() {
        return thumbnailBar.isDisplayed();
    }

    @Override
    public void setDocument(@NonNull PdfDocument document, @NonNull PdfConfiguration configuration) {
        thumbnailBar.setDocument(document, configuration);
    }

    @Override
    public void clearDocument() {
        thumbnailBar.clearDocument();
    }

    @NonNull
    @Override
    public DocumentListener getDocumentListener() {
        // Hands out the inner bar's own document listener, so whoever registers it with a document
        // reaches the inner bar directly.
        return thumbnailBar.getDocumentListener();
    }

    @Override
    public void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        thumbnailBar.addOnVisibilityChangedListener(listener);
    }

    @Override
    public void removeOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        thumbnailBar.removeOnVisibilityChangedListener(listener);
    }

    /**
     * Turns a rendered thumbnail into the drawable its view shows. With a placeholder and fading
     * asked for, a thumbnail that took a while to render fades in over the placeholder; one that
     * came at once replaces it directly.
     */
    public static class ConvertToDrawable implements Function<Bitmap, Drawable> {

        /** Renders faster than this show without fading. */
        private static final long FADE_THRESHOLD_MS = 100;
        /**
         * Length of the cross-fade given to startTransition, in milliseconds.
         */
        private static final int FADE_DURATION_MS = 200;

        @NonNull private final Resources resources;
        private final boolean crossFade;
        /**
         * Must come from SystemClock.uptimeMillis(), since apply() subtracts it from that clock's
         * current value; a time from another clock would give a meaningless elapsed time.
         */
        private final long renderStartTime;
        @Nullable private final Drawable placeholder;

        public ConvertToDrawable(@NonNull Resources resources, boolean crossFade, long renderStartTime, @Nullable Drawable placeholder) {
            this.resources = resources;
            this.crossFade = crossFade;
            this.renderStartTime = renderStartTime;
            this.placeholder = placeholder;
        }

        @Override
        public Drawable apply(Bitmap bitmap) {
            // The resources give the drawable the screen density, so the bitmap is sized for the
            // display rather than drawn at its raw pixel size.
            final BitmapDrawable thumbnail = new BitmapDrawable(resources, bitmap);
            // No fade if fading is off, there is no placeholder, or rendering took under 100 ms.
            // Example: with a start at uptime 5000, a bitmap at 5060 gives 60 ms, so the plain
            // drawable is returned; at 5250 the 250 ms elapsed passes the threshold and a
            // cross-fade is built.
            if (!crossFade || placeholder == null || SystemClock.uptimeMillis() - renderStartTime < FADE_THRESHOLD_MS) {
                return thumbnail;
            }
            // The placeholder is layer 0 and the thumbnail layer 1, so the transition runs from
            // placeholder to thumbnail; cross-fade mode also fades the placeholder out, so it
            // doesn't show through transparent parts of the thumbnail.
            final TransitionDrawable transition = new TransitionDrawable(new Drawable[] {placeholder, thumbnail});
            transition.setCrossFadeEnabled(true);
            transition.startTransition(FADE_DURATION_MS);
            return transition;
        }
    }
}
