/*
 * Wraps one private SharedPreferences file named at construction; opening it and each typed getter
 * run inside ignoreDiskReadsStrictModeViolation, while edit, getAll and contains call the same
 * instance directly.
 */
package com.pspdfkit.internal.preferences

import android.content.Context
import android.content.SharedPreferences
import com.pspdfkit.internal.utilities.ignoreDiskReadsStrictModeViolation

class Preferences(context: Context, name: String) {

    /**
     * Opened once; every method uses this instance, and callers may also use it directly.
     */
    val preferences: SharedPreferences =
        ignoreDiskReadsStrictModeViolation { context.getSharedPreferences(name, Context.MODE_PRIVATE) }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return ignoreDiskReadsStrictModeViolation {
            preferences.getBoolean(key, defaultValue)
        }
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return ignoreDiskReadsStrictModeViolation {
            preferences.getInt(key, defaultValue)
        }
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        return ignoreDiskReadsStrictModeViolation {
            preferences.getFloat(key, defaultValue)
        }
    }

    /**
     * Returns defaultValue, possibly null, when the key is absent.
     */
    fun getString(key: String, defaultValue: String?): String? {
        return ignoreDiskReadsStrictModeViolation {
            preferences.getString(key, defaultValue)
        }
    }

    /**
     * Changes take effect only once the caller applies or commits the editor.
     */
    fun edit(): SharedPreferences.Editor {
        return preferences.edit()
    }

    fun getAll(): Map<String, *> {
        return preferences.all
    }

    fun contains(key: String): Boolean {
        return preferences.contains(key)
    }
}
