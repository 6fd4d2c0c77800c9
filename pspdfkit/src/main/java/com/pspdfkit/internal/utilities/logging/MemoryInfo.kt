package com.pspdfkit.internal.utilities.logging

import android.app.ActivityManager
import android.content.Context
import androidx.core.content.getSystemService

private const val BYTES_PER_MB = 1024 * 1024

/** The system's current memory figures. */
internal fun getMemoryInfo(context: Context): ActivityManager.MemoryInfo {
    val memoryInfo = ActivityManager.MemoryInfo()
    context.getSystemService<ActivityManager>()?.getMemoryInfo(memoryInfo)
    return memoryInfo
}

/** One line for the log: system memory in MB, the low-memory flag, and this process's Java heap. */
internal fun getMemoryInfoLogMessage(memoryInfo: ActivityManager.MemoryInfo): String {
    val runtime = Runtime.getRuntime()
    val usedHeap = runtime.totalMemory() - runtime.freeMemory()
    return "available: ${memoryInfo.availMem / BYTES_PER_MB} MB, total: ${memoryInfo.totalMem / BYTES_PER_MB} MB, " +
        "threshold: ${memoryInfo.threshold / BYTES_PER_MB} MB, low memory: ${memoryInfo.lowMemory}, " +
        "java heap: ${usedHeap / BYTES_PER_MB}/${runtime.maxMemory() / BYTES_PER_MB} MB"
}
