/*
 * Turns a server URL into its origin: scheme, host and port, with path and query dropped.
 */
package com.pspdfkit.instant.internal.client;

import androidx.annotation.NonNull;

import okhttp3.HttpUrl;

public class InstantClientHelper {

    @NonNull
    public static String getCanonicalInstantServerUrl(@NonNull String instantServerUrl) {
        HttpUrl httpUrl = HttpUrl.parse(instantServerUrl);
        // parse returns null for malformed or non-HTTP(S) input.
        if (httpUrl == null) {
            throw new IllegalArgumentException("Server url is not a valid HTTP/HTTPS url: " + instantServerUrl);
        }
        return new HttpUrl.Builder().scheme(httpUrl.scheme()).host(httpUrl.host()).port(httpUrl.port()).toString();
    }
}
