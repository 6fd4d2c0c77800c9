/*
 * Exposes one static startTracking method whose body does nothing.
 */
package com.pspdfkit.internal;

public class RxJavaAssemblyTracking {
    public static void startTracking() {
    }
}
