package com.pspdfkit.annotations.measurements;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.Objects;

/**
 * Measurement scale: a length of {@link #valueFrom} {@link #unitFrom} on the page stands for
 * {@link #valueTo} {@link #unitTo} in the real world.
 */
public final class Scale {

    /** Units of lengths on the page; the order matches the stored and native values. */
    public enum UnitFrom {
        IN, MM, CM, PT;

        @NonNull
        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

    /** Units of real-world lengths; the order matches the stored and native values. */
    public enum UnitTo {
        IN, MM, CM, PT, FT, M, YD, KM, MI;

        @NonNull
        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

    public final float valueFrom;
    @NonNull public final UnitFrom unitFrom;
    public final float valueTo;
    @NonNull public final UnitTo unitTo;

    public Scale(float valueFrom, @NonNull UnitFrom unitFrom, float valueTo, @NonNull UnitTo unitTo) {
        this.valueFrom = valueFrom;
        this.unitFrom = unitFrom;
        this.valueTo = valueTo;
        this.unitTo = unitTo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Scale)) return false;
        Scale scale = (Scale) o;
        return Float.compare(scale.valueFrom, valueFrom) == 0 && Float.compare(scale.valueTo, valueTo) == 0
                && unitFrom == scale.unitFrom && unitTo == scale.unitTo;
    }

    @Override
    public int hashCode() {
        return Objects.hash(valueFrom, unitFrom, valueTo, unitTo);
    }

    @NonNull
    @Override
    public String toString() {
        return "Scale{" + valueFrom + " " + unitFrom + " = " + valueTo + " " + unitTo + "}";
    }
}
