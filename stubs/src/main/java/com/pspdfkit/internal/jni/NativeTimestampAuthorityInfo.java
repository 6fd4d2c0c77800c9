// Stand-in for the native PDF core: a time stamp authority to ask.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NativeTimestampAuthorityInfo {
    final String mUrl;
    final String mUsername;
    final String mPassword;

    public NativeTimestampAuthorityInfo(@NonNull String url, @Nullable String username, @Nullable String password) {
        this.mUrl = url;
        this.mUsername = username;
        this.mPassword = password;
    }

    public @NonNull String getUrl() {
        return mUrl;
    }

    public @Nullable String getUsername() {
        return mUsername;
    }

    public @Nullable String getPassword() {
        return mPassword;
    }
}
