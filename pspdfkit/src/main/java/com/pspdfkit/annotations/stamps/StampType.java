package com.pspdfkit.annotations.stamps;

import androidx.annotation.NonNull;

/**
 * The type of a stamp, by the name stored in the PDF (for example "Approved").
 */
public final class StampType {
    @NonNull private final String name;

    private StampType(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public static StampType fromName(@NonNull String name) {
        return new StampType(name);
    }

    @NonNull
    public String getName() {
        return name;
    }

    /** Whether this is one of the predefined stamp types. */
    public boolean isStandard() {
        return PredefinedStampType.fromStampType(this) != null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StampType && name.equals(((StampType) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
