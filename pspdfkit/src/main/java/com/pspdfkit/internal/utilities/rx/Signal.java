/*
 * Carries no data; signal() returns a new, empty instance on each call.
 */
package com.pspdfkit.internal.utilities.rx;

public class Signal {
    public static Signal signal() {
        return new Signal();
    }
}
