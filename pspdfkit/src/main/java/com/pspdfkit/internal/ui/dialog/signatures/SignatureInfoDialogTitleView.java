package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.ui.dialog.utils.DialogTitleView;

/**
 * Dialog title view in which setting the title text color also recolors the close and back
 * buttons, so the header's text and icons always share one color.
 */
class SignatureInfoDialogTitleView extends DialogTitleView {

    public SignatureInfoDialogTitleView(@NonNull Context context) {
        this(context, null);
    }

    public SignatureInfoDialogTitleView(@NonNull Context context, @Nullable DialogTitleViewStyle style) {
        super(context, style);
    }

    @Override
    public void setTitleTextColor(int color) {
        super.setTitleTextColor(color);
        setCloseButtonColor(color);
        setBackButtonColor(color);
    }

}
