// Stand-in for the native PDF core: where a document source comes from: a file path or a data provider.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeDataDescriptor {
    final String mFilePath;
    final NativeDataProvider mDataProvider;
    final String mPassword;
    final String mContentSignature;
    final String mCheckpointPath;

    public NativeDataDescriptor(@Nullable String filePath, @Nullable NativeDataProvider dataProvider, @Nullable String password, @Nullable String contentSignature, @Nullable String checkpointPath) {
        this.mFilePath = filePath;
        this.mDataProvider = dataProvider;
        this.mPassword = password;
        this.mContentSignature = contentSignature;
        this.mCheckpointPath = checkpointPath;
    }

    public @Nullable String getFilePath() {
        return mFilePath;
    }

    public @Nullable NativeDataProvider getDataProvider() {
        return mDataProvider;
    }

    public @Nullable String getPassword() {
        return mPassword;
    }

    public @Nullable String getContentSignature() {
        return mContentSignature;
    }

    public @Nullable String getCheckpointPath() {
        return mCheckpointPath;
    }
}
