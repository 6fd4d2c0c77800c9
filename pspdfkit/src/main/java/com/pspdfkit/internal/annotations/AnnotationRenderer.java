package com.pspdfkit.internal.annotations;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.document.DataProviderShim;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativeAnnotationRenderer;
import com.pspdfkit.internal.jni.NativeAnnotationRenderingConfig;
import com.pspdfkit.internal.jni.NativeFormRenderingConfig;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.performanceMonitoring.PerformanceMonitoringDispatcher;
import com.pspdfkit.internal.performanceMonitoring.PerformanceMonitoringTraceNames;

import io.reactivex.rxjava3.core.Single;

import java.util.EnumSet;

/**
 * Class for rendering annotations to provided bitmaps.
 */
public class AnnotationRenderer {

    /**
     * Renders the appearance stream produced by the {@link AppearanceStreamGenerator} for the given
     * {@link Annotation} into {@code bitmap}. If the generator doesn't handle the annotation, the bitmap
     * is left transparent.
     */
    @NonNull
    public static Single<Bitmap> renderAppearanceStream(@NonNull AppearanceStreamGenerator appearanceStreamGenerator,
                                                        @NonNull Annotation annotation, @NonNull Bitmap bitmap,
                                                        @NonNull AnnotationRenderConfiguration configuration) {
        // The work is deferred until subscription and runs on whatever scheduler the caller
        // subscribes on.
        return Single.just(bitmap).map(resultBitmap -> {
            // Bitmaps come reused, so we need to clear them before rendering.
            resultBitmap.setHasAlpha(true);
            // Reused bitmaps can hold old pixels, so the bitmap is cleared even when the generator
            // declines and the result is returned blank.
            resultBitmap.eraseColor(Color.TRANSPARENT);

            if (!appearanceStreamGenerator.shouldUseGeneratorForAnnotation(annotation)) {
                // If the generator decides it does not want to override the appearance stream,
                // we return the transparent bitmap.
                return resultBitmap;
            }

            // No generation options are requested, so the generator runs with its defaults.
            DataProvider dataProvider = appearanceStreamGenerator.getDataProviderForAnnotation(annotation,
                    EnumSet.noneOf(AppearanceStreamGenerator.AppearanceStreamGenerationOptions.class));
            if (dataProvider == null) {
                throw new IllegalStateException("Can't generate data provider for AP stream");
            }

            // Render the AP stream.
            NativeAnnotationRenderer.drawRawAPStream(new DataProviderShim(dataProvider), 0, annotation.getBoundingBox(), resultBitmap,
                    0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(),
                    renderConfigurationToNativeRenderConfiguration(configuration));

            return resultBitmap;
        });
    }

    @NonNull
    public static Single<Bitmap> renderAnnotation(@NonNull InternalPdfDocument document,
                                                  @NonNull Annotation annotation, @NonNull Bitmap bitmap,
                                                  @NonNull AnnotationRenderConfiguration configuration) {
        // This runs on the document's metadata scheduler, as set by subscribeOn below.
        return Single.just(bitmap).map(resultBitmap -> {
            // Bitmaps come reused, so we need to clear them before rendering.
            resultBitmap.setHasAlpha(true);
            resultBitmap.eraseColor(Color.TRANSPARENT);

            // If the native annotation is null it means the annotation was not attached
            // to a document page.
            final NativeAnnotation nativeAnnotation = annotation.getInternal().getNativeAnnotation();
            if (nativeAnnotation == null) {
                // Throwing inside map makes the Single fail with an error rather than throwing at
                // the caller.
                throw new IllegalStateException("Can't render annotations that aren't attached to a document page!");
            }

            // Track time to render an annotation.
            final String traceName = PerformanceMonitoringTraceNames.annotationRendering(annotation.getType());
            final PerformanceMonitoringDispatcher.TraceDispatcher annotationRenderingTrace = Modules.getPerformanceMonitoring().trace(traceName);
            // If native rendering throws, stop is skipped and the trace is left open.
            annotationRenderingTrace.start();

            // Make sure that all local changes are synced to NDK
            annotation.getInternal().synchronizeToNativeObjectIfAttached();

            // Render the annotation.
            NativeAnnotationRenderer.drawAnnotation(nativeAnnotation, resultBitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(),
                    renderConfigurationToNativeRenderConfiguration(configuration));

            annotationRenderingTrace.stop();
            return resultBitmap;
        }).subscribeOn(document.getMetadataScheduler(5));
    }

    @NonNull
    private static NativeAnnotationRenderingConfig renderConfigurationToNativeRenderConfiguration(@NonNull AnnotationRenderConfiguration renderConfiguration) {
        NativeFormRenderingConfig widgetRenderingConfig = new NativeFormRenderingConfig(renderConfiguration.formHighlightColor,
                renderConfiguration.formRequiredFieldBorderColor, renderConfiguration.signHereOverlayBackgroundColor,
                renderConfiguration.formItemHighlightColor, renderConfiguration.showSignHereOverlay);
        // Fixed flags besides the values from the configuration; their meaning depends on the
        // native config's parameter order.
        return new NativeAnnotationRenderingConfig(widgetRenderingConfig, renderConfiguration.toGrayscale,
                renderConfiguration.invertColors, false, true, false, renderConfiguration.drawRedactAsRedacted);
    }
}
