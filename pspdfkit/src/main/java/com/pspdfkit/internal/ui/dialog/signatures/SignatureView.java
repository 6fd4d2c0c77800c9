package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.signatures.Signature;

import java.util.List;

/**
 * Renders a signature into a bitmap and displays it in an {@link android.widget.ImageView}.
 */
public class SignatureView extends AppCompatImageView {

    private static final int HORIZONTAL_PADDING_DP = 16;
    private static final int VERTICAL_PADDING_DP = 4;

    /** The bitmap for ink annotations. */
    private Bitmap signatureBitmap;

    /** The {@link Signature} we are currently rendering. */
    @Nullable
    private Signature signature;

    private final @NonNull Paint bitmapPaint = new Paint();

    /** The current dimensions of the view we are drawing in. */
    private int width, height;

    /**
     * @see android.widget.ImageView#ImageView(Context)
     */
    public SignatureView(@NonNull Context context) {
        super(context);
        init();
    }

    /**
     * @see android.widget.ImageView#ImageView(Context, AttributeSet)
     */
    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * @see android.widget.ImageView#ImageView(Context, AttributeSet, int)
     */
    public SignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Context context = getContext();

        final int horizontalPadding = ViewUtils.dpToPx(context, HORIZONTAL_PADDING_DP);
        final int verticalPadding = ViewUtils.dpToPx(context, VERTICAL_PADDING_DP);

        // Set up paint.
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setStyle(Paint.Style.STROKE);
        bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        bitmapPaint.setStrokeCap(Paint.Cap.ROUND);

        // Set up initial padding.
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-renders only when the size changed since the last render, so plain relayouts keep the
        // current bitmap.
        if (width != getWidth() || height != getHeight()) {
            if (signature != null) {
                // We have to re-draw our bitmap with the new dimensions.
                renderSignature();
            }
        }
    }

    /**
     * Sets the signature that we are actually rendering.
     *
     * @param signature The signature to render or null, if nothing should be rendered.
     */
    public void setSignature(@Nullable Signature signature) {
        this.signature = signature;
        renderSignature();
    }

    /**
     * Renders a new bitmap with the current signature and dimensions.
     */
    private synchronized void renderSignature() {
        // Reset view.
        setImageBitmap(null);

        // Update our current dimensions.
        width = getWidth();
        // Stored before the early returns so onLayout sees these dimensions as already handled.
        height = getHeight();

        // If we have no signature, there is no need to render anything.
        if (signature == null) {
            return;
        }

        // If we have no width or height, there is no need to render anything either.
        if (width <= 0 || height <= 0) {
            return;
        }

        // Calculate available space for our drawing.
        final Context context = getContext();
        final int horizontalPadding = ViewUtils.dpToPx(context, HORIZONTAL_PADDING_DP);
        final int verticalPadding = ViewUtils.dpToPx(context, VERTICAL_PADDING_DP);

        final int availableWidth = width - horizontalPadding * 2;
        final int availableHeight = height - verticalPadding * 2;
        // Padding can exceed a small view, leaving nothing to draw into.
        if (availableWidth <= 0 || availableHeight <= 0) {
            return;
        }

        // Calculate information about the signature annotation.
        if (signature.getAnnotationType() == AnnotationType.INK) {
            // Calculate required scale factor.
            final RectF bbox = signature.getBoundingBox();
            // Padding of twice the stroke width keeps round caps and joins from being clipped at
            // the bitmap edges.
            final float padding = 2 * ViewUtils.dpToPx(getContext(), signature.getLineWidth());
            final float drawWidth = bbox.width() + 2 * padding;
            // The bounding box height is negative in this signature's coordinates (y grows
            // upward), so negating it yields a positive height; e.g. a box of height -50 with
            // padding 4 gives 58.
            final float drawHeight = -bbox.height() + 2 * padding;
            final float scaleX = availableWidth / drawWidth;
            final float scaleY = availableHeight / drawHeight;
            // Uses the smaller factor so the whole drawing fits both dimensions while keeping its
            // aspect ratio.
            final float scale = Math.min(scaleX, scaleY);

            // Truncation can make the bitmap up to one pixel smaller than the scaled drawing.
            final int bitmapWidth = (int) (scale * drawWidth);
            final int bitmapHeight = (int) (scale * drawHeight);

            // Create the bitmap now.
            if (signatureBitmap == null || signatureBitmap.getWidth() != bitmapWidth || signatureBitmap.getHeight() != bitmapHeight) {
                signatureBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            } else {
                signatureBitmap.eraseColor(Color.TRANSPARENT);
            }

            // Update the inkPaint.
            bitmapPaint.setColor(signature.getInkColor());
            // Stroke width is scaled with the points so the line keeps its proportion to the
            // drawing.
            bitmapPaint.setStrokeWidth(signature.getLineWidth() * scale);

            // Transform the points into Path objects.
            final Canvas inkCanvas = new Canvas(signatureBitmap);
            for (List<PointF> line : signature.getLines()) {
                final Path path = new Path();

                for (int j = 0; j < line.size(); ++j) {
                    // Calculate normalised point in new coordinate system.
                    PointF point = line.get(j);
                    float x = point.x;
                    // Flips y so the top of the signature maps to bitmap row 0; a point at y =
                    // -bbox.height() lands at 0 before padding.
                    float y = -bbox.height() - point.y;
                    x += padding;
                    y += padding;
                    x = x * scale;
                    y = y * scale;

                    if (j == 0) {
                        path.moveTo(x, y);
                    } else {
                        // Get previous point in new coordinate system.
                        PointF previousPoint = line.get(j - 1);
                        float previousX = previousPoint.x;
                        float previousY = -bbox.height() - previousPoint.y;
                        previousX += padding;
                        previousY += padding;
                        previousX = previousX * scale;
                        previousY = previousY * scale;

                        // Each previous point becomes the control point and the midpoint the end
                        // point, giving a smooth curve through the strokes; the final half segment
                        // to the last point is not drawn.
                        float controlX = previousX;
                        float controlY = previousY;
                        float endPointX = (x + previousX) / 2.0f;
                        float endPointY = (y + previousY) / 2.0f;
                        path.quadTo(controlX, controlY, endPointX, endPointY);
                    }
                }

                // Finally draw it on our canvas.
                inkCanvas.drawPath(path, bitmapPaint);
            }
        } else if (signature.getAnnotationType() == AnnotationType.STAMP) {
            // A stamp is shown with its own bitmap; the held ink bitmap is kept for later reuse.
            setImageBitmap(signature.getBitmap());
            return;
        } else {
            // Only ink and stamp signatures can be shown; any other type fails here.
            throw new IllegalStateException("Annotation type not supported.");
        }

        // And finally apply the bitmap.
        setImageBitmap(signatureBitmap);
    }
}
