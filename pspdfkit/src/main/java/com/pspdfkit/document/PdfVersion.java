/*
 * PDF versions 1.0 to 1.7, each holding its minor version number and the longest encryption key it
 * allows; for example, PDF_1_4 gives version 1.4 and 128 bits.
 */
package com.pspdfkit.document;

/**
 * PDF file format versions, with the longest encryption key each allows.
 */
public enum PdfVersion {
    PDF_1_0(0, 40),
    PDF_1_1(1, 40),
    PDF_1_2(2, 40),
    PDF_1_3(3, 40),
    PDF_1_4(4, 128),
    PDF_1_5(5, 128),
    PDF_1_6(6, 128),
    PDF_1_7(7, 256);

    private final int minorVersion;
    private final int maxEncryptionKeyLength;

    PdfVersion(int minorVersion, int maxEncryptionKeyLength) {
        this.minorVersion = minorVersion;
        this.maxEncryptionKeyLength = maxEncryptionKeyLength;
    }

    /**
     * Fixed at 1, since every constant is a 1.x version.
     */
    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    /** In bits. */
    public int getMaxEncryptionKeyLength() {
        return maxEncryptionKeyLength;
    }
}
