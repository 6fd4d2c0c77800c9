package com.pspdfkit.internal.annotations.shapes;

/** This interface is implemented by a shape if it supports erasing. */
public interface ErasableShape {
    /**
     * Attempts to remove a portion of the shape that has been hit by the eraser.
     *
     * @param x X point representing the center of the eraser.
     * @param y Y point representing the center of the eraser.
     * @param radius The size of the eraser in PDF coordinates.
     * @return {@code true} if a portion of the shape was removed, {@code false} otherwise.
     */
    boolean eraseAt(float x, float y, float radius);
}
