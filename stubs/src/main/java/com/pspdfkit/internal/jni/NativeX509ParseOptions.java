// Stand-in for the native PDF core: certificate parsing options.
package com.pspdfkit.internal.jni;

public enum NativeX509ParseOptions {
    ALLOWCACERTIFICATES
}
