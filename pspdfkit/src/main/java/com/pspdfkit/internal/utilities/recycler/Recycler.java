package com.pspdfkit.internal.utilities.recycler;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A bounded pool of reusable items, shared between threads through a lock on the pool.
 */
public class Recycler<T extends Recyclable> {
    public Recycler(int maxNumberOfRecycledItems) {
        // Zero is allowed: every recycled item is then dropped at once.
        if (maxNumberOfRecycledItems < 0) {
            throw new IllegalArgumentException("maxNumberOfRecycledItems must be >= 0");
        }
        this.maxNumberOfRecycledItems = maxNumberOfRecycledItems;
        this.pool = new ArrayDeque<>(maxNumberOfRecycledItems);
    }

    /**
     * Returns an item from the pool if any. Otherwise, creates a new instance.
     * @param recyclableItemCreator An object that can create an instance of the item.
     * @return An instance of T.
     */
    @NonNull
    public T get(@NonNull final RecyclableItemCreator<T> recyclableItemCreator) {
        // Only the pool access is locked. The creator runs outside the lock, so a slow create does
        // not block other callers.
        synchronized (pool) {
            if (!pool.isEmpty()) {
                return pool.pop();
            }
        }
        // When the pool is empty, each call creates a new item, which is not tracked by the pool.
        return recyclableItemCreator.create();
    }

    /**
     * Recycles the given item and adds it to the pool, so it can be reused later when a client calls
     * {@link Recycler#get(RecyclableItemCreator)}. The pool never grows beyond its maximum size.
     * @param view The item to be recycled to the pool.
     */
    public void recycle(@NonNull final T view) {
        // The item is reset before it becomes visible to other threads through the pool.
        view.recycle();
        synchronized (pool) {
            pool.push(view);
            // The item just pushed is at the head, so trimming removes it first. With the pool
            // full, the incoming item is the one discarded.
            while (pool.size() > maxNumberOfRecycledItems) {
                pool.pop();
            }
        }
    }

    /** Allows the {@link Recycler} to create its items. */
    public interface RecyclableItemCreator<T> {
        /**
         * Creates and returns a new instance of the desired object.
         */
        @NonNull
        T create();
    }

    /** The pool a.k.a the recycled items that are available and unused by clients. */
    @NonNull
    private final Deque<T> pool;

    /** The maximum number of items to be kept as a pool in memory. */
    private final int maxNumberOfRecycledItems;
}
