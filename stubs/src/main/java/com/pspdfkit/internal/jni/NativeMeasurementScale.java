// Stand-in for the native PDF core: a measurement scale: valueFrom unitFrom on the page is valueTo unitTo.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeMeasurementScale {
    final double mValueFrom;
    final NativeUnitFrom mUnitFrom;
    final double mValueTo;
    final NativeUnitTo mUnitTo;

    public NativeMeasurementScale(double valueFrom, @NonNull NativeUnitFrom unitFrom, double valueTo, @NonNull NativeUnitTo unitTo) {
        this.mValueFrom = valueFrom;
        this.mUnitFrom = unitFrom;
        this.mValueTo = valueTo;
        this.mUnitTo = unitTo;
    }

    public double getValueFrom() {
        return mValueFrom;
    }

    public @NonNull NativeUnitFrom getUnitFrom() {
        return mUnitFrom;
    }

    public double getValueTo() {
        return mValueTo;
    }

    public @NonNull NativeUnitTo getUnitTo() {
        return mUnitTo;
    }
}
