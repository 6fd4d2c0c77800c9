@file:JvmName("RxJavaUtils")

package com.pspdfkit.internal.utilities

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action

/**
 * Disposes of this Disposable if it was not disposed yet.
 *
 * Usually should be called from `onCleared` of view model.
 */
@JvmOverloads
fun Disposable?.safelyDispose(onDispose: Action? = null): Disposable? {
    if (this != null && !isDisposed) {
        dispose()
        // The callback runs only when this call did the disposing, not for null or
        // already-disposed values.
        onDispose?.run()
    }
    // It always returns null, so callers can write `d = d.safelyDispose()` to clear their
    // reference in one step.
    return null
}

/**
 * Adds this disposable to specified [compositeDisposable] and returns itself.
 */
fun Disposable.addTo(compositeDisposable: CompositeDisposable): Disposable {
    // Returning the same disposable lets the call be chained onto an assignment.
    compositeDisposable.add(this)
    return this
}

fun <T : Any> maybeOfNullable(value: T?): Maybe<T> {
    return when {
        value != null -> Maybe.just(value)
        else -> Maybe.empty()
    }
}
