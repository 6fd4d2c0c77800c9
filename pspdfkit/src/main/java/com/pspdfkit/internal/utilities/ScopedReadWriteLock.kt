package com.pspdfkit.internal.utilities

import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * A `ReentrantReadWriteLock` that is identified by an id and kept in a [ScopedReadWriteLockStore].
 * The lock removes itself from its store when it is no longer needed.
 *
 * Usage example:
 *
 * ```kotlin
 * class Sample(lockStore: ScopedReadWriteLockStore) {
 *   private val lock = lockStore.get("some-unique-string-identifier")
 *
 *   fun doSomething() {
 *     lock.lockWrite()
 *     try {
 *       // Do something that needs to be done in a locked state
 *     } finally {
 *       lock.unlockWrite()
 *     }
 *   }
 * }
 * ```
 *
 * @param id The id of the lock
 * @param lockStore The store holding this lock
 */
internal class ScopedReadWriteLock constructor(
    val id: String,
    private val lockStore: ScopedReadWriteLockStore
): ReentrantReadWriteLock() {

    /**
     * Attempts to acquire the write lock.
     *
     * If another thread holds the write lock, this method will block until it is released.
     *
     * @return The `ScopedReadWriteLock` instance.
     */
    fun lockWrite(): ScopedReadWriteLock = this.apply { writeLock().lock() }

    /**
     * Attempts to acquire the read lock.
     *
     * If another thread holds the write lock, this method will block until it is released.
     *
     * @return The `ScopedReadWriteLock` instance.
     */
    fun lockRead(): ScopedReadWriteLock = this.apply { readLock().lock() }

    /**
     * Attempts to release the read lock.
     *
     * If the thread does not hold the read lock, this method will throw an `IllegalMonitorStateException`.
     */
    fun unlockRead() {
        // The lock is reentrant, so every lock call needs its own matching unlock. The read lock
        // is held until the read count reaches zero.
        readLock().unlock()
    }

    /**
     * Attempts to release the write lock.
     *
     * If the thread does not hold the write lock, this method will throw an `IllegalMonitorStateException`.
     */
    fun unlockWrite() {
        // A write lock taken several times by the same thread needs the same number of unlocks
        // before other threads can continue.
        writeLock().unlock()
    }

    /**
     * Cleans up the lock by removing it from the lock store.
     */
    protected fun finalize() {
        // Runs only once the garbage collector finds no strong references left, so a store entry
        // can outlive its last use until collection. The store's identity check keeps this from
        // removing a newer lock with the same id.
        lockStore.releaseLock(this)
    }
}
