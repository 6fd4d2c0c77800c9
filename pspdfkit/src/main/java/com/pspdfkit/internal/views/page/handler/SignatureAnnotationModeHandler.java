/*
 * Places a saved or newly made signature on a PDF page. A tap reaches startStampEditor, which
 * stores the tapped point in PDF coordinates and opens the signature dialog with this handler as
 * its listener. The dialog calls onSignaturePicked, which builds the annotation with
 * createSignatureAnnotation and adds it to the document. The dialog's save and delete callbacks go
 * to a SignatureStorage that is created on the first tap and kept for later taps.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.db.signatures.SignatureStorage;
import com.pspdfkit.internal.signatures.listeners.SignatureDialogListener;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureDialog;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.signatures.Signature;
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Signature tool: a tap on the page opens the signature dialog, and the picked signature is put on
 * the page centered on the tapped point, as ink for drawn signatures or as image stamp.
 */
public class SignatureAnnotationModeHandler extends BaseStampAnnotationModeHandler implements SignatureDialogListener {

    /** Width of a placed signature, as part of the page width. */
    private static final float SIGNATURE_WIDTH_PAGE_RATIO = 0.4f;

    /** Tapped point in PDF coordinates, where the picked signature is centered. */
    @Nullable private PointF signatureCenter;

    /** The signatures the user saved, offered by the signature dialog. */
    @Nullable private SignatureStorage signatureStorage;

    public SignatureAnnotationModeHandler(@NonNull final AnnotationCreationSpecialModeHandler handler,
                                          @NonNull final AnnotationToolVariant toolVariant,
                                          @NonNull final AnnotationHitDetector annotationHitDetector) {
        super(handler, toolVariant);
    }

    @Override
    protected void startStampEditor(float addAtX, float addAtY) {
        final PointF point = new PointF(addAtX, addAtY);
        // The tap arrives in view pixels and is turned into PDF page coordinates here, because the
        // annotation rect is built in those coordinates once the dialog returns.
        TransformationUtils.convertViewPointToPdfPoint(point, pageLayout.getPdfToViewTransformation(null));
        signatureCenter = point;
        final PdfConfiguration configuration = handler.getConfiguration();
        final ElectronicSignatureOptions options = new ElectronicSignatureOptions.Builder()
                .signatureSavingStrategy(configuration.getSignatureSavingStrategy())
                .signatureColorOptions(configuration.getSignatureColorOptions())
                .signatureCreationModes(configuration.getSignatureCreationModes())
                .build();
        // The storage is created on the first tap and then reused. Until it exists, the save and
        // delete callbacks do nothing because they check for null.
        if (signatureStorage == null) signatureStorage = new SignatureStorage(handler.getFragment().requireContext());
        ElectronicSignatureDialog.show(handler.getFragment().getParentFragmentManager(), options,
                signatureStorage.getSignatures(), this);
    }

    @Override
    public void onSignaturePicked(@NonNull Signature signature) {
        // The center is read and cleared before anything else, so one tap gives at most one
        // annotation. A second pick without a new tap finds null and returns.
        final PointF center = signatureCenter;
        signatureCenter = null;
        if (center == null) {
            return;
        }
        final Size pageSize = document.getPageSize(pageIndex);
        // The limits are 40% of the page width and the full page height. For example, a 600 x 800
        // page allows a signature of at most 240 x 800.
        final Annotation annotation = createSignatureAnnotation(signature, pageIndex, center, pageSize.width * SIGNATURE_WIDTH_PAGE_RATIO, pageSize.height);
        if (annotation == null) {
            return;
        }
        handler.applyAnnotationDefaults(annotation);
        document.getAnnotationProvider().addAnnotationToPage(annotation);
        handler.getFragment().notifyAnnotationHasChanged(annotation);
    }

    @Override
    public void onSignatureSaved(@NonNull Signature signature) {
        if (signatureStorage != null) signatureStorage.addSignature(signature);
    }

    @Override
    public void onSignaturesDeleted(@NonNull List<? extends Signature> signatures) {
        if (signatureStorage != null) signatureStorage.removeSignatures(signatures);
    }

    /** @return The annotation for the signature, scaled to fit the width and height and centered on the point. */
    @Nullable
    public static Annotation createSignatureAnnotation(@NonNull Signature signature, int pageIndex, @NonNull PointF center,
                                                       float maxWidth, float maxHeight) {
        final RectF source = signature.getBoundingBox();
        final float sourceWidth = Math.abs(source.width());
        final float sourceHeight = Math.abs(source.height());
        // A box with no width or height can't be scaled and would divide by zero below, so no
        // annotation is made.
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            return null;
        }
        // The smaller ratio is used so that the aspect ratio is kept and both limits hold. For
        // example, a 200 x 50 signature with limits of 240 x 800 gets min(1.2, 16) = 1.2, which
        // gives 240 x 60.
        final float scale = Math.min(maxWidth / sourceWidth, maxHeight / sourceHeight);
        final float width = sourceWidth * scale;
        final float height = sourceHeight * scale;
        // PDF rect: top above bottom.
        final RectF target = new RectF(center.x - width / 2, center.y + height / 2, center.x + width / 2, center.y - height / 2);
        // These are the lowest x and y of the source box, whichever field holds them, and ink
        // points are measured from this corner.
        final float sourceLeft = Math.min(source.left, source.right);
        final float sourceBottom = Math.min(source.top, source.bottom);

        // A stamp signature becomes an image stamp that fills the target rect. A stamp without a
        // bitmap gives no annotation.
        if (signature.getAnnotationType() == AnnotationType.STAMP) {
            final Bitmap bitmap = signature.getBitmap();
            return bitmap != null ? new StampAnnotation(pageIndex, target, bitmap) : null;
        }
        final List<List<PointF>> lines = new ArrayList<>(signature.getLines().size());
        for (List<PointF> line : signature.getLines()) {
            final List<PointF> placedLine = new ArrayList<>(line.size());
            for (PointF point : line) {
                // Each point is measured from the source's lower left corner, scaled, and moved to
                // the target's lower left corner. In the example above, a point 100 right of and
                // 25 above the source corner lands at (180 + 120, 370 + 30) = (300, 400), the
                // center.
                placedLine.add(new PointF(target.left + (point.x - sourceLeft) * scale,
                        target.bottom + (point.y - sourceBottom) * scale));
            }
            lines.add(placedLine);
        }
        final InkAnnotation inkAnnotation = new InkAnnotation(pageIndex);
        inkAnnotation.setLines(lines);
        inkAnnotation.setColor(signature.getInkColor());
        // The stroke is scaled by the same factor as the points, so it keeps its thickness
        // relative to the signature.
        inkAnnotation.setLineWidth(signature.getLineWidth() * scale);
        inkAnnotation.setIsSignature(true);
        return inkAnnotation;
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.SIGNATURE;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.SIGNATURE_ANNOTATIONS;
    }
}
