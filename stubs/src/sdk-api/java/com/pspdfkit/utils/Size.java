// Compile-only copy of an SDK type named by the native core stand-in; the jar leaves it out and the SDK module supplies it.
package com.pspdfkit.utils;

public final class Size {
    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
