package com.pspdfkit.internal.utilities

import androidx.compose.runtime.internal.StabilityInferred

import java.util.ArrayDeque

/**
 * A simple pool class for a limited amount of objects.
 */
@StabilityInferred(parameters = 0)
class ObjectPool<T>(private val creator: ObjectCreator<T>, private val itemLimit: Int) {
    private val pool = ArrayDeque<T>()

    /**
     * Retrieves an object from the pool, or creates a new one if the pool is empty.
     *
     * @return An object from the pool.
     */
    fun getObject(): T {
        // pop takes from the head, the oldest returned object, since add appends at the tail.
        return if (pool.isEmpty()) creator.create() else pool.pop()
    }

    /**
     * Returns an object back to the pool.
     *
     * @param pooledObject The pooledObject to return to the pool.
     */
    fun returnObject(pooledObject: T) {
        pool.add(pooledObject)
        trimToSize()
    }

    /**
     * Returns multiple objects back to the pool.
     *
     * @param pooledObjects The pooledObjects to return to the pool.
     */
    fun returnObjects(pooledObjects: Collection<T>) {
        // Adding a collection containing null throws, as ArrayDeque rejects null elements.
        pool.addAll(pooledObjects)
        trimToSize()
    }

    private fun trimToSize() {
        while (pool.size > itemLimit) {
            // Excess is removed from the head, so the oldest pooled objects are discarded and the
            // newest kept; an itemLimit of zero or less keeps nothing.
            pool.pop()
        }
    }

    /**
     * An [ObjectPool] creator that is used for creating new objects when the pool does not contain any new objects.
     */
    fun interface ObjectCreator<T> {
        /**
         * Allocates and returns a new object.
         *
         * @return The newly created object.
         */
        fun create(): T
    }
}
