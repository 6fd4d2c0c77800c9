package com.pspdfkit.internal.utilities;

import androidx.annotation.IntRange;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A generic set of unique objects with specific order, which means that if an object is already in the list we move it
 * to the end (top).
 */
public class OrderedSet<E> extends ArrayList<E> implements Cloneable, Serializable {

    /**
     * Capacity is only an initial size hint for the backing list.
     */
    public OrderedSet(@IntRange(from = 0) final int capacity) {
        super(capacity);
    }

    public OrderedSet() {
        super();
    }

    /**
     * Re-adding an existing element moves it to the end; uniqueness relies on equals. Other
     * insertion paths such as add(int, E) or addAll do not go through this method.
     */
    @Override
    public boolean add(final E object) {
        // Remove the old instance of this object.
        super.remove(object);
        return super.add(object);
    }
}
