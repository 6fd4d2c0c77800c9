/*
 * Models a stamp that is named (a stamp type's name under key 4000), titled (a title under 6002)
 * or an image held as an AnnotationBitmapResource on the internal state. Each constructor sets the
 * bounding box before adding its content. hasBitmap and getBitmap read the current resource and
 * treat any other kind of resource as no image. Because the image is outside the property map,
 * getCopy attaches a fresh bitmap resource to the copy. setRotation stores the content size before
 * the rotation.
 */
package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.stamps.StampType;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.annotations.resources.AnnotationBitmapResource;
import com.pspdfkit.internal.annotations.resources.AnnotationResource;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.utils.Size;

/**
 * A stamp: either a named stamp type drawn with title and subtitle, or an image.
 */
public class StampAnnotation extends Annotation {

    /** A stamp of the given type. */
    public StampAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF boundingBox, @NonNull StampType stampType) {
        super(pageIndex);
        Preconditions.requireArgumentNotNull(boundingBox, "boundingBox");
        Preconditions.requireArgumentNotNull(stampType, "stampType");
        setBoundingBox(boundingBox);
        // Only the type's name is stored; getStampType maps it back through StampType.fromName.
        properties.put(4000, stampType.getName());
    }

    /** A stamp showing the given title. */
    public StampAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF boundingBox, @NonNull String title) {
        super(pageIndex);
        Preconditions.requireArgumentNotNull(boundingBox, "boundingBox");
        setBoundingBox(boundingBox);
        setTitle(title);
    }

    /** An image stamp from compressed (JPEG or PNG) image data. */
    public StampAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF boundingBox, @NonNull byte[] compressedBitmap) {
        super(pageIndex);
        Preconditions.requireArgumentNotNull(boundingBox, "boundingBox");
        setBoundingBox(boundingBox);
        // The compressed bytes are handed to the resource unchanged.
        getInternal().setAnnotationResource(new AnnotationBitmapResource(this, compressedBitmap));
    }

    /** An image stamp. */
    public StampAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF boundingBox, @NonNull Bitmap bitmap) {
        super(pageIndex);
        Preconditions.requireArgumentNotNull(boundingBox, "boundingBox");
        setBoundingBox(boundingBox);
        getInternal().setAnnotationResource(new AnnotationBitmapResource(this, bitmap, false));
    }

    public StampAnnotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        super(properties, copy);
    }

    @Override
    StampAnnotation getCopy() {
        StampAnnotation copy = new StampAnnotation(properties, true);
        copy.getInternal().prepareForCopy();
        // The bitmap lives in the resource, not the property map, so it is wrapped in a new
        // resource bound to the copy; a stamp without a bitmap gets no resource attached here.
        final Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            copy.getInternal().setAnnotationResource(new AnnotationBitmapResource(copy, bitmap, false));
        }
        return copy;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.STAMP;
    }

    /** The stamp type, stored by name under key 4000; null for image stamps. */
    @Nullable
    public StampType getStampType() {
        final String name = properties.getString(4000);
        // No name stored gives null without calling fromName.
        return name == null ? null : StampType.fromName(name);
    }

    @Nullable
    public String getTitle() {
        return properties.getString(6002);
    }

    public void setTitle(@Nullable String title) {
        properties.put(6002, title);
    }

    @Nullable
    public String getSubtitle() {
        return properties.getString(6001);
    }

    public void setSubtitle(@Nullable String subtitle) {
        properties.put(6001, subtitle);
    }

    public boolean hasBitmap() {
        final AnnotationResource resource = getInternal().getAnnotationResource();
        // A resource of another kind, or a bitmap resource without a bitmap, counts as no bitmap.
        return resource instanceof AnnotationBitmapResource && ((AnnotationBitmapResource) resource).hasBitmap();
    }

    @Nullable
    public Bitmap getBitmap() {
        final AnnotationResource resource = getInternal().getAnnotationResource();
        return resource instanceof AnnotationBitmapResource ? ((AnnotationBitmapResource) resource).getBitmap() : null;
    }

    public void setBitmap(@Nullable Bitmap bitmap) {
        // A null bitmap passes null as the resource instead of wrapping it.
        getInternal().setAnnotationResource(bitmap == null ? null : new AnnotationBitmapResource(this, bitmap, false));
    }

    public int getRotation() {
        return getInternal().getRotation();
    }

    /** Sets the rotation together with the unrotated size of the stamp's content. */
    public void setRotation(int rotation, @NonNull Size contentSize) {
        // The RectF is built with top set to the height and bottom to 0; content 200 wide and 50
        // high gives RectF(0, 50, 200, 0). It is set before the rotation.
        getInternal().setContentSize(new RectF(0, contentSize.height, contentSize.width, 0));
        getInternal().setRotation(rotation);
    }
}
