// Stand-in for the native PDF core: an appearance given as an image or as PDF data.
package com.pspdfkit.internal.jni;

import androidx.annotation.Nullable;

public final class NativeAnnotationAppearanceStream {
    final NativeImage mImage;
    final NativeDataDescriptor mDataDescriptor;

    public NativeAnnotationAppearanceStream(@Nullable NativeImage image, @Nullable NativeDataDescriptor dataDescriptor) {
        this.mImage = image;
        this.mDataDescriptor = dataDescriptor;
    }

    public @Nullable NativeImage getImage() {
        return mImage;
    }

    public @Nullable NativeDataDescriptor getDataDescriptor() {
        return mDataDescriptor;
    }
}
