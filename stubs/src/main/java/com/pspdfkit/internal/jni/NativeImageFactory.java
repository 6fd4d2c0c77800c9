// Stand-in for the native PDF core: reads encoded images from a data provider or a content Uri.
package com.pspdfkit.internal.jni;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.pspdfkit.document.providers.DataProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class NativeImageFactory {
    private NativeImageFactory() {
    }

    @NonNull
    public static Pair<NativeImage, NativeImageEncoding> fromDataProvider(@NonNull DataProvider dataProvider)
            throws IOException {
        return fromBytes(dataProvider.read(dataProvider.getSize(), 0));
    }

    @NonNull
    public static Pair<NativeImage, NativeImageEncoding> fromUri(@NonNull Context context, @NonNull Uri uri)
            throws IOException {
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            if (input == null) {
                throw new IOException("Can't read " + uri);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, read);
            }
            return fromBytes(bytes.toByteArray());
        }
    }

    /** The encoding is told by the file signature. */
    @NonNull
    private static Pair<NativeImage, NativeImageEncoding> fromBytes(@NonNull byte[] data) throws IOException {
        NativeImageEncoding encoding;
        if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            encoding = NativeImageEncoding.JPEG;
        } else if (data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            encoding = NativeImageEncoding.PNG;
        } else if (data.length > 12 && data[0] == 'R' && data[1] == 'I' && data[8] == 'W' && data[9] == 'E') {
            encoding = NativeImageEncoding.WEBP;
        } else {
            throw new IOException("The data is no JPEG, PNG or WebP image.");
        }
        return new Pair<>(new NativeImage(data, encoding), encoding);
    }
}
