package com.pspdfkit.internal.utilities

import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * Class responsible for storing and managing [ScopedReadWriteLock] instances.
 * When the lock is no longer used anymore, it will be removed from the store.
 *
 * If more than one lock is needed for a single id, you can append
 * a unique suffix to the id and do more locking granularity as needed.
 */
internal class ScopedReadWriteLockStore {
    /**
     * Weak references let unused locks be collected; the store never keeps a lock alive on its
     * own.
     */
    private val lockStorage = HashMap<String, WeakReference<ScopedReadWriteLock>>()

    /**
     * Get the lock with the specified [lockId].
     * If the lock does not exist, it will be created.
     *
     * @param lockId The id of the lock.
     * @return The lock scoped with the specified id.
     */
    fun get(lockId: String): ScopedReadWriteLock {
        // Synchronizing makes lookup and insertion atomic, so two threads asking for the same id
        // get the same instance.
        return synchronized(lockStorage) {
            val weakLock = lockStorage[lockId]
            // A cleared reference (get() returns null) means the old lock was collected, so a new
            // one replaces the stale entry.
            weakLock?.get() ?: ScopedReadWriteLock(lockId, this).apply {
                lockStorage[lockId] = WeakReference(this)
            }
        }
    }

    /**
     * Release the specified lock from the store.
     *
     * @param lock The lock to release.
     */
    fun releaseLock(lock: ScopedReadWriteLock) {
        synchronized(lockStorage) {
            // Only drop the entry if it does not already hold a newer lock for the same id.
            val storedLock = lockStorage[lock.id]?.get()
            // A null stored value means the entry is already cleared or missing, so removing it is
            // harmless.
            if (storedLock == null || storedLock === lock) {
                lockStorage.remove(lock.id)
            }
        }
    }
}
