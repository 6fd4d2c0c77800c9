package com.pspdfkit.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.pspdfkit.internal.utilities.DeviceUtils;

/**
 * The reader view shows a document's text reflowed for reading, in a web view.
 */
public final class PdfReaderView {

    private PdfReaderView() {
    }

    /**
     * Tells whether the device can show the reader view: it needs a web view.
     *
     * @param context Context used for the check.
     * @return {@code true} if the reader view can be shown on this device.
     */
    @UiThread
    public static boolean doesDeviceSupportReaderView(@NonNull final Context context) {
        return DeviceUtils.isWebViewSupported(context);
    }
}
