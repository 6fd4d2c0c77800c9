// Stand-in of the SDK's API for the lint sample: an API marked experimental.
package com.pspdfkit.ui;

import com.pspdfkit.Experimental;

@Experimental
public class PreviewFeatures {
    public static void enable() {}
}
