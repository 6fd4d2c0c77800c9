/*
 * Immutable value pairing an optional name with a preset. fromPreset names each non-default preset
 * "pspdf_" plus its lowercase name. fromName turns such a name back into its preset, while any
 * other name keeps the DEFAULT preset. equals and hashCode compare both fields, and the parcel
 * holds the name followed by the preset's ordinal.
 */
package com.pspdfkit.ui.special_mode.controller;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A named variant of an annotation tool; tools with different variants keep separate defaults.
 */
public final class AnnotationToolVariant implements Parcelable {

    /** Variants with a meaning of their own. */
    public enum Preset {
        DEFAULT, HIGHLIGHTER, CLOUDY, DASHED
    }

    /**
     * Null only for the default variant, which defaultVariant and fromName(null) both give.
     */
    @Nullable private final String name;
    @NonNull private final Preset preset;

    private AnnotationToolVariant(@Nullable String name, @NonNull Preset preset) {
        this.name = name;
        this.preset = preset;
    }

    @NonNull
    public static AnnotationToolVariant defaultVariant() {
        return new AnnotationToolVariant(null, Preset.DEFAULT);
    }

    @NonNull
    public static AnnotationToolVariant fromPreset(@NonNull Preset preset) {
        // fromPreset(DASHED) gives the name "pspdf_dashed"; DEFAULT gets no name, so it equals
        // defaultVariant().
        return new AnnotationToolVariant(preset == Preset.DEFAULT ? null : "pspdf_" + preset.name().toLowerCase(), preset);
    }

    /** A preset's own name gives that preset back. */
    @NonNull
    public static AnnotationToolVariant fromName(@Nullable String name) {
        for (Preset preset : Preset.values()) {
            AnnotationToolVariant variant = fromPreset(preset);
            // Example: "pspdf_cloudy" returns the CLOUDY variant, null returns the default one,
            // and "mine" matches nothing and falls through to the line below.
            if (name == null ? variant.name == null : name.equals(variant.name)) return variant;
        }
        // A custom name keeps DEFAULT yet is not equal to defaultVariant(), because equals
        // compares names too.
        return new AnnotationToolVariant(name, Preset.DEFAULT);
    }

    @Nullable
    public String getName() {
        return name;
    }

    @NonNull
    public Preset getPreset() {
        return preset;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AnnotationToolVariant)) return false;
        AnnotationToolVariant other = (AnnotationToolVariant) o;
        return preset == other.preset && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        // Uses both fields, matching equals.
        return 31 * preset.hashCode() + (name == null ? 0 : name.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(name);
        // The ordinal ties parcels to the order of the Preset constants; reordering them changes
        // what a written value reads back as.
        dest.writeInt(preset.ordinal());
    }

    public static final Creator<AnnotationToolVariant> CREATOR = new Creator<AnnotationToolVariant>() {
        @Override
        public AnnotationToolVariant createFromParcel(Parcel in) {
            // Reads the fields in the order writeToParcel wrote them.
            return new AnnotationToolVariant(in.readString(), Preset.values()[in.readInt()]);
        }

        @Override
        public AnnotationToolVariant[] newArray(int size) {
            return new AnnotationToolVariant[size];
        }
    };
}
