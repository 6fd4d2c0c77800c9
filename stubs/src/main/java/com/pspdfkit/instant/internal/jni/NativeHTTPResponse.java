// Stand-in for the native PDF core: an HTTP response handed to the sync client.
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

public final class NativeHTTPResponse {
    final int mStatusCode;
    final HashMap<String, String> mHeaders;
    final byte[] mBody;

    public NativeHTTPResponse(int statusCode, @NonNull HashMap<String, String> headers, @Nullable byte[] body) {
        this.mStatusCode = statusCode;
        this.mHeaders = headers;
        this.mBody = body;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public @NonNull HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    public @Nullable byte[] getBody() {
        return mBody;
    }
}
