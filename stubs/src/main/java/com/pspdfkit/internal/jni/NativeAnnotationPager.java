// Stand-in for the native PDF core: a list of annotations read in windows; the SDK implements it.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public abstract class NativeAnnotationPager {
    public abstract int size();

    public abstract @NonNull ArrayList<NativeAnnotation> get(int offset, int length);
}
