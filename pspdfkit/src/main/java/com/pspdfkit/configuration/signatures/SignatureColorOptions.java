package com.pspdfkit.configuration.signatures;

import android.content.Context;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The three ink colors offered when creating a signature.
 */
public interface SignatureColorOptions extends Parcelable {

    @ColorInt int option1(@Nullable Context context);

    @ColorInt int option2(@Nullable Context context);

    @ColorInt int option3(@Nullable Context context);

    /** Options with the three given colors. */
    @NonNull
    static SignatureColorOptions fromColorInt(@ColorInt int option1, @ColorInt int option2, @ColorInt int option3) {
        return new ColorIntOptions(option1, option2, option3);
    }
}
