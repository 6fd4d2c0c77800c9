package com.pspdfkit.internal.utilities

import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import io.reactivex.rxjava3.core.Scheduler
import java.util.concurrent.Callable

/**
 * Utilities for methods related to threading.
 */
internal interface Threading {
    /**
     * Both ensure methods rely on this being the only test of the current thread, so an
     * implementation must answer for the calling thread at the moment of the call.
     */
    fun isUiThread(): Boolean

    /**
     * This method blocks the calling thread and runs the provided `runnable` on the
     * main (UI) thread.
     *
     * @param runnable The task to do.
     */
    fun runOnTheMainThread(runnable: Runnable)

    /**
     * This method blocks the calling thread and runs the provided `callable` on the
     * main (UI) thread. The callable can return a result.
     *
     * @param callable The task to do.
     * @return The result of the callable.
     */
    fun <Result : Any> runOnTheMainThread(callable: Callable<Result>): Result

    /**
     * Schedules the provided `runnable` to run on the main (UI) thread ([android.os.Looper.getMainLooper]) without blocking the calling thread.
     *
     * @param runnable The task to schedule.
     */
    fun postOnTheMainThread(runnable: Runnable)

    /**
     * Schedules the provided `callable` to run on the main (UI) thread ([android.os.Looper.getMainLooper]) without blocking the calling thread.
     *
     * @param callable The task to schedule.
     */
    fun <Result : Any> postOnTheMainThread(callable: Callable<Result>): Result

    /**
     * Creates a new priority scheduler. This should be used instead of RxJava's native `Schedulers.io()`
     * and `Schedulers.computation()` schedulers.
     * The instance can effectively be used as the backend for custom RxJava schedulers.
     * The returned scheduler needs to be stopped and resources needs to be cleaned up with `PriorityScheduler#close()`
     * when is no longer needed.
     *
     * @param threadName The name to set for the created threads.
     * @param numberOfThreads The number of threads for this scheduler. Ideally this should be equal to the number of CPU cores for computation
     *     tasks and a higher number for I/O tasks.
     *
     * @return The newly created priority scheduler.
     */
    fun getNewPriorityScheduler(
        threadName: String,
        numberOfThreads: Int
    ): PriorityScheduler

    /**
     * Returns a [Scheduler] for IO tasks with priority. Subscribing to any [io.reactivex.rxjava3.core.Flowable]
     * on the scheduler with a given priority will schedule the task on an I/O optimized scheduler with the
     * defined priority.
     *
     * @param priority The priority which should be used by this scheduler as the base priority.
     *
     * @return The IO optimized scheduler.
     */
    fun getIoScheduler(priority: Int): Scheduler

    /**
     * Returns a [Scheduler] for background tasks with priority. Subscribing to any [io.reactivex.rxjava3.core.Flowable]
     * on the scheduler with a given priority will schedule the task on a background (computation and I/O optimized)
     * scheduler with the priority.
     *
     * @param priority The priority which should be used by this scheduler as the base priority.
     *
     * @return The computation optimized scheduler.
     */
    fun getBackgroundScheduler(priority: Int): Scheduler

    /**
     * Returns a [Scheduler] for background tasks. Subscribing to any [io.reactivex.rxjava3.core.Flowable]
     * on the scheduler will schedule the task on a background (computation and I/O optimized)
     * scheduler.
     *
     * @return The computation optimized scheduler.
     */
    fun getBackgroundScheduler(): Scheduler

    /**
     * Should be called at the beginning of a method which needs to run on the UI thread.
     *
     * @param exceptionMessage The message shown if an exception is thrown.
     */
    fun ensureUiThread(exceptionMessage: String) {
        // Throws from any thread other than the UI thread, so callers fail fast instead of
        // touching views off the main thread.
        if (!isUiThread()) throw IllegalStateException(exceptionMessage)
    }

    /**
     * Should be called at the beginning of a method which needs to run on a background thread.
     *
     * @param exceptionMessage The message shown if an exception is thrown.
     */
    fun ensureBackgroundThread(exceptionMessage: String) {
        // The exact mirror of ensureUiThread: any non-UI thread passes, so this guards only
        // against blocking or slow work on the UI thread.
        if (isUiThread()) throw IllegalStateException(exceptionMessage)
    }
}
