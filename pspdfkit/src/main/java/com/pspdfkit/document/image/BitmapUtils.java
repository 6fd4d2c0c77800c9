package com.pspdfkit.document.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.threading.PriorityScheduler;

import io.reactivex.rxjava3.core.Single;

/**
 * Loads images for use in documents.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Decodes the image at {@code imageUri} (honouring its orientation) on an I/O thread. */
    @NonNull
    public static Single<Bitmap> decodeBitmapAsync(@NonNull Context context, @NonNull Uri imageUri) {
        return Single.fromCallable(() -> com.pspdfkit.internal.utilities.bitmap.BitmapUtils.decodeBitmap(context, imageUri))
            .subscribeOn(Modules.getThreading().getIoScheduler(PriorityScheduler.PRIORITY_HIGH));
    }
}
