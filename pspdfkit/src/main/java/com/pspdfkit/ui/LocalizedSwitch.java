package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

/**
 * A switch whose label, when given as a string resource in the layout, is read through the SDK's
 * localization listener, so the host app can replace it.
 */
public class LocalizedSwitch extends SwitchCompat {

    public LocalizedSwitch(@NonNull Context context) {
        this(context, null);
    }

    public LocalizedSwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.switchStyle);
    }

    public LocalizedSwitch(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LocalizedTextView.localizeText(this, attrs);
    }
}
