// Stand-in for the native PDF core: an XMP metadata value: one value or a list of records.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

public final class NativeXMPMetadataRecord {
    final String mSingleValue;
    final ArrayList<HashMap<String, String>> mMultipleValues;
    final boolean mIsOrdered;

    public NativeXMPMetadataRecord(@Nullable String singleValue, @Nullable ArrayList<HashMap<String, String>> multipleValues, boolean isOrdered) {
        this.mSingleValue = singleValue;
        this.mMultipleValues = multipleValues;
        this.mIsOrdered = isOrdered;
    }

    public @Nullable String getSingleValue() {
        return mSingleValue;
    }

    public @Nullable ArrayList<HashMap<String, String>> getMultipleValues() {
        return mMultipleValues;
    }

    public boolean getIsOrdered() {
        return mIsOrdered;
    }
}
