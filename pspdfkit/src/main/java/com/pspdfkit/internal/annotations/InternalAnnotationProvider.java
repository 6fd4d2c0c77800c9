package com.pspdfkit.internal.annotations;

import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.forms.FormField;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativeAnnotationManager;
import com.pspdfkit.internal.jni.NativeResourceManager;
import com.pspdfkit.internal.model.InternalPdfDocument;

import io.reactivex.rxjava3.core.Maybe;

import java.io.OutputStream;
import java.util.List;
import java.util.Set;

/**
 * This annotation provider methods are not to be exposed to the user of the SDK.
 */
public interface InternalAnnotationProvider extends AnnotationProvider {

    /**
     * Null sentinel passed as objectId to addAnnotationToPage to request no preferred object
     * number. Callers must compare against null rather than unbox it.
     */
    Integer NO_PREFERRED_OBJECT_NUMBER = null;

    /**
     * Null sentinel passed as orderInPage to addAnnotationToPage to leave the z-index undefined.
     * Unboxing it throws a NullPointerException.
     */
    Integer NO_Z_INDEX_DEFINED = null;

    /**
     * Adds {@link Annotation} to its page with specified preferred custom annotation object id and custom z-index.
     * When the custom object id and z-index is set to {@code NO_PREFERRED_OBJECT_NUMBER} or {@code NO_Z_INDEX_DEFINED}
     * no custom object number or z index will be set.
     *
     * @param annotation  Annotation to add.
     * @param objectId    Optional preferred object id for this annotation.
     * @param orderInPage Optional custom annotation position in array of annotations on the page.
     */
    void addAnnotationToPage(@NonNull final Annotation annotation,
                             @Nullable final Integer objectId, @Nullable final Integer orderInPage);

    /**
     * @param pageIndex The page to retrieve the annotation from.
     * @param uuid      The uuid of the annotation.
     * @return The annotation with the specified uuid.
     */
    @Nullable
    Annotation getAnnotation(@IntRange(from = 0) final int pageIndex, @NonNull final String uuid);

    /**
     * Asynchronous version of {@link #getAnnotation(int, String)}.
     *
     * @param pageIndex The page to retrieve the annotation from.
     * @param uuid      The uuid of the annotation.
     * @return The annotation with the specified uuid, or an empty maybe.
     */
    @NonNull
    Maybe<Annotation> getAnnotationAsync(@IntRange(from = 0) final int pageIndex, @NonNull final String uuid);

    /**
     * Returns the widget annotations that belong to the given form field.
     */
    @NonNull
    List<WidgetAnnotation> getWidgetAnnotations(@NonNull FormField formField);

    /**
     * Applies the properties data to the native annotation, returning the new bounding box.
     */
    @Nullable
    RectF setProperties(@NonNull NativeAnnotation annotation, @NonNull byte[] metadata, @NonNull byte[] properties);

    /**
     * Called after an annotation has been created so that listeners on this provider learn of it.
     */
    void notifyAnnotationCreated(@NonNull Annotation annotation);

    /**
     * Called after an annotation's properties have changed.
     */
    void notifyAnnotationUpdated(@NonNull Annotation annotation);

    /**
     * Called after an annotation has been removed from its page.
     */
    void notifyAnnotationRemoved(@NonNull Annotation annotation);

    /**
     * To be called when the Z-order of the annotations in the {@code pageIndex}'s page changes.
     * @param pageIndex The page index of the document that the annotations belong to.
     * @param oldAnnotations The annotations in the old order.
     * @param newAnnotations The annotations in the new order.
     */
    void notifyAnnotationZOrderChanged(
        int pageIndex,
        @NonNull List<Annotation> oldAnnotations,
        @NonNull List<Annotation> newAnnotations
    );

    /**
     * Native manager that backs the annotations of this provider.
     */
    @NonNull
    NativeAnnotationManager getNativeAnnotationManager();

    @NonNull
    NativeResourceManager getNativeResourceManager();

    /**
     * Drops the cached annotations, so later reads go back to the native document.
     */
    void invalidateCache();

    /**
     * Updates the in-memory document cache with the annotations from the provided pages.
     *
     * @param pageIndexes The pages to refresh the cache for.
     * @return The new list of annotations for the provided pages.
     */
    @NonNull
    List<Annotation> refreshCachedAnnotationsForPages(@NonNull Set<Integer> pageIndexes);

    /**
     * Returns a flattened list of all the replies to {@code annotation}.
     *
     * @param annotation The annotation to return the replies for.
     * @return A list of the replies to {@code annotation}.
     */
    @NonNull
    List<Annotation> getFlattenedAnnotationReplies(@NonNull Annotation annotation, boolean includeReplyTo);

    @NonNull
    AppearanceStreamProvider getAppearanceStreamProvider();

    /**
     * Pushes pending in-memory annotation changes for one page down to the native core.
     */
    void syncDirtyChangesToCore(int pageIndex);

    /**
     * Pushes pending in-memory annotation changes for all pages down to the native core.
     */
    void syncDirtyChangesToCore();

    void markAnnotationsAsSavedToDisk();

    /**
     * True while there are annotation changes that have not yet been synced to the core.
     */
    boolean needsSyncingToCore();

    /**
     * Wraps a native annotation in an Annotation. The native argument may be null, and so may the
     * result.
     */
    @Nullable
    Annotation createAnnotationForNativeAnnotation(@Nullable NativeAnnotation nativeAnnotation, boolean shouldAttachInstantJsonBinaryAttachment);

    /**
     * Hook run before an annotation's values are written to its native object. The boolean result
     * tells the caller whether to proceed.
     */
    boolean onBeforeSynchronizeToNativeObject(@NonNull Annotation annotation);

    void beforeAttachingNativeAnnotation(@NonNull Annotation annotation, @NonNull NativeAnnotation nativeAnnotation, @NonNull InternalPdfDocument document);

    boolean hasBinaryInstantJsonAttachment(@NonNull Annotation annotation);

    @Nullable
    String fetchBinaryInstantJsonAttachment(@NonNull Annotation annotation, @NonNull OutputStream outputStream);

    void attachBinaryInstantJsonAttachment(@NonNull Annotation annotation, @NonNull DataProvider binaryDataProvider, @Nullable String extension);
}
