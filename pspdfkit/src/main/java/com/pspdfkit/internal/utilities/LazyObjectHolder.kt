package com.pspdfkit.internal.utilities

import android.annotation.SuppressLint

import androidx.compose.runtime.internal.StabilityInferred

import com.pspdfkit.internal.Modules
import com.pspdfkit.utils.PdfLog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.exceptions.Exceptions
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.observers.DisposableMaybeObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.ReplaySubject

import java.util.concurrent.Executors

/**
 * A holder for an object that may be initialized on a background thread and allows accessing it from other threads.
 *
 *
 * Actions can be queued on the holder and are run once the object has been provided.
 */
@StabilityInferred(parameters = 0)
internal class LazyObjectHolder<T : Any> {
    /** To solve parallel access to the object, because it will be initialized on a background thread, we use a ReplaySubject.  */
    private var tasksSubject: ReplaySubject<T> = ReplaySubject.create(1)

    /** Subscriptions to the subject always run on a single thread.  */
    private var tasksExecutor = Executors.newSingleThreadExecutor()
    private var tasksScheduler = Schedulers.from(tasksExecutor)

    /** Set to the Subject result as a fast access.  */
    private var lazyObject: T? = null

    /**
     * If one of the enqueued [execute] actions fail, you can use an optional error handler to handle the error instead of throwing it.
     */
    private var asyncErrorHandler: Consumer<Throwable>? = null

    private val disposables = CompositeDisposable()

    constructor()

    constructor(instance: T) {
        notifyObjectInitialized(instance)
    }

    fun isInitialized(): Boolean = lazyObject != null

    /**
     * Gets the object directly if it was already initialized.
     */
    fun get(): T? = lazyObject

    /**
     * Returns the instance asynchronously in a single element.
     */
    fun getAsync(): Single<T> {
        // Determine if I have to fetch it from the Subject or I have a direct reference of it.
        val directReference = lazyObject
        return if (directReference != null) {
            Single.just(directReference)
        } else {
            // Otherwise we have to get it from the Subject.
            tasksSubject.firstOrError()
                .subscribeOn(tasksScheduler)
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Gets instance directly from holder. Fails with [IllegalStateException] if it's still initializing.
     */
    fun getNonNull(): T {
        val lazyObject = lazyObject
        // The value is copied to a local first so a concurrent finish cannot null it between the
        // check and the return.
        Preconditions.requireState(lazyObject != null, "lazy object was null")
        return lazyObject!!
    }

    fun notifyObjectInitialized(target: T) {
        // Only the first instance is kept; later calls are ignored until finish clears it.
        if (lazyObject != null) {
            return
        }
        lazyObject = target
        // After finish the subject is replaced, so this check matters only if the current subject
        // was already completed.
        if (!tasksSubject.hasComplete()) {
            tasksSubject.onNext(target)
            tasksSubject.onComplete()
        }
    }

    /**
     * Executes a function on the object. If the object was already created we will execute the method immediately unless forced to run this asynchronous, otherwise the action will be queued and run when the object is already created.
     *
     * @param forceQueueingOnSubject If true, the task will be added to the task queue of the holder even when it has already been initialized (thus, some actions might have already been executed). If false, the actions will be executed immediately if it there are no still some actions in the queue and the holder has already been initialized.
     */
    @SuppressLint("CheckResult")
    @JvmOverloads
    fun execute(function: Consumer<T>, forceQueueingOnSubject: Boolean = false) {
        // The handler is captured now, so replacing it later does not affect actions already
        // queued.
        val errorHandler = asyncErrorHandler
        val instance = lazyObject
        // If we're already initialized and on the UI thread, just execute the function immediately - otherwise, run it on the scheduler.
        // Note that there's a race condition here if the object has just been initialized and we're trying to execute a function.
        // To prevent it, based on the forceQueueingOnSubject flag, we check if there's still some actions in the queue - if yes, just queue the action.
        // If no, we execute the action immediately.
        if (instance != null && !forceQueueingOnSubject && !tasksSubject.hasObservers() && Modules.getThreading().isUiThread()) {
            function.accept(instance)
        } else {
            // Executes this function on the scheduler.
            disposables.add(
                tasksSubject.firstElement()
                    .subscribeOn(tasksScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(
                        object : DisposableMaybeObserver<T>() {
                            override fun onSuccess(target: T) {
                                try {
                                    function.accept(target)
                                } catch (throwable: Throwable) {
                                    if (errorHandler == null) {
                                        // Without a handler the failure propagates out of the
                                        // observer on the main thread.
                                        throw throwable
                                    } else {
                                        try {
                                            errorHandler.accept(throwable)
                                        } catch (rethrowThrowable: Throwable) {
                                            // Fatal errors such as VirtualMachineError are still
                                            // rethrown; anything else from the handler is only
                                            // logged.
                                            Exceptions.throwIfFatal(rethrowThrowable)
                                            PdfLog.w("PSPDFKit", rethrowThrowable, "Custom error handler illegally threw unhandled exception.")
                                        }
                                    }
                                }
                            }

                            override fun onError(throwable: Throwable) {
                                PdfLog.e("PSPDFKit", throwable, throwable.message)
                            }

                            override fun onComplete() {
                                // Completing without an object runs nothing.
                            }
                        },
                    ),
            )
        }
    }

    /**
     * Observers stay subscribed only until their first element arrives, so this is true while
     * queued actions are waiting.
     */
    fun hasEnqueuedTasks(): Boolean = tasksSubject.hasObservers()

    fun finish() {
        // Read before clearing the reference, since completing the subject depends on the old
        // state.
        val initialized = this.isInitialized()
        this.lazyObject = null
        // Clearing disposes pending subscriptions, so queued actions that have not run yet are
        // dropped.
        this.disposables.clear()
        if (initialized) {
            // An uninitialized subject is left open and simply replaced, so pending getAsync
            // callers on it never receive a value.
            tasksSubject.onComplete()
        }
        // A fresh subject lets the holder be initialized again after finish.
        tasksSubject = ReplaySubject.create(1)
        tasksExecutor.shutdown()
        tasksExecutor = Executors.newSingleThreadExecutor()
        tasksScheduler = Schedulers.from(tasksExecutor)
    }

    fun setAsyncErrorHandler(asyncErrorHandler: Consumer<Throwable>?) {
        this.asyncErrorHandler = asyncErrorHandler
    }

    interface Function<T> {
        fun apply(target: T)
    }
}
