package com.pspdfkit.internal.views.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * Builds repeating checker board shaders whose square size depends on the width being filled.
 * Pixel sizes are computed once from the context's density.
 */
class CheckerBoardShaderFactory {
    /**
     * Widths below this threshold use the small squares, so a few squares still fit in narrow
     * previews.
     */
    public static final int SMALL_CHECKER_BOARD_WIDTH_THRESHOLD_DP = 36;
    public static final int SMALL_CHECKER_BOARD_SIZE_DP = 3;
    public static final int LARGE_CHECKER_BOARD_SIZE_DP = 8;

    private final int smallCheckerBoardWidthThresholdPx;
    private final int largeCheckerBoardSizePx;
    private final int smallCheckerBoardSizePx;

    /**
     * Helper method to get a {@link BitmapShader} which renders a checker board.
     *
     * @param squareSize Size of the Element of the checker board
     * @param colorToDrawOnTheCheckerBoard the color
     * @return A {@link BitmapShader} that renders a checker board in the background and the
     * {@param colorToDrawOnTheCheckerBoard} on top of it
     */
    @NonNull
    public static BitmapShader getCheckerBoardShader(
        @IntRange(from = 1) int squareSize,
        @ColorInt final int colorToDrawOnTheCheckerBoard) {
        // Create a bitmap to render the checker board on.
        final Bitmap checkerBoardBitmap = Bitmap.createBitmap(squareSize * 2,
            squareSize * 2, Bitmap.Config.ARGB_8888);

        // Create a paint for the checker board.
        final Paint checkerBoardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The bitmap is twice the square size on each side: two dark squares on one diagonal, then
        // the fill color drawn over the whole tile.
        checkerBoardPaint.setStyle(Paint.Style.FILL);
        // A faint translucent black marks the dark squares; the other squares stay transparent.
        checkerBoardPaint.setColor(0x22000000);

        // Get the canvas.
        final Canvas checkerBoardCanvas = new Canvas(checkerBoardBitmap);

        // Draw checkerboard.
        final Rect checkerBoardTile = new Rect(0, 0, squareSize, squareSize);
        checkerBoardCanvas.drawRect(checkerBoardTile, checkerBoardPaint);
        // Moving the tile by one square on both axes puts the second dark square in the opposite
        // corner. Repeating the 2x2 tile then gives the checker pattern.
        checkerBoardTile.offset(squareSize, squareSize);
        checkerBoardCanvas.drawRect(checkerBoardTile, checkerBoardPaint);

        // Add the actual drawable color to the bitmap.
        checkerBoardTile.set(0, 0, squareSize * 2, squareSize * 2);
        // The fill color goes over the squares. A translucent fill lets them show through; an
        // opaque fill hides them completely.
        checkerBoardPaint.setColor(colorToDrawOnTheCheckerBoard);
        checkerBoardCanvas.drawRect(checkerBoardTile, checkerBoardPaint);
        // REPEAT on both axes tiles the pattern across any shape drawn with this shader.
        return new BitmapShader(checkerBoardBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public CheckerBoardShaderFactory(@NonNull Context context) {
        smallCheckerBoardWidthThresholdPx = ViewUtils.dpToPx(context, SMALL_CHECKER_BOARD_WIDTH_THRESHOLD_DP);
        smallCheckerBoardSizePx = ViewUtils.dpToPx(context, SMALL_CHECKER_BOARD_SIZE_DP);
        largeCheckerBoardSizePx = ViewUtils.dpToPx(context, LARGE_CHECKER_BOARD_SIZE_DP);
    }

    /**
     * Helper method to get a {@link BitmapShader} which renders a checker board.
     * Depending on {@param width}, a different size of the checker board is used.
     *
     * @param width the total width of the checker board
     * @param colorToDrawOnTheCheckerBoard the color
     * @return A {@link BitmapShader} that renders a checker board in the background and the
     * {@param colorToDrawOnTheCheckerBoard} on top of it
     */
    @NonNull
    public BitmapShader getCheckerBoardShaderForWidth(@IntRange(from = 0) int width,
        @ColorInt final int colorToDrawOnTheCheckerBoard) {
        // The threshold compares against a pixel width. For example, at density 2 the threshold is
        // 72 px, and a width of 60 px gets 6 px squares.
        final int squareSizePx = (width < smallCheckerBoardWidthThresholdPx) ? smallCheckerBoardSizePx : largeCheckerBoardSizePx;
        return getCheckerBoardShader(squareSizePx, colorToDrawOnTheCheckerBoard);
    }
}
