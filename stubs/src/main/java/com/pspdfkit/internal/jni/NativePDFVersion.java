// Stand-in for the native PDF core: a PDF version.
package com.pspdfkit.internal.jni;

public final class NativePDFVersion {
    final byte mMajorVersion;
    final byte mMinorVersion;

    public NativePDFVersion(byte majorVersion, byte minorVersion) {
        this.mMajorVersion = majorVersion;
        this.mMinorVersion = minorVersion;
    }

    public byte getMajorVersion() {
        return mMajorVersion;
    }

    public byte getMinorVersion() {
        return mMinorVersion;
    }
}
