@file:JvmName("StrictModeUtils")

package com.pspdfkit.internal.utilities

import android.os.StrictMode

/**
 * Executes a given [action] with disk read validation disabled.
 *
 * By default in debug mode disk reads are restricted, however, could not be avoided.
 *
 * @param action The code to be ignored by StrictMode.
 */
internal fun <T> ignoreDiskReadsStrictModeViolation(action: () -> T): T {
    // allowThreadDiskReads returns the policy that was in force before, which the finally block
    // restores even if the action throws.
    val oldPolicy = StrictMode.allowThreadDiskReads()
    return try {
        action()
    } finally {
        StrictMode.setThreadPolicy(oldPolicy)
    }
}

/**
 * Executes a given [action] with disk read validation disabled. Overload for the java call-sites.
 *
 * By default in debug mode disk reads are restricted, however, could not be avoided.
 *
 * @param action The code to be ignored by StrictMode.
 */
internal fun ignoreDiskReadsStrictModeViolation(action: Runnable) {
    val oldPolicy = StrictMode.allowThreadDiskReads()
    try {
        action.run()
    } finally {
        StrictMode.setThreadPolicy(oldPolicy)
    }
}

/**
 * Executes a given [action] with all strict mode policies disabled.
 *
 * Should only be used in cases when StrictMode classifies some legitimate operation as actual restriction.
 *
 * @param action The code to be ignored by StrictMode.
 */
internal fun <T> ignoreStrictModeViolations(action: () -> T): T {
    val oldThreadPolicy = StrictMode.getThreadPolicy()
    val oldVmPolicy = StrictMode.getVmPolicy()
    return try {
        // LAX turns off every check for this thread and, through the VM policy, for the whole
        // process while the action runs.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX)
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX)
        action()
    } finally {
        // The VM policy is process-wide, so other threads may also be exempt from checks until it
        // is restored.
        StrictMode.setThreadPolicy(oldThreadPolicy)
        StrictMode.setVmPolicy(oldVmPolicy)
    }
}
