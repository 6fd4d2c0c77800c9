package com.pspdfkit.internal.utilities

import android.os.Handler
import android.os.Looper
import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.exceptions.Exceptions
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Callable
import java.util.concurrent.Executor

internal class AndroidThreading : Threading {
    /**
     * One worker per available processor; all background priorities share this pool.
     */
    private val computationScheduler: PriorityScheduler =
        getNewPriorityScheduler("pspdfkit-computation", Runtime.getRuntime().availableProcessors())

    /** Executes callbacks on the main thread. */
    private val mainThreadExecutor: Executor = UiThreadExecutor()

    override fun isUiThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }

    override fun runOnTheMainThread(runnable: Runnable) {
        executeOnTheMainThread(runnable, true)
    }

    override fun postOnTheMainThread(runnable: Runnable) {
        executeOnTheMainThread(runnable, false)
    }

    /**
     * Executes the specified runnable instance on the UI thread.
     *
     * @param runnable                 [Runnable] to run.
     * @param immediatelyIfPossible If optimization of not posting the task on the queue
     * and running it immediately (e.g. if this method was called on the thread from which we should execute
     * the call) should be used.
     */
    private fun executeOnTheMainThread(runnable: Runnable, immediatelyIfPossible: Boolean) {
        // Only runOnTheMainThread takes this shortcut; postOnTheMainThread always queues, even
        // when already on the UI thread.
        if (immediatelyIfPossible && isUiThread()) {
            runnable.run()
        } else {
            mainThreadExecutor.execute(runnable)
        }
    }

    /**
     * Executes the callable on the UI thread and returns the result.
     * If the call is done from the UI thread, the callable is executed directly.
     *
     * @param callable the callable to execute.
     * @return callable result.
     */
    override fun <Result : Any> runOnTheMainThread(callable: Callable<Result>): Result =
        executeOnTheMainThread(callable)

    /**
     * Executes the callable on the UI thread and returns the result.
     * Posts the callable to the main thread handler; if called from the UI thread, it runs directly.
     *
     * @param callable the callable to execute.
     * @return callable result.
     */
    override fun <Result : Any> postOnTheMainThread(callable: Callable<Result>): Result =
        executeOnTheMainThread(callable)

    private fun <Result : Any> executeOnTheMainThread(callable: Callable<Result>): Result {
        return try {
            // Running directly on the UI thread is required here, because blocking the main thread
            // while waiting on a main-thread task would deadlock.
            val result = if (isUiThread()) {
                callable.call()
            } else {
                // Off the UI thread, the calling thread blocks until the main thread has run the
                // callable.
                Single.fromCallable(callable)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .blockingGet()
            }

            // A null result throws here, so callables passed in must not return null.
            result!!
        } catch (ex: Exception) {
            // Checked exceptions from the callable are rethrown unchecked, so callers see the
            // failure on their own thread.
            throw Exceptions.propagate(ex)
        }
    }

    override fun getNewPriorityScheduler(
        threadName: String,
        numberOfThreads: Int
    ): PriorityScheduler {
        return PriorityScheduler(threadName, numberOfThreads)
    }

    override fun getIoScheduler(priority: Int): Scheduler {
        // The priority is ignored; the shared IO scheduler is used.
        return Schedulers.io()
    }

    override fun getBackgroundScheduler(): Scheduler {
        // A request without a priority uses the normal priority.
        return getBackgroundScheduler(PriorityScheduler.PRIORITY_NORMAL)
    }

    override fun getBackgroundScheduler(priority: Int): Scheduler {
        return computationScheduler.priority(priority)
    }

    private class UiThreadExecutor : Executor {
        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }

        private val mainThreadHandler = Handler(Looper.getMainLooper())
    }
}
