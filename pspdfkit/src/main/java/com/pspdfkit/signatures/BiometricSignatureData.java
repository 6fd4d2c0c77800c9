/*
 * An immutable value of optional biometric measurements, created only through its Builder. The
 * builder copies each list it is given and passes its current fields to the generated subclass on
 * build(). The public list getters wrap the stored lists in read-only views, so neither the
 * caller's original lists nor the returned lists can change a built object.
 */
package com.pspdfkit.signatures;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Measurements taken while a signature was drawn (pressure, timing, touch size, input device),
 * stored with digital signatures.
 */
@AutoValue
public abstract class BiometricSignatureData implements Parcelable {

    /** The device the signature was drawn with. */
    public enum InputMethod {
        FINGER,
        STYLUS,
        MOUSE,
        APPLE_PENCIL
    }

    /**
     * Package-private so callers outside the package reach the list only through the read-only
     * getter.
     */
    @Nullable
    abstract List<Float> mutablePressurePoints();

    @Nullable
    abstract List<Long> mutableTimePoints();

    @Nullable
    public abstract Float getTouchRadius();

    @Nullable
    public abstract InputMethod getInputMethod();

    /** Pressure of each drawn point, or null. */
    @Nullable
    public List<Float> getPressurePoints() {
        final List<Float> points = mutablePressurePoints();
        // The view is read-only, and the builder already copied the caller's list, so later edits
        // on either side don't show through.
        return points == null ? null : Collections.unmodifiableList(points);
    }

    /** Time of each drawn point in milliseconds, or null. */
    @Nullable
    public List<Long> getTimePoints() {
        final List<Long> points = mutableTimePoints();
        return points == null ? null : Collections.unmodifiableList(points);
    }

    /**
     * {@link BiometricSignatureData} builder. Every value is optional.
     */
    public static final class Builder {
        /**
         * All fields start null, so build() without any setter gives data with every value null.
         */
        @Nullable private List<Float> pressurePoints;
        @Nullable private List<Long> timePoints;
        @Nullable private Float touchRadius;
        @Nullable private InputMethod inputMethod;

        @NonNull
        public Builder setPressurePoints(@Nullable List<Float> pressurePoints) {
            // Copying here keeps later changes to the caller's list out of this builder and the
            // objects it builds; null clears an earlier value.
            this.pressurePoints = pressurePoints == null ? null : new ArrayList<>(pressurePoints);
            return this;
        }

        @NonNull
        public Builder setTimePoints(@Nullable List<Long> timePoints) {
            this.timePoints = timePoints == null ? null : new ArrayList<>(timePoints);
            return this;
        }

        @NonNull
        public Builder setTouchRadius(@Nullable Float touchRadius) {
            this.touchRadius = touchRadius;
            return this;
        }

        @NonNull
        public Builder setInputMethod(@Nullable InputMethod inputMethod) {
            this.inputMethod = inputMethod;
            return this;
        }

        @NonNull
        public BiometricSignatureData build() {
            // The builder stays usable after this call; objects built one after another share the
            // same list instances until a setter replaces them.
            return new AutoValue_BiometricSignatureData(pressurePoints, timePoints, touchRadius, inputMethod);
        }
    }
}
