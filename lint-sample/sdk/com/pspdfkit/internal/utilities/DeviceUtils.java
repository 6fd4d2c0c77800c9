// Stand-in of the SDK's API for the lint sample: a class of the SDK's internal packages.
package com.pspdfkit.internal.utilities;

public class DeviceUtils {
    public static String[] getSupportedABIs() { return new String[0]; }
}
