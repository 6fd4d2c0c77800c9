/*
 * Loads native libraries by delegating to ReLinker with a fixed version string; the private logger
 * class only forwards ReLinker messages to the debug log.
 */
package com.pspdfkit.internal.core

import android.content.Context
import android.util.Log
import com.getkeepsafe.relinker.ReLinker

internal object ReLinkerLoader {

    private const val LOG_TAG = "PSPDFKit.ReLinker"

    fun loadLibrary(context: Context?, libraryName: String) {
        ReLinker.loadLibrary(context, libraryName, "2024.2.1")
    }

    private class Logger : ReLinker.Logger {
        override fun log(message: String) {
            Log.d(LOG_TAG, message)
        }
    }
}
