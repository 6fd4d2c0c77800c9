/*
 * Draws the highlight for one search result at a time. setSearchResult swaps the stored result and
 * notifies the pages whose drawables change. getDrawablesForPage then hands out a single
 * HighlightDrawable, and only for the result's own page. That drawable maps the result's PDF
 * rectangles to view space whenever the page transformation changes, pads them and takes their
 * union as its bounds. draw paints each one as a rounded rectangle with a fill and, when the width
 * is positive, a border. Colours and sizes come from one theme configuration built in the
 * constructor and shared by every drawable.
 */
package com.pspdfkit.ui.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.internal.configuration.theming.SearchResultHighlighterThemeConfiguration;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Highlights the chosen search result on its page: a drawable provider whose drawable fills and
 * outlines the result's text rectangles in the colours of the search result highlighter theme.
 */
public class SearchResultHighlighter extends PdfDrawableProvider {

    @NonNull private final SearchResultHighlighterThemeConfiguration themeConfiguration;
    /**
     * Null means no page gets a drawable.
     */
    @Nullable private SearchResult searchResult;

    public SearchResultHighlighter(@NonNull Context context) {
        themeConfiguration = new SearchResultHighlighterThemeConfiguration(context);
    }

    /** Highlights the result, or none (null); the page of the previous result is drawn without it. */
    public void setSearchResult(@Nullable SearchResult searchResult) {
        final SearchResult previous = this.searchResult;
        this.searchResult = searchResult;
        // The new page is skipped when it is the previous page, so each affected page is notified
        // once. Previous on page 3 and new on page 5 notifies 3 then 5. Both on page 3 notifies 3
        // once. Previous null and new on page 2 notifies only 2. A null new result notifies only
        // the previous page.
        if (previous != null) notifyDrawablesChanged(previous.pageIndex);
        if (searchResult != null && (previous == null || previous.pageIndex != searchResult.pageIndex)) {
            notifyDrawablesChanged(searchResult.pageIndex);
        }
    }

    @Nullable
    @Override
    public List<? extends PdfDrawable> getDrawablesForPage(@NonNull Context context, @NonNull PdfDocument document,
                                                          @IntRange(from = 0) int pageIndex) {
        // The field is read once, so the null check, the page test and the rectangles all come
        // from the same result even if setSearchResult runs in between.
        final SearchResult result = searchResult;
        if (result == null || result.pageIndex != pageIndex) return null;
        // A new drawable on every call; it keeps the text block's rectangle list itself, not a
        // copy.
        return Collections.singletonList(new HighlightDrawable(result.textBlock.pageRects, themeConfiguration));
    }

    /** The text rectangles of one result, padded and with rounded corners. */
    private static final class HighlightDrawable extends PdfDrawable {
        @NonNull private final List<RectF> pdfRects;
        /**
         * Filled only by updatePdfToViewTransformation; until its first call, draw paints nothing.
         */
        @NonNull private final List<RectF> viewRects = new ArrayList<>();
        @NonNull private final SearchResultHighlighterThemeConfiguration theme;
        @NonNull private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        @NonNull private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        HighlightDrawable(@NonNull List<RectF> pdfRects, @NonNull SearchResultHighlighterThemeConfiguration theme) {
            this.pdfRects = pdfRects;
            this.theme = theme;
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(theme.searchResultBackgroundColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(theme.searchResultBorderColor);
            borderPaint.setStrokeWidth(theme.searchResultBorderWidth);
        }

        @Override
        public void updatePdfToViewTransformation(@NonNull Matrix matrix) {
            // Cleared so rectangles mapped with an earlier matrix don't stay next to the new ones.
            viewRects.clear();
            // Starts empty; RectF.union replaces an empty rectangle with the first one it is
            // given, so the origin is not pulled into the bounds. With no rectangles the bounds
            // stay empty.
            final RectF bounds = new RectF();
            for (RectF pdfRect : pdfRects) {
                final RectF viewRect = new RectF();
                matrix.mapRect(viewRect, pdfRect);
                // A negative inset grows the rectangle on every side: padding 4 turns left 10 and
                // right 50 into 6 and 54.
                viewRect.inset(-theme.searchResultPadding, -theme.searchResultPadding);
                viewRects.add(viewRect);
                bounds.union(viewRect);
            }
            final Rect outer = new Rect();
            // roundOut floors left and top and ceils right and bottom, so the integer bounds cover
            // the float rectangles: 6.3 to 54.2 becomes 6 to 55.
            bounds.roundOut(outer);
            setBounds(outer);
            super.updatePdfToViewTransformation(matrix);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            for (RectF rect : viewRects) {
                // The radius grows with the rectangle's height but is clamped to the theme's
                // minimum and maximum. With a ratio of 0.25 and limits 3 and 8, a 20-pixel-high
                // rectangle gets 5 and a 60-pixel-high one gets 8.
                final float radius = MathUtils.clamp(rect.height() * theme.searchResultCornerRadiusToHeightRatio,
                    theme.searchResultMinCornerRadius, theme.searchResultMaxCornerRadius);
                // The fill is drawn first so the border lies on top of it.
                canvas.drawRoundRect(rect, radius, radius, fillPaint);
                if (theme.searchResultBorderWidth > 0) canvas.drawRoundRect(rect, radius, radius, borderPaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            // Paint.setAlpha replaces the alpha of the colour set in the constructor, so any alpha
            // the theme colours had is lost once this is called.
            fillPaint.setAlpha(alpha);
            borderPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            fillPaint.setColorFilter(colorFilter);
            borderPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the fill colour can carry alpha and the rounded
            // corners leave pixels of the bounds untouched.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
