/*
 * Keeps an ordered list of listeners with no duplicates, backed by a copy-on-write list so callers
 * can iterate while other threads add or remove entries. Every mutation locks on the backing list.
 * add, remove and clear call the optional change callback only when the contents really changed,
 * and they call it while still holding that lock. iterator() and get() both hand out the backing
 * list's own views, and its iterators read a snapshot.
 */
package com.pspdfkit.internal.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerCollection<T> implements Iterable<T> {

    public interface OnCollectionChangedListener<T> {
        void onCollectionChanged(@NonNull ListenerCollection<T> listeners);
    }

    /**
     * Serves as the lock for every mutation. Because it is copy-on-write, an iterator taken from
     * it never throws ConcurrentModificationException when listeners change mid-iteration.
     */
    @NonNull
    private final CopyOnWriteArrayList<T> collection = new CopyOnWriteArrayList<>();
    @Nullable
    private final OnCollectionChangedListener<T> listener;

    public ListenerCollection() {
        this(null);
    }

    public ListenerCollection(@Nullable OnCollectionChangedListener<T> listener) {
        this.listener = listener;
    }

    public void addFirst(@NonNull T listener) {
        Preconditions.requireArgumentNotNull(listener, "listener");

        synchronized (collection) {
            // The contains check and the insert run under one lock, which keeps duplicates out.
            // Index 0 puts the new listener ahead of all earlier ones.
            if (!collection.contains(listener)) {
                collection.add(0, listener);
            }
        }
    }

    public void add(@NonNull T listener) {
        Preconditions.requireArgumentNotNull(listener, "listener");

        synchronized (collection) {
            // addIfAbsent returns false for a duplicate, so a repeated add leaves both the order
            // and the callback untouched.
            if (collection.addIfAbsent(listener)) {
                notifyCollectionChanged();
            }
        }
    }

    public void remove(@NonNull T listener) {
        Preconditions.requireArgumentNotNull(listener, "listener");

        synchronized (collection) {
            if (collection.remove(listener)) {
                notifyCollectionChanged();
            }
        }
    }

    public void addAll(@NonNull Iterable<? extends T> listenerCollection) {
        // Holding the lock across the loop keeps other mutators out for the whole batch. Each
        // nested add re-enters the same monitor and fires the callback once per new element, so
        // adding [a, b, a] to an empty collection notifies twice.
        synchronized (collection) {
            for (T listener : listenerCollection) {
                add(listener);
            }
        }
    }

    public void clear() {
        synchronized (collection) {
            // Skipping an already empty list means that two clears in a row notify only once.
            if (!collection.isEmpty()) {
                collection.clear();
                notifyCollectionChanged();
            }
        }
    }

    public boolean isEmpty() {
        return collection.isEmpty();
    }

    @NonNull
    public List<T> get() {
        // This returns a COW list.
        return collection;
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        synchronized (collection) {
            return collection.iterator();
        }
    }

    /**
     * The callback runs on the mutating thread inside the lock. Monitors are reentrant, so it may
     * call add or remove on this collection from that same thread.
     */
    private void notifyCollectionChanged() {
        if (listener != null) {
            listener.onCollectionChanged(this);
        }
    }
}
