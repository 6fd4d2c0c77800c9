/*
 * Listens for Android memory-pressure callbacks and forwards the serious ones to the native core
 * so it can release memory. initialize registers one ComponentCallbacks2 on the given context, and
 * nothing is forwarded until it has been called. Each trim level is looked up in a fixed table
 * that pairs it with a log name and an optional core level. Only levels that have a core level,
 * plus onLowMemory, are logged and then sent to the core on a background IO coroutine.
 */
package com.pspdfkit.internal.core

import android.content.ComponentCallbacks2
import android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND
import android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE
import android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE
import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL
import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE
import android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
import android.content.Context
import android.content.res.Configuration
import com.pspdfkit.internal.jni.NativeMemoryNotificationLevel
import com.pspdfkit.internal.jni.NativeNativeServices
import com.pspdfkit.internal.utilities.ApplicationContextProvider
import com.pspdfkit.internal.utilities.logging.getMemoryInfo
import com.pspdfkit.internal.utilities.logging.getMemoryInfoLogMessage
import com.pspdfkit.utils.PdfLog
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object MemoryNotificationHandler {
    private const val LOG_TAG = "PSDPFKitNative"

    /**
     * Maps the OS trim memory levels to their names and the level forwarded to core.
     * Levels without a core level are recognized but not forwarded to core.
     */
    private val handledOsMemoryNotifications: Map<Int, MemorySignal> = mapOf(
        TRIM_MEMORY_RUNNING_CRITICAL to MemorySignal("TRIM_MEMORY_RUNNING_CRITICAL", NativeMemoryNotificationLevel.CRITICAL),
        TRIM_MEMORY_RUNNING_LOW to MemorySignal("TRIM_MEMORY_RUNNING_LOW", NativeMemoryNotificationLevel.WARNING),
        TRIM_MEMORY_RUNNING_MODERATE to MemorySignal("TRIM_MEMORY_RUNNING_MODERATE", NativeMemoryNotificationLevel.WARNING),
        TRIM_MEMORY_COMPLETE to MemorySignal("TRIM_MEMORY_COMPLETE", NativeMemoryNotificationLevel.WARNING),
        TRIM_MEMORY_MODERATE to MemorySignal("TRIM_MEMORY_MODERATE", null), // app is in the background and should reduce the memory used
        TRIM_MEMORY_BACKGROUND to MemorySignal("TRIM_MEMORY_BACKGROUND", null), // app is in the background but the process is preserved
        TRIM_MEMORY_UI_HIDDEN to MemorySignal("TRIM_MEMORY_UI_HIDDEN", null), // the UI is no longer visible
    )

    /**
     * A null coreLevel marks a level that is recognized but deliberately not sent to the core.
     */
    private data class MemorySignal(val name: String, val coreLevel: NativeMemoryNotificationLevel?)

    @JvmStatic
    fun initialize(context: Context) {
        // Each call adds another callback, so calling initialize twice sends every signal to the
        // core twice.
        context.registerComponentCallbacks(object : ComponentCallbacks2 {
            override fun onConfigurationChanged(configuration: Configuration) {}

            override fun onLowMemory() {
                PdfLog.i(LOG_TAG, "`onLowMemory` signal received. " + getMemoryInfoLogMessage(getMemoryInfo(context)))
                // onLowMemory skips the table and always sends CRITICAL, the same level as
                // TRIM_MEMORY_RUNNING_CRITICAL.
                trimCoreMemoryAsync(NativeMemoryNotificationLevel.CRITICAL)
            }

            override fun onTrimMemory(level: Int) {
                // A level missing from the table, such as one added in a later OS release, returns
                // here without logging.
                val signal = handledOsMemoryNotifications[level] ?: return
                // The background and UI-hidden levels stop here without logging, so they cost only
                // a map lookup.
                if (signal.coreLevel == null) {
                    return
                }
                PdfLog.i(LOG_TAG, "OS memory trim signal received: ${signal.name} (core level: ${signal.coreLevel}). [${getMemoryInfoLogMessage(getMemoryInfo(context))}]")
                trimCoreMemoryAsync(signal.coreLevel)
            }
        })
    }

    /** Asynchronously passes the memory notification to core on the IO dispatcher. */
    private fun trimCoreMemoryAsync(coreMemoryNotificationLevel: NativeMemoryNotificationLevel) {
        // Each signal creates a new scope that is never cancelled, so the callback returns at once
        // and the native work is left to the IO pool.
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch {
            NativeNativeServices.memoryNotification(coreMemoryNotificationLevel)
            // This runs only after the native call returns, so the logged figures show memory
            // after trimming.
            PdfLog.d(LOG_TAG, "Core memory trimmed: [${getMemoryInfoLogMessage(getMemoryInfo(ApplicationContextProvider.applicationContext))}]")
        }
    }
}
