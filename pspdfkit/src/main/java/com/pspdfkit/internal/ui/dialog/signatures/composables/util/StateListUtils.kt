/*
 * Creates a SnapshotStateList that survives recomposition and saved-state restoration through
 * rememberSaveable with a list saver. Saving copies the list into a plain List, and restoring
 * rebuilds a state list from it.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.toMutableStateList
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList

@Composable
fun <T : Any> rememberMutableStateListOf(vararg elements: T, key: String? = null): SnapshotStateList<T> {
    // This is null when no saveable registry is provided, and then the check below is skipped.
    val registry = LocalSaveableStateRegistry.current
    val saver = listSaver<SnapshotStateList<T>, Any>(
        save = { stateList ->
            if (stateList.isNotEmpty()) {
                val first = stateList.first()
                // Only the first element is probed; an empty list skips the check and is saved as
                // an empty list.
                if (registry?.canBeSaved(first) == false) {
                    throw IllegalStateException("${first::class} cannot be saved. By default only types which can be stored in the Bundle class can be saved.")
                }
            }
            stateList.toList()
        },
        restore = { @Suppress("UNCHECKED_CAST") (it as List<T>).toMutableStateList() },
    )
    // A null key lets Compose derive the key from the call position.
    return rememberSaveable(saver = saver, key = key) {
        // The vararg elements only seed the list when there is no saved value to restore.
        elements.toList().toMutableStateList()
    }
}
