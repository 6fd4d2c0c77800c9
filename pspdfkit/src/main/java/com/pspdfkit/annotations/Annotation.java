package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.annotations.measurements.MeasurementMode;
import com.pspdfkit.annotations.measurements.MeasurementPrecision;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.internal.annotations.AnnotationPropertyMap;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.annotations.NativeAnnotationHolder;
import com.pspdfkit.internal.annotations.PlatformAnnotationHolder;
import com.pspdfkit.internal.annotations.actions.AdditionalActions;
import com.pspdfkit.internal.annotations.resources.AnnotationResource;
import com.pspdfkit.internal.datastructures.Quadrilateral;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativeResourceManager;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.measurements.MeasurementHelpersKt;
import com.pspdfkit.internal.utilities.measurements.MeasurementLabelValue;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.Size;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base class of all annotations. Every property lives in an {@link AnnotationPropertyMap} under a
 * numeric key; once the annotation is attached to a document, changed properties are written to
 * the native annotation through the flatbuffer writer.
 */
public abstract class Annotation {

    /** The annotation's properties, keyed by property id. */
    @NonNull protected final AnnotationPropertyMap properties;

    @NonNull private final InternalAnnotation internal = new InternalAnnotation();

    @Nullable private AppearanceStreamGenerator appearanceStreamGenerator;

    Annotation(@IntRange(from = 0) int pageIndex) {
        properties = new AnnotationPropertyMap();
        properties.put(1, pageIndex);
        properties.put(20, UUID.randomUUID().toString());
        final Date now = new Date();
        properties.put(7, now);
        properties.put(8, now);
        properties.put(16, EnumSet.of(AnnotationFlags.PRINT));
    }

    /**
     * Wraps the given properties; with {@code copy} the annotation gets its own copy of them.
     */
    Annotation(@NonNull AnnotationPropertyMap properties, boolean copy) {
        this.properties = copy ? new AnnotationPropertyMap(properties) : properties;
    }

    /** A copy of this annotation that is not attached to any document. */
    abstract Annotation getCopy();

    @NonNull
    public abstract AnnotationType getType();

    /** The internal side of this annotation, used by the SDK only. */
    @NonNull
    public InternalAnnotation getInternal() {
        return internal;
    }

    // region Properties

    @IntRange(from = 0)
    public int getPageIndex() {
        return properties.getInteger(1, -1);
    }

    public boolean isAttached() {
        return internal.getNativeAnnotation() != null;
    }

    /** The PDF object number of the annotation, or {@code Integer.MIN_VALUE} when not attached. */
    public int getObjectNumber() {
        final NativeAnnotation nativeAnnotation = internal.getNativeAnnotation();
        final Long annotationId = nativeAnnotation != null ? nativeAnnotation.getAnnotationId() : null;
        return annotationId != null ? annotationId.intValue() : Integer.MIN_VALUE;
    }

    /** Returns a copy of the bounding box in PDF coordinates. */
    @NonNull
    public RectF getBoundingBox() {
        return new RectF(properties.get(9, RectF.class, new RectF()));
    }

    /** Sets the bounding box into {@code outRect} and returns it. */
    @NonNull
    public RectF getBoundingBox(@NonNull RectF outRect) {
        outRect.set(properties.get(9, RectF.class, new RectF()));
        return outRect;
    }

    public void setBoundingBox(@NonNull RectF boundingBox) {
        Preconditions.requireArgumentNotNull(boundingBox, "boundingBox");
        properties.put(9, new RectF(boundingBox));
    }

    /** Moves the annotation to the new bounding box; subclasses move their points along. */
    public void updateTransformationProperties(@NonNull RectF newBoundingBox, @NonNull RectF oldBoundingBox) {
    }

    @Nullable
    public String getName() {
        return properties.getString(2);
    }

    public void setName(@Nullable String name) {
        properties.put(2, name);
    }

    @Nullable
    public String getContents() {
        return properties.getString(3);
    }

    public void setContents(@Nullable String contents) {
        properties.put(3, contents);
    }

    @Nullable
    public String getSubject() {
        return properties.getString(4);
    }

    public void setSubject(@Nullable String subject) {
        properties.put(4, subject);
    }

    @Nullable
    public String getRichText() {
        return properties.getString(5);
    }

    public void setRichText(@Nullable String richText) {
        properties.put(5, richText);
    }

    @Nullable
    public String getCreator() {
        return properties.getString(6);
    }

    public void setCreator(@Nullable String creator) {
        properties.put(6, creator);
    }

    @Nullable
    public Date getCreatedDate() {
        return properties.getDate(7);
    }

    public void setCreatedDate(@Nullable Date createdDate) {
        properties.put(7, createdDate);
    }

    @Nullable
    public Date getModifiedDate() {
        return properties.getDate(8);
    }

    public void setModifiedDate(@Nullable Date modifiedDate) {
        properties.put(8, modifiedDate);
    }

    @ColorInt
    public int getColor() {
        return properties.getInteger(10, 0);
    }

    public void setColor(@ColorInt int color) {
        properties.put(10, color);
    }

    @ColorInt
    public int getFillColor() {
        return properties.getInteger(11, 0);
    }

    public void setFillColor(@ColorInt int color) {
        properties.put(11, color);
    }

    @FloatRange(from = 0, to = 1)
    public float getAlpha() {
        return properties.getFloat(12, 1f);
    }

    public void setAlpha(@FloatRange(from = 0, to = 1) float alpha) {
        properties.put(12, alpha);
    }

    @ColorInt
    public int getBorderColor() {
        return properties.getInteger(13, 0);
    }

    public void setBorderColor(@ColorInt int color) {
        properties.put(13, color);
    }

    @NonNull
    public BorderStyle getBorderStyle() {
        return properties.get(14, BorderStyle.class, BorderStyle.NONE);
    }

    public void setBorderStyle(@NonNull BorderStyle borderStyle) {
        Preconditions.requireArgumentNotNull(borderStyle, "borderStyle");
        properties.put(14, borderStyle);
    }

    /** The dash pattern of dashed borders, or null when there is none. */
    @Nullable
    @SuppressWarnings("unchecked")
    public List<Integer> getBorderDashArray() {
        final List<Integer> dashArray = properties.get(15, List.class);
        return dashArray == null ? null : new ArrayList<>(dashArray);
    }

    public void setBorderDashArray(@Nullable List<Integer> dashArray) {
        properties.put(15, dashArray == null || dashArray.isEmpty() ? null : new ArrayList<>(dashArray));
    }

    @NonNull
    public BorderEffect getBorderEffect() {
        return properties.get(24, BorderEffect.class, BorderEffect.NO_EFFECT);
    }

    public void setBorderEffect(@NonNull BorderEffect borderEffect) {
        Preconditions.requireArgumentNotNull(borderEffect, "borderEffect");
        properties.put(24, borderEffect);
    }

    public float getBorderEffectIntensity() {
        return properties.getFloat(25, 0f);
    }

    public void setBorderEffectIntensity(float intensity) {
        properties.put(25, intensity);
    }

    public float getBorderWidth() {
        return properties.getFloat(101, 1f);
    }

    public void setBorderWidth(float borderWidth) {
        properties.put(101, borderWidth);
    }

    @NonNull
    public BlendMode getBlendMode() {
        return properties.get(23, BlendMode.class, BlendMode.NORMAL);
    }

    public void setBlendMode(@NonNull BlendMode blendMode) {
        Preconditions.requireArgumentNotNull(blendMode, "blendMode");
        properties.put(23, blendMode);
    }

    /** Returns a copy of the annotation's flags. */
    @NonNull
    @SuppressWarnings("unchecked")
    public EnumSet<AnnotationFlags> getFlags() {
        final EnumSet<AnnotationFlags> flags = properties.get(16, EnumSet.class);
        return flags == null ? EnumSet.noneOf(AnnotationFlags.class) : EnumSet.copyOf(flags);
    }

    public void setFlags(@NonNull EnumSet<AnnotationFlags> flags) {
        Preconditions.requireArgumentNotNull(flags, "flags");
        properties.put(16, EnumSet.copyOf(flags));
    }

    public boolean hasFlag(@NonNull AnnotationFlags flag) {
        return getFlags().contains(flag);
    }

    public boolean isLocked() {
        return hasFlag(AnnotationFlags.LOCKED);
    }

    public boolean hasLockedContents() {
        return hasFlag(AnnotationFlags.LOCKEDCONTENTS);
    }

    /** Whether the annotation can be resized by dragging its handles. */
    public boolean isResizable() {
        return true;
    }

    /** The smallest size, in PDF points, the annotation can be resized to. */
    @NonNull
    public Size getMinimumSize() {
        return new Size(32f, 32f);
    }

    /** Whether the annotation can be rotated with the selection's rotation handle: free texts and stamps. */
    public boolean isUiRotationSupported() {
        return getType() == AnnotationType.FREETEXT || getType() == AnnotationType.STAMP;
    }

    /**
     * Sets the unrotated size of the content; with {@code adjustBounds} the bounding box is fitted
     * around the content at the current rotation.
     */
    public void setContentSize(@Nullable RectF contentSize, boolean adjustBounds) {
        internal.setContentSize(contentSize);
        if (adjustBounds) {
            internal.adjustBoundsForRotation(1f);
        }
    }

    @Nullable
    public String getGroup() {
        return properties.getString(27);
    }

    public void setGroup(@Nullable String group) {
        properties.put(27, group);
    }

    /** A new random group name for annotations that are moved and selected together. */
    @NonNull
    public static String makeNewGroupId() {
        return UUID.randomUUID().toString();
    }

    @Nullable
    public JSONObject getCustomData() {
        return properties.get(9001, JSONObject.class);
    }

    public void setCustomData(@Nullable JSONObject customData) {
        properties.put(9001, customData);
    }

    /** Whether this annotation is a reply to another annotation. */
    public boolean isReply() {
        return properties.getString(21) != null || properties.getInteger(17) != null;
    }

    /** The annotation this one replies to, if it is on the same page and attached. */
    @Nullable
    public Annotation getInReplyTo() {
        final String inReplyToUuid = properties.getString(21);
        final InternalPdfDocument document = internal.getInternalDocument();
        if (inReplyToUuid == null || document == null) {
            return null;
        }
        return document.getAnnotationProvider().getAnnotation(getPageIndex(), inReplyToUuid);
    }

    public void setInReplyTo(@Nullable Annotation parent) {
        if (parent == null) {
            properties.put(21, (String) null);
            properties.put(17, (Integer) null);
            return;
        }
        properties.put(21, parent.getInternal().getUuid());
        properties.put(17, parent.isAttached() ? Integer.valueOf(parent.getObjectNumber()) : null);
    }

    public boolean isSignature() {
        return properties.getBoolean(2000, false);
    }

    public void setIsSignature(boolean isSignature) {
        properties.put(2000, isSignature);
    }

    @Nullable
    public AppearanceStreamGenerator getAppearanceStreamGenerator() {
        return appearanceStreamGenerator;
    }

    public void setAppearanceStreamGenerator(@Nullable AppearanceStreamGenerator appearanceStreamGenerator) {
        this.appearanceStreamGenerator = appearanceStreamGenerator;
    }

    /** Whether the annotation carries a measurement scale and precision. */
    public boolean isMeasurement() {
        return properties.get(11002, Scale.class) != null && properties.get(11001, MeasurementPrecision.class) != null;
    }

    /** The measured value and its label, for measurement annotations; null otherwise. */
    @Nullable
    public MeasurementLabelValue getMeasurementInfo() {
        final Scale scale = internal.getMeasurementScale();
        final MeasurementPrecision precision = internal.getMeasurementPrecision();
        final MeasurementMode mode = MeasurementHelpersKt.getMeasurementModeFromAnnotationType(getType());
        if (scale == null || precision == null || mode == null) {
            return null;
        }
        final InternalPdfDocument document = internal.getInternalDocument();
        return getMeasurementLabelValue(new MeasurementProperties(scale, precision, mode,
                document != null ? document.getSecondaryMeasurementUnit() : null));
    }

    /** Computes the measured value of this annotation; annotations that measure override this. */
    @Nullable
    protected MeasurementLabelValue getMeasurementLabelValue(@NonNull MeasurementProperties properties) {
        return null;
    }

    /** Makes this a measurement annotation with the given scale and precision. */
    void setMeasurementProperties(@NonNull Scale scale, @NonNull MeasurementPrecision precision) {
        internal.setMeasurementScale(scale);
        internal.setMeasurementPrecision(precision);
    }

    // endregion

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + properties + "}";
    }

    /**
     * The side of an annotation that only the SDK uses: its native counterpart, the document it
     * is attached to, and properties that are not part of the public API.
     */
    public final class InternalAnnotation {

        @Nullable private InternalPdfDocument internalDocument;
        @Nullable private NativeAnnotationHolder nativeAnnotationHolder;
        @Nullable private AnnotationResource annotationResource;
        private boolean instantCommentRoot;
        @NonNull private final Set<com.pspdfkit.annotations.AnnotationProvider.OnAnnotationUpdatedListener> updatedListeners =
                new CopyOnWriteArraySet<>();

        InternalAnnotation() {
        }

        @NonNull
        public AnnotationPropertyMap getProperties() {
            return properties;
        }

        /** Replaces all properties with the given ones, marking all of them as changed. */
        public void setProperties(@NonNull AnnotationPropertyMap newProperties) {
            properties.setPropertiesDirty(newProperties);
        }

        @NonNull
        public String getUuid() {
            String uuid = properties.getString(20);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                properties.put(20, uuid);
            }
            return uuid;
        }

        @Nullable
        public InternalPdfDocument getInternalDocument() {
            return internalDocument;
        }

        @Nullable
        public NativeAnnotation getNativeAnnotation() {
            return nativeAnnotationHolder != null ? nativeAnnotationHolder.getNativeAnnotation() : null;
        }

        /** The resource manager of the annotation's document; the annotation must be attached. */
        @NonNull
        public NativeResourceManager getNativeResourceManager() {
            final InternalPdfDocument document = internalDocument;
            if (document == null) {
                throw new IllegalStateException("Annotation is not attached to a document.");
            }
            return document.getAnnotationProvider().getNativeResourceManager();
        }

        /**
         * Attaches the annotation to a document: the holder gives access to its native
         * annotation, whose properties are then read into this annotation.
         */
        public void attachToDocument(@NonNull InternalPdfDocument document, @NonNull NativeAnnotationHolder holder) {
            this.internalDocument = document;
            this.nativeAnnotationHolder = holder;
            PlatformAnnotationHolder.setPlatformAnnotation(Annotation.this, holder.getNativeAnnotation());
        }

        /** Detaches the annotation from its document and releases its native annotation. */
        public void detachFromDocument() {
            if (annotationResource != null) {
                annotationResource.detachFromNativeAnnotation();
            }
            if (nativeAnnotationHolder != null) {
                nativeAnnotationHolder.release();
            }
            nativeAnnotationHolder = null;
            internalDocument = null;
        }

        /** Writes changed properties to the native annotation, if attached. */
        public boolean synchronizeToNativeObjectIfAttached() {
            return synchronizeToNativeObjectIfAttached(false);
        }

        /**
         * Writes changed properties (and a changed annotation resource) to the native annotation,
         * if attached. With {@code notifyListeners}, annotation-updated listeners hear of a change.
         */
        public boolean synchronizeToNativeObjectIfAttached(boolean notifyListeners) {
            final NativeAnnotation nativeAnnotation = getNativeAnnotation();
            final InternalPdfDocument document = internalDocument;
            if (nativeAnnotation == null || document == null) {
                return false;
            }
            final AnnotationProviderImpl provider = document.getAnnotationProvider();
            // Lets the provider prepare the annotation (for example swap its resource) first.
            provider.onBeforeSynchronizeToNativeObject(Annotation.this);
            boolean changed = annotationResource != null && annotationResource.onBeforeAnnotationSynchronizesToNativeObject();
            changed |= properties.synchronizeToNativeObject(provider, nativeAnnotation);
            if (annotationResource != null) {
                changed |= annotationResource.onAfterAnnotationSynchronizedToNativeObject();
            }
            if (changed && notifyListeners) {
                provider.notifyAnnotationUpdated(Annotation.this);
            }
            return changed;
        }

        /** Reads the native annotation's properties into this annotation, if attached. */
        public void synchronizeFromNativeObjectIfAttached() {
            final NativeAnnotation nativeAnnotation = getNativeAnnotation();
            final InternalPdfDocument document = internalDocument;
            if (nativeAnnotation == null || document == null) {
                return;
            }
            properties.synchronizeFromNative(document.getAnnotationProvider().getNativeAnnotationManager(), nativeAnnotation);
        }

        /** Prepares a copy to be added as a new annotation: it gets its own UUID and no reply link. */
        public void prepareForCopy() {
            properties.put(20, UUID.randomUUID().toString());
            properties.put(17, (Integer) null);
            properties.put(21, (String) null);
        }

        @NonNull
        public AnnotationToolVariant getVariant() {
            return AnnotationToolVariant.fromName(properties.getString(26));
        }

        public void setVariant(@Nullable AnnotationToolVariant variant) {
            properties.put(26, variant == null ? null : variant.getName());
        }

        public int getRotation() {
            return properties.getInteger(18, 0);
        }

        public void setRotation(int rotation) {
            properties.put(18, ((rotation % 360) + 360) % 360);
        }

        /** The rotation of the annotation's page, or 0 while not attached. */
        public int getPageRotation() {
            final InternalPdfDocument document = internalDocument;
            return document != null ? document.getPageRotation(getPageIndex()) : 0;
        }

        /** The unrotated size of the content, stored in {@code reuse}; null if unknown. */
        @Nullable
        public RectF getContentSize(@Nullable RectF reuse) {
            final RectF contentSize = properties.get(22, RectF.class);
            if (contentSize == null) {
                return null;
            }
            final RectF result = reuse != null ? reuse : new RectF();
            result.set(contentSize);
            return result;
        }

        public void setContentSize(@Nullable RectF contentSize) {
            properties.put(22, contentSize == null ? null : new RectF(contentSize));
        }

        /** Whether the content's width and height are swapped on screen (rotated by 90 or 270). */
        public boolean needsFlippedContentSize() {
            return ((getRotation() + getPageRotation()) / 90) % 2 == 1;
        }

        /**
         * Grows or shrinks the bounding box around its centre to fit the rotated content, where
         * {@code scale} is applied to the content size first.
         */
        public void adjustBoundsForRotation(float scale) {
            final RectF contentSize = getContentSize(null);
            if (contentSize == null) {
                return;
            }
            contentSize.sort();
            final double radians = Math.toRadians(getRotation());
            final float width = contentSize.width() * scale;
            final float height = contentSize.height() * scale;
            final float rotatedWidth = (float) (Math.abs(width * Math.cos(radians)) + Math.abs(height * Math.sin(radians)));
            final float rotatedHeight = (float) (Math.abs(width * Math.sin(radians)) + Math.abs(height * Math.cos(radians)));
            final RectF boundingBox = getBoundingBox();
            final float centerX = boundingBox.centerX();
            final float centerY = boundingBox.centerY();
            setContentSize(new RectF(0, height, width, 0));
            setBoundingBox(new RectF(centerX - rotatedWidth / 2, centerY + rotatedHeight / 2,
                    centerX + rotatedWidth / 2, centerY - rotatedHeight / 2));
        }

        @Nullable
        @SuppressWarnings("unchecked")
        public List<Quadrilateral> getQuadrilaterals() {
            final List<Quadrilateral> quadrilaterals = properties.get(5001, List.class);
            return quadrilaterals == null ? null : Collections.unmodifiableList(quadrilaterals);
        }

        public void setQuadrilaterals(@NonNull List<Quadrilateral> quadrilaterals) {
            properties.put(5001, new ArrayList<>(quadrilaterals));
        }

        /** Sets the points (key 103) without writing them to the native annotation. */
        public void setPointsWithoutCoreSync(@NonNull List<PointF> points) {
            properties.put(103, new ArrayList<>(points));
        }

        @Nullable
        public Scale getMeasurementScale() {
            return properties.get(11002, Scale.class);
        }

        public void setMeasurementScale(@Nullable Scale scale) {
            properties.put(11002, scale);
        }

        @Nullable
        public MeasurementPrecision getMeasurementPrecision() {
            return properties.get(11001, MeasurementPrecision.class);
        }

        public void setMeasurementPrecision(@Nullable MeasurementPrecision precision) {
            properties.put(11001, precision);
        }

        @Nullable
        public Action getAdditionalAction(@NonNull AnnotationTriggerEvent triggerEvent) {
            final AdditionalActions actions = properties.get(3001, AdditionalActions.class);
            return actions == null ? null : actions.getAction(triggerEvent);
        }

        @Nullable
        public AnnotationResource getAnnotationResource() {
            return annotationResource;
        }

        public void setAnnotationResource(@Nullable AnnotationResource annotationResource) {
            this.annotationResource = annotationResource;
        }

        /** Marks this annotation as the root of an Instant comment thread. */
        public void markAsInstantCommentRoot() {
            instantCommentRoot = true;
        }

        public boolean hasInstantComments() {
            return instantCommentRoot;
        }

        public void addOnAnnotationUpdatedListener(@NonNull com.pspdfkit.annotations.AnnotationProvider.OnAnnotationUpdatedListener listener) {
            updatedListeners.add(listener);
        }

        public void removeOnAnnotationUpdatedListener(@NonNull com.pspdfkit.annotations.AnnotationProvider.OnAnnotationUpdatedListener listener) {
            updatedListeners.remove(listener);
        }

        /** Tells this annotation's own listeners that it was updated. */
        public void notifyAnnotationUpdated() {
            for (com.pspdfkit.annotations.AnnotationProvider.OnAnnotationUpdatedListener listener : updatedListeners) {
                listener.onAnnotationUpdated(Annotation.this);
            }
        }

        /** A copy of the annotation, not attached to any document. */
        @NonNull
        public Annotation getCopy() {
            return Annotation.this.getCopy();
        }
    }
}
