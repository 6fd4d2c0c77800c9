@file:JvmName("CollectionsKt")

package com.pspdfkit.internal.utilities

/**
 * Converts collection to ArrayList.
 */
internal fun <E : Any> Collection<E>.toArrayList(): ArrayList<E> {
    // Always a new list, so later changes to it do not affect the source collection.
    return ArrayList(this)
}
