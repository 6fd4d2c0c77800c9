/*
 * Subclasses the viewer activity; start calls one experimental-marked class and one
 * internal-package class.
 */
package com.example.sample;

import com.pspdfkit.internal.utilities.DeviceUtils;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.PreviewFeatures;

public class ViewerActivity extends PdfActivity {
    void start() {
        PreviewFeatures.enable();
        DeviceUtils.getSupportedABIs();
    }
}
