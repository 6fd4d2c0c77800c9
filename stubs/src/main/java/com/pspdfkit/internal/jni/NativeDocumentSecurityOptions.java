// Stand-in for the native PDF core: password, permissions and version for saving.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.EnumSet;

public final class NativeDocumentSecurityOptions {
    final String mUserPassword;
    final String mOwnerPassword;
    final int mKeyLength;
    final EnumSet<NativeDocumentPermissions> mPermissions;
    final NativePDFVersion mPdfVersion;
    final String mEncryptionAlgorithm;

    public NativeDocumentSecurityOptions(@Nullable String userPassword, @Nullable String ownerPassword, int keyLength, @NonNull EnumSet<NativeDocumentPermissions> permissions, @NonNull NativePDFVersion pdfVersion, @Nullable String encryptionAlgorithm) {
        this.mUserPassword = userPassword;
        this.mOwnerPassword = ownerPassword;
        this.mKeyLength = keyLength;
        this.mPermissions = permissions;
        this.mPdfVersion = pdfVersion;
        this.mEncryptionAlgorithm = encryptionAlgorithm;
    }

    public @Nullable String getUserPassword() {
        return mUserPassword;
    }

    public @Nullable String getOwnerPassword() {
        return mOwnerPassword;
    }

    public int getKeyLength() {
        return mKeyLength;
    }

    public @NonNull EnumSet<NativeDocumentPermissions> getPermissions() {
        return mPermissions;
    }

    public @NonNull NativePDFVersion getPdfVersion() {
        return mPdfVersion;
    }

    public @Nullable String getEncryptionAlgorithm() {
        return mEncryptionAlgorithm;
    }
}
