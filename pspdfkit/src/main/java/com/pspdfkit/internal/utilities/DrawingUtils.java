package com.pspdfkit.internal.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.utils.EdgeInsets;

import java.io.ByteArrayOutputStream;

public final class DrawingUtils {

    public static final int MAX_NOT_SET = -1;

    @NonNull
    public static Rect fitRectInRect(@NonNull final Rect target, @NonNull final Rect src) {
        // A source smaller than the target in both dimensions is returned unscaled (as a copy).
        // Only larger sources are scaled down or, if one side fits, scaled up to fill.
        if ((src.width() < target.width()) && (src.height() < target.height())) {
            return new Rect(src);
        }
        final float aspectRatio = src.width() / (float) src.height();
        final float dialogAspectRatio = target.width() / (float) target.height();
        final float resizeFactor; // We want to resize the content so that height or width fill the whole target.
        // Aspect-fit: a wider source matches the target width, otherwise the target height. Either
        // way the result is centered. For example, fitting 200x100 into 100x100 gives scale 0.5,
        // so 100x50 at top offset 25.
        if (aspectRatio >= dialogAspectRatio) {
            resizeFactor = target.width() / (float) src.width();
        } else {
            resizeFactor = target.height() / (float) src.height();
        }
        // Casting to int truncates, so the result may be a pixel short of the exact fit.
        final int newWidth = (int) (src.width() * resizeFactor);
        final int newHeight = (int) (src.height() * resizeFactor);
        final int newLeft = (int) (target.left + (target.width() - newWidth) / 2.0f);
        final int newTop = (int) (target.top + (target.height() - newHeight) / 2.0f);

        return new Rect(newLeft, newTop, newLeft + newWidth, newTop + newHeight);
    }

    @NonNull
    public static RectF fitRectInRect(@NonNull final RectF target, @NonNull final RectF src) {
        if ((src.width() < target.width()) && (src.height() < target.height())) {
            return new RectF(src);
        }
        final float aspectRatio = src.width() / src.height();
        final float dialogAspectRatio = target.width() / target.height();
        final float resizeFactor; // We want to resize the content so that height or width fill the whole target.
        if (aspectRatio >= dialogAspectRatio) {
            resizeFactor = target.width() / src.width();
        } else {
            resizeFactor = target.height() / src.height();
        }
        final float newWidth = src.width() * resizeFactor;
        final float newHeight = src.height() * resizeFactor;
        final float newLeft = target.left + (target.width() - newWidth) / 2.0f;
        final float newTop = target.top + (target.height() - newHeight) / 2.0f;

        return new RectF(newLeft, newTop, newLeft + newWidth, newTop + newHeight);
    }

    /**
     * Fits a PDF rectangle into a PDF rectangle.
     *
     * @param target The target PDF rectangle.
     * @param src The source PDF rectangle to fit into the target rectangle.
     * @param scaleUp Set to true if you want to scale up source rectangles that are smaller than the target.
     * @return The fitted source rectangle.
     */
    @NonNull
    public static RectF fitPdfRectInPdfRect(@NonNull final RectF target, @NonNull final RectF src, boolean scaleUp) {
        final float srcWidth = src.width();
        // PDF rects have top > bottom, so height() is negative; getPdfRectHeight negates it to get
        // a positive height.
        final float srcHeight = getPdfRectHeight(src);
        final float targetWidth = target.width();
        final float targetHeight = getPdfRectHeight(target);

        if (!scaleUp && (srcWidth < targetWidth) && (srcHeight < targetHeight)) {
            return new RectF(src);
        }
        final float aspectRatio = srcWidth / srcHeight;
        final float dialogAspectRatio = targetWidth / targetHeight;
        final float resizeFactor; // We want to resize the content so that height or width fill the whole target.
        if (aspectRatio >= dialogAspectRatio) {
            resizeFactor = targetWidth / srcWidth;
        } else {
            resizeFactor = targetHeight / srcHeight;
        }
        final float newWidth = srcWidth * resizeFactor;
        final float newHeight = srcHeight * resizeFactor;
        final float newLeft = target.left + (targetWidth - newWidth) / 2.0f;
        final float newTop =
            target.top - (targetHeight - newHeight) / 2.0f; // Origins are inverted in PDF world.

        return new RectF(newLeft, newTop, newLeft + newWidth, newTop - newHeight);
    }

    public static void drawCenteredTextOnCanvas(
        @NonNull Canvas canvas,
        @NonNull Paint paint,
        @NonNull String text) {
        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The y value is a baseline for drawText, so subtracting half the bounds height only
        // approximately centers the glyphs vertically.
        final int x = (canvas.getWidth() / 2) - (bounds.width() / 2);
        final int y = (canvas.getHeight() / 2) - (bounds.height() / 2);
        canvas.drawText(text, x, y, paint);
    }

    @ColorInt
    public static int grayscaleColor(@ColorInt int color) {
        // Luma-weighted gray using 30/59/11 percent weights; white stays 255, since (255*100)/100
        // = 255. Alpha is kept.
        final int averageColor = (Color.red(color) * 30 + Color.green(color) * 59 + Color.blue(color) * 11) / 100;
        return Color.argb(Color.alpha(color), averageColor, averageColor, averageColor);
    }

    @ColorInt
    public static int invertColor(@ColorInt int color) {
        final int alpha = Color.alpha(color);
        // XOR with 0x00FFFFFF flips RGB and leaves alpha untouched. For example, opaque red
        // 0xFFFF0000 becomes 0xFF00FFFF.
        final int invertedColor = color ^ 0x00FFFFFF;

        return Color.argb(alpha, Color.red(invertedColor), Color.green(invertedColor), Color.blue(invertedColor));
    }

    @ColorInt
    public static int transformColor(
        @ColorInt int color,
        boolean grayscale,
        boolean invertColor) {
        // Inversion is applied before grayscale, matching the combined invert-grayscale matrix.
        int transformColor = invertColor ? invertColor(color) : color;
        if (grayscale) {
            transformColor = grayscaleColor(transformColor);
        }
        return transformColor;
    }

    public static void transformBitmapColor(
        @NonNull Bitmap bitmap,
        boolean grayscale,
        boolean invertColor) {
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setColorFilter(getColorFilter(grayscale, invertColor));
        // Draws the bitmap onto itself through the filter, so it is changed in place. The bitmap
        // must be mutable.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
    }

    @NonNull
    public static ColorMatrix getColorMatrix(boolean grayscale, boolean invertColor) {
        final ColorMatrix colorMatrix;
        if (grayscale && invertColor) {
            colorMatrix = getInvertGrayscaleColorMatrix();
        } else if (invertColor) {
            colorMatrix = getInvertColorMatrix();
        } else if (grayscale) {
            colorMatrix = getGrayscaleColorMatrix();
        } else {
            colorMatrix = new ColorMatrix();
        }
        return colorMatrix;
    }

    @Nullable
    public static ColorFilter getColorFilter(boolean grayscale, boolean invertColor) {
        // Returns null when no transform is needed, so callers can pass it straight to
        // Paint.setColorFilter and clear the filter.
        if (!grayscale && !invertColor) {
            return null;
        }
        return new ColorMatrixColorFilter(getColorMatrix(grayscale, invertColor));
    }

    public static ColorMatrix getGrayscaleColorMatrix() {
        return new ColorMatrix(new float[] {
                0.30f, 0.59f, 0.11f, 0, 0,
                0.30f, 0.59f, 0.11f, 0, 0,
                0.30f, 0.59f, 0.11f, 0, 0,
                0, 0, 0, 1, 0});
    }

    private static float getPdfRectHeight(final RectF rect) {
        return -rect.height();
    }

    private static ColorMatrix getInvertColorMatrix() {
        return new ColorMatrix(new float[] {
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0});
    }

    private static ColorMatrix getInvertGrayscaleColorMatrix() {
        // Outputs 255 minus luma in each channel: grayscale first, then inverted, the same order
        // as transformColor.
        return new ColorMatrix(new float[] {
                -0.30f, -0.59f, -0.11f, 0, 255,
                -0.30f, -0.59f, -0.11f, 0, 255,
                -0.30f, -0.59f, -0.11f, 0, 255,
                0, 0, 0, 1, 0});
    }

    /**
     * Clamps bitmap image width (representing image at screen space) to maximum bitmap size
     * allowed. This method shouldn't be used with non screen space rendering.
     *
     * @param w Bitmap width to clamp.
     * @param maxBitmapW Maximum bitmap width allowed. {@link #MAX_NOT_SET} means no maximum is set.
     * @param visibleRect Page visible rectangle, or {@code null}.
     *
     * @return Bitmap width that should be used.
     */
    public static int clampImageWidthToMaximum(int w, int maxBitmapW,
        @Nullable Rect visibleRect) {
        // A set maximum below 30000 is used directly.
        if (maxBitmapW != MAX_NOT_SET && maxBitmapW < 30000) {
            // The 30000 bound means a configured maximum of 30000 or more is ignored, and the
            // defaults below are used.
            return Math.min(w, maxBitmapW);
        }
        // If max BitmapWidth or max BitmapHeight are not set, we should still limit the normal
        // bitmap size when we zoomed in.
        if (visibleRect != null && Math.max(visibleRect.width(), visibleRect.height()) > 2048) {
            return Math.min(4096, w);
        }
        return Math.min(2048, w);
    }

    /**
     * Clamps bitmap image height (representing image at screen space) to maximum bitmap size
     * allowed. This method shouldn't be used with non screen space rendering.
     *
     * @param h Bitmap height to clamp.
     * @param maxBitmapH Maximum bitmap height allowed. {@link #MAX_NOT_SET} means no maximum is set.
     * @param visibleRect Page visible rectangle, or {@code null}.
     *
     * @return Bitmap height that should be used.
     */
    public static int clampImageHeightToMaximum(int h, int maxBitmapH,
        @Nullable Rect visibleRect) {
        // A set maximum below 30000 is used directly.
        if (maxBitmapH != MAX_NOT_SET && maxBitmapH < 30000) {
            return Math.min(h, maxBitmapH);
        }
        // If max BitmapWidth or max BitmapHeight are not set, we should still limit the normal
        // bitmap size when we zoomed in.
        if (visibleRect != null && Math.max(visibleRect.width(), visibleRect.height()) > 2048) {
            return Math.min(4096, h);
        }
        return Math.min(2048, h);
    }

    /** Clamps part of visible screen rectangle to given rectangle. This can be used to map visible screen part (viewport) rectangle on PDF page rectangle. */
    public static void clampScreenRectToRect(@NonNull RectF srcRect, @NonNull RectF targetRect) {
        final float srcRectWidth = srcRect.width();
        final float targetRectWidth = targetRect.width();
        // A source that fits is shifted, not resized, so its size is kept and it lies fully inside
        // the target.
        if (srcRectWidth <= targetRectWidth) {
            if (srcRect.left < targetRect.left) {
                final float diff = targetRect.left - srcRect.left;
                srcRect.left = targetRect.left;
                srcRect.right += diff;
            }
            if (srcRect.right > targetRect.right) {
                final float diff = srcRect.right - targetRect.right;
                srcRect.right = targetRect.right;
                srcRect.left -= diff;
            }
        } else {
            final float diff = (srcRectWidth - targetRectWidth) / 2.0f;
            // A source wider than the target is centered around the target's width starting from
            // 0, not from targetRect.left. This assumes the target starts at the origin.
            srcRect.left = -diff;
            srcRect.right = targetRectWidth + diff;
        }

        final float srcRectHeight = srcRect.height();
        final float targetRectHeight = targetRect.height();
        if (srcRectHeight <= targetRectHeight) {
            if (srcRect.top < targetRect.top) {
                final float diff = targetRect.top - srcRect.top;
                srcRect.top = targetRect.top;
                srcRect.bottom += diff;
            }
            if (srcRect.bottom > targetRect.bottom) {
                final float diff = srcRect.bottom - targetRect.bottom;
                srcRect.bottom = targetRect.bottom;
                srcRect.top -= diff;
            }
        } else {
            final float diff = (srcRectHeight - targetRectHeight) / 2.0f;
            srcRect.top = -diff;
            srcRect.bottom = targetRectHeight + diff;
        }
    }

    /** Clamps a PDF rectangle to the given PDF rectangle. */
    public static void clampPdfRectToRect(@NonNull RectF srcRect, @NonNull RectF targetRect) {
        final float srcRectWidth = srcRect.width();
        final float targetRectWidth = targetRect.width();
        if (srcRectWidth <= targetRectWidth) {
            if (srcRect.left < targetRect.left) {
                final float diff = targetRect.left - srcRect.left;
                srcRect.left = targetRect.left;
                srcRect.right += diff;
            }
            if (srcRect.right > targetRect.right) {
                final float diff = srcRect.right - targetRect.right;
                srcRect.right = targetRect.right;
                srcRect.left -= diff;
            }
        } else {
            final float diff = (srcRectWidth - targetRectWidth) / 2.0f;
            srcRect.left = -diff;
            srcRect.right = targetRectWidth + diff;
        }

        // Heights are top minus bottom because PDF rects have top above bottom; shifting is
        // therefore mirrored compared with screen rects.
        final float srcRectHeight = srcRect.top - srcRect.bottom;
        final float targetRectHeight = targetRect.top - targetRect.bottom;
        if (srcRectHeight <= targetRectHeight) {
            if (srcRect.top > targetRect.top) {
                final float diff = srcRect.top - targetRect.top;
                srcRect.top = targetRect.top;
                srcRect.bottom -= diff;
            }
            if (srcRect.bottom < targetRect.bottom) {
                final float diff = targetRect.bottom - srcRect.bottom;
                srcRect.bottom = targetRect.bottom;
                srcRect.top += diff;
            }
        } else {
            final float diff = (srcRectHeight - targetRectHeight) / 2.0f;
            // PDF x and y axes are in inverted direction of screen x and y axes.
            srcRect.top = targetRectHeight + diff;
            srcRect.bottom = -diff;
        }
    }

    /**
     * Computes center of given rectangle.
     *
     * @param rect Source rectangle to be used.
     *
     * @return Center of given {@link RectF}.
     */
    @NonNull
    public static PointF getRectCenter(@NonNull RectF rect) {
        return new PointF(rect.centerX(), rect.centerY());
    }

    /**
     * Translate rectangle by given offset.
     *
     * @param rect Rectangle to be translated.
     * @param offset Offset rectangle. Each of its edges is added to the matching edge of {@code rect}.
     */
    public static void offsetRectBy(@NonNull RectF rect, @NonNull final RectF offset) {
        // Each edge is offset separately, so unequal left/right or top/bottom values resize the
        // rect instead of only moving it.
        rect.left = rect.left + offset.left;
        rect.top = rect.top + offset.top;
        rect.right = rect.right + offset.right;
        rect.bottom = rect.bottom + offset.bottom;
    }

    /**
     * Translate rectangle by given offset.
     *
     * @param rect Rectangle to be translated.
     * @param left Value added to {@link RectF#left}.
     * @param top Value added to {@link RectF#top}.
     * @param right Value added to {@link RectF#right}.
     * @param bottom Value added to {@link RectF#bottom}.
     */
    public static void offsetRectBy(RectF rect, float left, float top, float right, float bottom) {
        rect.left = rect.left + left;
        rect.top = rect.top + top;
        rect.right = rect.right + right;
        rect.bottom = rect.bottom + bottom;
    }

    /**
     * Inset PDF rect by edge insets.
     *
     * @param pdfRect PDF rect to inset. This has to be in PDF coordinates where {@link RectF#top} is
     * bigger than {@link RectF#bottom}.
     * @param pdfInsets Edge insets to inset with.
     */
    public static void insetPdfRectByEdgeInsets(@NonNull RectF pdfRect, @NonNull EdgeInsets pdfInsets) {
        pdfRect.left += pdfInsets.left;
        // Insetting a PDF rect lowers top and raises bottom, since top is the larger value.
        pdfRect.top -= pdfInsets.top;
        pdfRect.right -= pdfInsets.right;
        pdfRect.bottom += pdfInsets.bottom;
    }

    @NonNull
    public static RectF createPdfRectAroundPoint(
        final float centerPdfX,
        final float centerPdfY,
        final float width,
        final float height
    ) {
        // PDF rects have top above bottom, so top is centerY + height / 2.
        return new RectF(
            centerPdfX - width / 2.0f,
            centerPdfY + height / 2.0f,
            centerPdfX + width / 2.0f,
            centerPdfY - height / 2.0f
        );
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
            // A BitmapDrawable's own bitmap is returned as is, not copied, so changes to the
            // result show in the drawable.
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;

        // Drawables with no intrinsic size, such as colors, get a 1x1 bitmap so createBitmap never
        // sees a zero dimension.
        if (drawable.getIntrinsicWidth() <= 0 ||
                drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Overwrites the drawable's bounds with the bitmap size and leaves them changed for the
        // caller.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Transform given path with given matrix and store resulting path to another path.
     * @param path Source {@link Path} that needs to be transformed.
     * @param transformedPath Transformed path output (result).
     * @param matrix Matrix used to transform given path.
     */
    public static void transformPath(@NonNull Path path, @NonNull Path transformedPath, @NonNull Matrix matrix) {
        // Copying first leaves the source path unchanged and reuses the output path's storage.
        transformedPath.set(path);
        transformedPath.transform(matrix);
    }

    @NonNull
    public static Bitmap decodeBase64Image(final String base64String) {
        byte[] bitmapStringDecoded = Base64.decode(base64String, Base64.DEFAULT);
        // BitmapFactory returns null for undecodable data despite the NonNull annotation.
        // Base64.decode throws on malformed input.
        return BitmapFactory.decodeByteArray(bitmapStringDecoded, 0, bitmapStringDecoded.length);
    }

    @NonNull
    public static String encodeBase64Image(final Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value. The output uses Base64.DEFAULT, which
        // inserts line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
