/*
 * Describes one stamp the picker can offer and turns it into a stamp annotation or a preview
 * bitmap. Items come from a Builder, which starts from a stamp type and the default size.
 * getDefaultStampPickerItems builds one plain item per PredefinedStampType. createStampAnnotation
 * copies the item's values onto a new annotation, and renderAppearanceStreamToBitmapAsync builds
 * such an annotation at page 0 and renders it through the item's appearance generator. Parcelling
 * keeps only the type, texts, color and size, so an item read back from a Parcel has no bitmap and
 * no generator.
 */
package com.pspdfkit.annotations.stamps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.internal.annotations.AnnotationRenderer;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Single;

/**
 * A stamp offered by the stamp picker: its type, texts, color and size on the page, and
 * optionally an image or an appearance generator.
 */
public final class StampPickerItem implements Parcelable {

    /** Default size of a stamp on the page, in PDF points. */
    private static final float DEFAULT_PDF_WIDTH = 200f;
    /**
     * Together with the width, this gives a default stamp of 200 by 60 PDF points.
     */
    private static final float DEFAULT_PDF_HEIGHT = 60f;

    @NonNull private final StampType stampType;
    @Nullable private final String title;
    @Nullable private final String subtitle;
    /**
     * The color is boxed, so null can mean "no color given"; createStampAnnotation then leaves the
     * annotation's own color untouched.
     */
    @Nullable private final Integer textColor;
    private final float defaultPdfWidth;
    private final float defaultPdfHeight;
    @Nullable private final Bitmap bitmap;
    @Nullable private final AppearanceStreamGenerator appearanceStreamGenerator;

    private StampPickerItem(@NonNull StampType stampType, @Nullable String title, @Nullable String subtitle,
                            @Nullable Integer textColor, float defaultPdfWidth, float defaultPdfHeight,
                            @Nullable Bitmap bitmap, @Nullable AppearanceStreamGenerator appearanceStreamGenerator) {
        this.stampType = stampType;
        this.title = title;
        this.subtitle = subtitle;
        this.textColor = textColor;
        this.defaultPdfWidth = defaultPdfWidth;
        this.defaultPdfHeight = defaultPdfHeight;
        this.bitmap = bitmap;
        this.appearanceStreamGenerator = appearanceStreamGenerator;
    }

    /** A builder for a stamp of the given predefined type. */
    @NonNull
    public static Builder fromPredefinedType(@NonNull Context context, @NonNull PredefinedStampType predefinedStampType) {
        // Rejects a null type here, before getStampType would be called on it.
        Preconditions.requireArgumentNotNull(predefinedStampType, "predefinedStampType");
        return new Builder(predefinedStampType.getStampType());
    }

    /** One item for each predefined stamp type, the custom stamp last. */
    @NonNull
    public static List<StampPickerItem> getDefaultStampPickerItems(@NonNull Context context) {
        final List<StampPickerItem> items = new ArrayList<>();
        // Items follow enum declaration order, so CUSTOM comes last. Each item has only the
        // builder defaults: no title, subtitle, color, bitmap or generator, and a size of 200 by
        // 60.
        for (PredefinedStampType type : PredefinedStampType.values()) {
            items.add(fromPredefinedType(context, type).build());
        }
        return items;
    }

    @NonNull
    public StampType getStampType() {
        return stampType;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getSubtitle() {
        return subtitle;
    }

    @Nullable
    public Integer getTextColor() {
        return textColor;
    }

    public float getDefaultPdfWidth() {
        return defaultPdfWidth;
    }

    public float getDefaultPdfHeight() {
        return defaultPdfHeight;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Nullable
    public AppearanceStreamGenerator getAppearanceStreamGenerator() {
        return appearanceStreamGenerator;
    }

    /** Whether this is the user's custom stamp. */
    public boolean isCustomStamp() {
        // Matches through fromStampType, which ignores case, so a type named "custom" also counts
        // as the custom stamp.
        return PredefinedStampType.fromStampType(stampType) == PredefinedStampType.CUSTOM;
    }

    /** A new item with the same values. */
    @NonNull
    public StampPickerItem mutate() {
        // The new instance gets the same field values, so it refers to the same Bitmap and
        // generator objects as this one.
        return new StampPickerItem(stampType, title, subtitle, textColor, defaultPdfWidth, defaultPdfHeight, bitmap, appearanceStreamGenerator);
    }

    /** A stamp annotation for this item, at the origin of the page and of the item's size. */
    @NonNull
    public StampAnnotation createStampAnnotation(@IntRange(from = 0) int pageIndex) {
        // RectF takes left, top, right and bottom, and here top is the larger y value, as in PDF
        // page coordinates. The default size gives left 0, top 60, right 200 and bottom 0.
        final RectF boundingBox = new RectF(0, defaultPdfHeight, defaultPdfWidth, 0);
        // A bitmap takes precedence: when one is set, the annotation is created from the image
        // rather than from the stamp type.
        final StampAnnotation annotation = bitmap != null
                ? new StampAnnotation(pageIndex, boundingBox, bitmap)
                : new StampAnnotation(pageIndex, boundingBox, stampType);
        // The title is applied only when present, while the subtitle below is passed on even when
        // it is null.
        if (title != null) {
            annotation.setTitle(title);
        }
        annotation.setSubtitle(subtitle);
        if (textColor != null) {
            annotation.setColor(textColor);
        }
        // The generator is set even when it is null, so the annotation's generator always matches
        // the item's.
        annotation.setAppearanceStreamGenerator(appearanceStreamGenerator);
        return annotation;
    }

    /** Renders the appearance generator's output for this item, at the item's size. */
    @NonNull
    public Single<Bitmap> renderAppearanceStreamToBitmapAsync(@NonNull Context context) {
        // The failure is delivered through the returned Single instead of being thrown, so callers
        // see it in their error handler.
        if (appearanceStreamGenerator == null) {
            return Single.error(new IllegalStateException("This stamp picker item has no appearance stream generator."));
        }
        // Sizes are truncated to whole pixels and raised to at least 1, because createBitmap
        // rejects zero sizes. For example, a width of 200.7 gives 200 and a width of 0.5 gives 1.
        final Bitmap target = Bitmap.createBitmap(Math.max(1, (int) defaultPdfWidth), Math.max(1, (int) defaultPdfHeight), Bitmap.Config.ARGB_8888);
        // The annotation is built at page index 0 with a default render configuration; only its
        // appearance matters for this preview.
        return AnnotationRenderer.renderAppearanceStream(appearanceStreamGenerator, createStampAnnotation(0), target,
                new AnnotationRenderConfiguration.Builder().build());
    }

    /** Builds stamp picker items. */
    public static final class Builder {
        @NonNull private final StampType stampType;
        @Nullable private String title;
        @Nullable private String subtitle;
        @Nullable private Integer textColor;
        /**
         * These defaults give an item the 200 by 60 size unless withSize changes it.
         */
        private float width = DEFAULT_PDF_WIDTH;
        private float height = DEFAULT_PDF_HEIGHT;
        @Nullable private Bitmap bitmap;
        @Nullable private AppearanceStreamGenerator appearanceStreamGenerator;

        /**
         * The constructor is package-private; in the code shown, builders come from
         * fromPredefinedType.
         */
        Builder(@NonNull StampType stampType) {
            this.stampType = stampType;
        }

        @NonNull
        public Builder withTitle(@Nullable String title) {
            this.title = title;
            return this;
        }

        @NonNull
        public Builder withSubtitle(@Nullable String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        @NonNull
        public Builder withTextColor(@Nullable Integer textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * Width and height are stored as given and later used both as the annotation bounds and as
         * the preview bitmap size.
         */
        @NonNull
        public Builder withSize(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        @NonNull
        public Builder withBitmap(@Nullable Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        @NonNull
        public Builder withAppearanceStreamGenerator(@Nullable AppearanceStreamGenerator appearanceStreamGenerator) {
            this.appearanceStreamGenerator = appearanceStreamGenerator;
            return this;
        }

        @NonNull
        public StampPickerItem build() {
            // Each call creates a new item from the builder's current values, so one builder can
            // produce several items.
            return new StampPickerItem(stampType, title, subtitle, textColor, width, height, bitmap, appearanceStreamGenerator);
        }
    }

    // region Parcelable (image and appearance generator are not kept)

    private StampPickerItem(@NonNull Parcel in) {
        // Fields are read in exactly the order that writeToParcel writes them: type name, title,
        // subtitle, color, width, height. The bitmap and generator are never written, so they come
        // back as null.
        this(StampType.fromName(in.readString()), in.readString(), in.readString(),
                (Integer) in.readValue(Integer.class.getClassLoader()), in.readFloat(), in.readFloat(), null, null);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(stampType.getName());
        dest.writeString(title);
        dest.writeString(subtitle);
        // writeValue is used because textColor may be null, which writeInt could not carry;
        // readValue restores it as null or as an Integer.
        dest.writeValue(textColor);
        dest.writeFloat(defaultPdfWidth);
        dest.writeFloat(defaultPdfHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this creator to rebuild items from a Parcel, through the private Parcel
     * constructor.
     */
    public static final Creator<StampPickerItem> CREATOR = new Creator<StampPickerItem>() {
        @Override
        public StampPickerItem createFromParcel(Parcel in) {
            return new StampPickerItem(in);
        }

        @Override
        public StampPickerItem[] newArray(int size) {
            return new StampPickerItem[size];
        }
    };

    // endregion
}
