package com.pspdfkit.internal.specialMode.handler;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.utilities.bitmap.BitmapData;
import com.pspdfkit.internal.utilities.bitmap.BitmapUtils;
import com.pspdfkit.utils.Size;

import io.reactivex.rxjava3.core.Single;

/**
 * Allows creation of image stamp annotations from the image uris.
 */
public class ImageStampFactory {

    /**
     * Lower bounds applied when clamping the final stamp size, so a tiny or oddly shaped image
     * still yields a usable box.
     */
    private final float minStampWidth = MIN_STAMP_ANNOTATION_PDF_SIZE;
    private final float minStampHeight = MIN_STAMP_ANNOTATION_PDF_SIZE;
    /**
     * Defaults to square 250 by 250 fitted to the image's aspect ratio until a withStampSize call
     * overrides it.
     */
    private boolean keepAspectRatio = true;
    private float stampWidth = DEFAULT_STAMP_ANNOTATION_PDF_SIZE;
    private float stampHeight = DEFAULT_STAMP_ANNOTATION_PDF_SIZE;

    private static final float MIN_STAMP_ANNOTATION_PDF_SIZE = 32f;
    private static final float DEFAULT_STAMP_ANNOTATION_PDF_SIZE = 250f;

    private final Context context;

    public ImageStampFactory(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Sets a size for the annotation that is to be created from the stamp image itself. The natural image aspect
     * ratio will not be preserved, so quality may degrade.
     *
     * @param width           Absolute annotation width in PDF coordinates.
     * @param height          Absolute annotation height in PDF coordinates.
     * @return This {@link ImageStampFactory} to continue fluent creation of the annotation. Keep in mind that
     * a new {@link ImageStampFactory} is NOT returned.
     */
    public @NonNull ImageStampFactory withStampSize(float width, float height) {
        // Setting both sides explicitly turns off aspect fitting, so the image may be stretched.
        this.stampWidth = width;
        this.stampHeight = height;
        this.keepAspectRatio = false;

        return this;
    }

    /**
     * Sets a size for the annotation that is to be created from the stamp image itself. The given size is used
     * for both width and height of the bounding box, which is then fitted to the aspect ratio of the image.
     *
     * @param size            Absolute annotation size in PDF coordinates.
     * @return This {@link ImageStampFactory} to continue fluent creation of the annotation. Keep in mind that
     * a new {@link ImageStampFactory} is NOT returned.
     */
    public @NonNull ImageStampFactory withStampSize(float size) {
        // The single size is the side of a square box the image is later fitted into.
        this.stampWidth = size;
        this.stampHeight = size;
        this.keepAspectRatio = true;

        return this;
    }

    /**
     * Creates an annotation instance with the provided configuration. It will create an instance as asynchronous
     * call, so the file can be loaded.
     *
     * @param document The document this annotation is for.
     * @param pageIndex The page to create annotation in.
     * @param centerPoint Center point of the annotation.
     * @param imageUri The {@link Uri} of the image that is to be written in the stamp body.
     */
    public @NonNull
    Single<StampAnnotation> createStampAnnotationAsync(@NonNull PdfDocument document, int pageIndex, @NonNull PointF centerPoint, @NonNull Uri imageUri) {
        // The bitmap is read asynchronously; sizing and creation run in map once the data is
        // available.
        return BitmapUtils.readBitmapAsync(context, imageUri)
                .map(data -> ImageStampFactory.this.createStampAnnotation(document, pageIndex, centerPoint, data));
    }

    /**
     * Creates an annotation instance with the provided {@link BitmapData}.
     *
     * @param document The document this annotation is for.
     * @param pageIndex The page to create annotation in.
     * @param centerPoint Center point of the annotation.
     * @param jpegData The {@link BitmapData} of the image that is to be written in the stamp body.
     */
    public @NonNull StampAnnotation createStampAnnotation(@NonNull PdfDocument document, int pageIndex, @NonNull PointF centerPoint, @NonNull BitmapData jpegData) {
        // The page size bounds the stamp, so the page index must be valid for the document.
        Size pageSize = document.getPageSize(pageIndex);

        // Create a bounding box for the annotation.
        float pdfWidth = stampWidth;
        float pdfHeight = stampHeight;

        if (keepAspectRatio) {
            int bitmapWidth = jpegData.getWidth();
            int bitmapHeight = jpegData.getHeight();
            // Fitting is skipped when the box already matches the image ratio, avoiding needless
            // float rounding.
            if (!MathUtils.equal(pdfWidth / pdfHeight, ((float) bitmapWidth) / bitmapHeight)) {
                RectF bitmapRect = new RectF(0.0f, 0.0f, pdfWidth, pdfHeight);
                RectF originalBitmapRect = new RectF(0.0f, 0.0f, bitmapWidth, bitmapHeight);
                // For example a 250 by 250 box and a 400 by 200 image give a fitted size of 250 by
                // 125, assuming fitRectInRect scales the image to fit the box.
                RectF fittedRect = DrawingUtils.fitRectInRect(bitmapRect, originalBitmapRect);
                pdfWidth = fittedRect.width();
                pdfHeight = fittedRect.height();
            }
        }

        // Clamping runs after fitting, so a clamped side can break the fitted aspect ratio again.
        pdfWidth = MathUtils.clamp(pdfWidth, minStampWidth, pageSize.width);
        pdfHeight = MathUtils.clamp(pdfHeight, minStampHeight, pageSize.height);

        RectF boundingBox = DrawingUtils.createPdfRectAroundPoint(centerPoint.x, centerPoint.y, pdfWidth, pdfHeight);
        // The clamp rectangle has top equal to page height and bottom 0, matching PDF's upward y
        // axis.
        DrawingUtils.clampPdfRectToRect(boundingBox, new RectF(0.0f, pageSize.height, pageSize.width, 0.0f));

        final StampAnnotation stampAnnotation = new StampAnnotation(pageIndex, boundingBox, jpegData.getData());
        // The height is negated, which matches the PDF rect convention where top is greater than
        // bottom.
        stampAnnotation.setRotation(0, new Size(boundingBox.width(), -boundingBox.height()));
        return stampAnnotation;
    }
}
