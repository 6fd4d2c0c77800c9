// Stand-in for the native PDF core: the text of a page with the rect of each character, read with PDFBox.
package com.pspdfkit.internal.jni;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.datastructures.Range;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public final class NativeTextParser {
    /** Markup rects are the character rects grown by this share of their height on each side. */
    private static final float MARKUP_PADDING = 0.1f;

    @NonNull private final String text;
    /** One rect per character of text, in PDF coordinates; null for the separators the parser adds. */
    @NonNull private final ArrayList<RectF> charRects;
    /** Words as {start, length}: runs of characters that have rects and are not blank. */
    @NonNull private final ArrayList<int[]> words = new ArrayList<>();

    NativeTextParser(@NonNull PDDocument pdf, int pageIndex) throws IOException {
        StringBuilder builder = new StringBuilder();
        ArrayList<RectF> rects = new ArrayList<>();
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String string, List<TextPosition> positions) {
                for (TextPosition position : positions) {
                    float x = position.getTextMatrix().getTranslateX();
                    float y = position.getTextMatrix().getTranslateY();
                    String unicode = position.getUnicode();
                    for (int i = 0; i < unicode.length(); i++) {
                        builder.append(unicode.charAt(i));
                        rects.add(new RectF(x, y + position.getHeightDir(), x + position.getWidthDirAdj(), y));
                    }
                }
            }

            @Override
            protected void writeWordSeparator() {
                builder.append(' ');
                rects.add(null);
            }

            @Override
            protected void writeLineSeparator() {
                builder.append('\n');
                rects.add(null);
            }
        };
        stripper.setSortByPosition(true);
        stripper.setStartPage(pageIndex + 1);
        stripper.setEndPage(pageIndex + 1);
        stripper.writeText(pdf, new StringWriter());
        // The separator after the last line belongs to no text.
        int end = builder.length();
        while (end > 0 && rects.get(end - 1) == null && Character.isWhitespace(builder.charAt(end - 1))) {
            end--;
        }
        text = builder.substring(0, end);
        charRects = new ArrayList<>(rects.subList(0, end));
        int start = -1;
        for (int i = 0; i <= end; i++) {
            boolean inWord = i < end && charRects.get(i) != null && !Character.isWhitespace(text.charAt(i));
            if (inWord && start < 0) {
                start = i;
            } else if (!inWord && start >= 0) {
                words.add(new int[] {start, i - start});
                start = -1;
            }
        }
    }

    @NonNull
    public String text() {
        return text;
    }

    public int count() {
        return text.length();
    }

    @NonNull
    public String textForRange(int start, int length) {
        int from = Math.max(0, Math.min(start, text.length()));
        return text.substring(from, Math.max(from, Math.min(text.length(), start + length)));
    }

    @NonNull
    public String getTextForRect(@NonNull RectF rect) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            RectF charRect = charRects.get(i);
            if (charRect != null && contains(rect, charRect.centerX(), charRect.centerY(), 0)) {
                result.append(text.charAt(i));
            }
        }
        return result.toString();
    }

    @NonNull
    public String getTextForRanges(@NonNull ArrayList<Range> ranges) {
        StringBuilder result = new StringBuilder();
        for (Range range : ranges) {
            result.append(textForRange(range.getStartPosition(), range.getLength()));
        }
        return result.toString();
    }

    @NonNull
    public NativeTextRange textRectsForRange(int start, int length) {
        return new NativeTextRange(start, length, rectsForRange(start, length, false), rectsForRange(start, length, true));
    }

    @NonNull
    public NativeTextRange textRects() {
        return textRectsForRange(0, text.length());
    }

    /**
     * Returns the words that the rect touches: whole words when onlyFullWords is set, otherwise only
     * their characters inside the rect.
     */
    @NonNull
    public ArrayList<NativeRectDescriptor> textRectsBoundedByRect(@NonNull RectF rect, boolean ordered,
            boolean onlyFullWords, boolean addPadding) {
        ArrayList<NativeRectDescriptor> result = new ArrayList<>();
        for (int[] word : words) {
            int first = -1;
            int last = -1;
            for (int i = word[0]; i < word[0] + word[1]; i++) {
                RectF charRect = charRects.get(i);
                if (RectF.intersects(sorted(rect), sorted(charRect))) {
                    first = first < 0 ? i : first;
                    last = i;
                }
            }
            if (first >= 0) {
                result.add(onlyFullWords ? descriptor(word[0], word[1], addPadding)
                        : descriptor(first, last - first + 1, addPadding));
            }
        }
        return result;
    }

    /** Returns the text between the characters nearest to the two points. */
    @Nullable
    public NativeTextRange textRectsBetweenPoints(@NonNull PointF first, @NonNull PointF last) {
        int from = nearestChar(first);
        int to = nearestChar(last);
        if (from < 0 || to < 0) {
            return null;
        }
        int start = Math.min(from, to);
        return textRectsForRange(start, Math.max(from, to) - start + 1);
    }

    @NonNull
    public ArrayList<NativeTextRange> wordsAt(@NonNull PointF point, float tolerance) {
        ArrayList<NativeTextRange> result = new ArrayList<>();
        for (int[] word : words) {
            if (contains(union(word[0], word[1]), point.x, point.y, tolerance)) {
                result.add(textRectsForRange(word[0], word[1]));
            }
        }
        return result;
    }

    public int charIndexAt(@NonNull PointF point, float tolerance) {
        for (int i = 0; i < text.length(); i++) {
            RectF charRect = charRects.get(i);
            if (charRect != null && contains(charRect, point.x, point.y, tolerance)) {
                return i;
            }
        }
        return -1;
    }

    @Nullable
    public NativeRectDescriptor textRectAt(@NonNull PointF point, float tolerance) {
        for (int[] word : words) {
            if (contains(union(word[0], word[1]), point.x, point.y, tolerance)) {
                return descriptor(word[0], word[1], false);
            }
        }
        return null;
    }

    /** One rect for each word, or part of a word, inside the range. */
    @NonNull
    private ArrayList<NativeRectDescriptor> rectsForRange(int start, int length, boolean addPadding) {
        ArrayList<NativeRectDescriptor> result = new ArrayList<>();
        for (int[] word : words) {
            int from = Math.max(word[0], start);
            int to = Math.min(word[0] + word[1], start + length);
            if (from < to) {
                result.add(descriptor(from, to - from, addPadding));
            }
        }
        return result;
    }

    @NonNull
    private NativeRectDescriptor descriptor(int start, int length, boolean addPadding) {
        RectF rect = union(start, length);
        if (addPadding) {
            float padding = (rect.top - rect.bottom) * MARKUP_PADDING;
            rect = new RectF(rect.left - padding, rect.top + padding, rect.right + padding, rect.bottom - padding);
        }
        return new NativeRectDescriptor(rect, new Range(start, length));
    }

    @NonNull
    private RectF union(int start, int length) {
        RectF result = null;
        for (int i = start; i < start + length; i++) {
            RectF charRect = charRects.get(i);
            if (charRect == null) {
                continue;
            }
            if (result == null) {
                result = new RectF(charRect);
            } else {
                result.left = Math.min(result.left, charRect.left);
                result.right = Math.max(result.right, charRect.right);
                result.top = Math.max(result.top, charRect.top);
                result.bottom = Math.min(result.bottom, charRect.bottom);
            }
        }
        return result == null ? new RectF() : result;
    }

    private int nearestChar(@NonNull PointF point) {
        int nearest = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < text.length(); i++) {
            RectF charRect = charRects.get(i);
            if (charRect != null) {
                double distance = Math.hypot(charRect.centerX() - point.x, charRect.centerY() - point.y);
                if (distance < best) {
                    best = distance;
                    nearest = i;
                }
            }
        }
        return nearest;
    }

    /** A copy of a PDF rect (top above bottom) with top and bottom swapped, as RectF's own checks expect. */
    @NonNull
    private static RectF sorted(@NonNull RectF rect) {
        RectF result = new RectF(rect);
        result.sort();
        return result;
    }

    private static boolean contains(@NonNull RectF rect, float x, float y, float tolerance) {
        return x >= Math.min(rect.left, rect.right) - tolerance && x <= Math.max(rect.left, rect.right) + tolerance
                && y >= Math.min(rect.top, rect.bottom) - tolerance && y <= Math.max(rect.top, rect.bottom) + tolerance;
    }
}
