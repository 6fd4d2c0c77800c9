package com.pspdfkit.internal.utilities.recycler;

/**
 * Indicates that an item can be recycled by the {@link Recycler} once it has been used.
 */
public interface Recyclable {

    /**
     * Called by the {@link Recycler} when the item is being recycled.
     * Clear here any information that should be forgotten when the item goes back in the pool.
     */
    void recycle();
}
