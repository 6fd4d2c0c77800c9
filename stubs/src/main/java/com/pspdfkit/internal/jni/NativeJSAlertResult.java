// Stand-in for the native PDF core: the button a script's alert was closed with.
package com.pspdfkit.internal.jni;

public enum NativeJSAlertResult {
    OK,
    CANCEL,
    NO,
    YES
}
