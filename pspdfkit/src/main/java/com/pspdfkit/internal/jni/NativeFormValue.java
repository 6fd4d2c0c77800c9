/*
 * Pairs a list of string values with an isName flag. The constructor stores the list reference as
 * passed, so changes a caller makes to that list show up through getValues.
 */
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class NativeFormValue
{
    final boolean mIsName;

    final ArrayList<String> mValues;

    public NativeFormValue(boolean isName, @NonNull ArrayList<String> values)
    {
        this.mIsName = isName;
        this.mValues = values;
    }

    public boolean getIsName()
    {
        return mIsName;
    }

    public @NonNull ArrayList<String> getValues()
    {
        return mValues;
    }

    @Override
    public String toString()
    {
        return "NativeFormValue{" +
                "mIsName=" + mIsName +
                "," + "mValues=" + mValues +
                "}";
    }
}
