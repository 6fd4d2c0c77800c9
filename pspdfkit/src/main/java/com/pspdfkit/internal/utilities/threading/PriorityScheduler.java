package com.pspdfkit.internal.utilities.threading;

import android.os.Process;
import android.os.SystemClock;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.SerialDisposable;
import io.reactivex.rxjava3.internal.schedulers.ScheduledRunnable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A scheduler that runs its tasks on a fixed pool of daemon threads, taking them from a shared queue
 * ordered by task priority. Tasks with the same priority run in the order they were created.
 */
public class PriorityScheduler
{
    @NonNull private static final String LOG_TAG = "PSPDFKit.PriorityScheduler";

    /**
     * Higher numbers run first, because compareTo orders tasks by descending priority.
     */
    public static final int PRIORITY_HIGHER = 15;
    public static final int PRIORITY_HIGH = 10;
    public static final int PRIORITY_NORMAL = 5;
    public static final int PRIORITY_LOW = 3;
    public static final int PRIORITY_BACKGROUND = 1;

    @NonNull private final PriorityBlockingQueue<PriorityTask> queue;

    @NonNull private final ExecutorService executorService;

    @NonNull private final Future[] tasks;

    /**
     * Each pool thread checks this before taking its next task. shutdown sets it to false.
     */
    private boolean running = true;


    public PriorityScheduler(@NonNull final String name, final int numberOfPoolThreads)
    {
        queue = new PriorityBlockingQueue<>();

        // Every pool thread gets the same name. Daemon threads do not keep the process alive.
        final ThreadFactory priorityThreadFactory = target -> {
            Thread thread = new Thread(target, name);
            thread.setDaemon(true);
            return thread;
        };

        // numberOfPoolThreads sets the number of threads and of task loops, so it must be
        // positive.
        executorService = Executors.newFixedThreadPool(numberOfPoolThreads, priorityThreadFactory);

        tasks = new Future[numberOfPoolThreads];

        for (int i = 0; i < numberOfPoolThreads; i++) {
            // Each pool thread runs one loop that takes tasks from the shared queue. The Future is
            // kept so that shutdown can cancel and interrupt that thread.
            tasks[i] = executorService.submit(() -> {
                while (running) {
                    // Just in case the priority is somehow getting reset.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        handleTask(queue);
                    } catch (final InterruptedException e) {
                        // PriorityScheduler was stopped.
                        break;
                    } catch (final Exception e) {
                        PdfLog.e(LOG_TAG, e, "Unhandled exception on priority scheduler");
                        // Rethrowing ends this loop, so this pool thread stops taking tasks. The
                        // other pool threads keep running.
                        throw e;
                    }
                }
            });
        }
    }

    private static void handleTask(@NonNull final PriorityBlockingQueue<PriorityTask> queue) throws InterruptedException
    {
        // Blocks until a task is available. An interrupt from shutdown arrives here as
        // InterruptedException.
        final PriorityTask task = queue.take();
        task.run();
    }

    /**
     * Creates a new scheduler with the given priority. You need to create one because we need to assign the priority
     * of the task when it's being created and not later.
     *
     * @param priority a priority as defined in PRIORITY_*
     * @return Scheduler that runs all task in the given priority
     */
    @NonNull
    public Scheduler priority(@TaskPriority final int priority)
    {
        // Each call returns a new Scheduler that feeds this scheduler's queue. Every task it
        // schedules gets this priority when it is created.
        return new InnerPriorityScheduler(priority);
    }

    /**
     * Checks whether the PriorityScheduler is currently idle (no queued tasks).
     */
    public boolean isIdle()
    {
        // A task that a pool thread has already taken is no longer in the queue, so true does not
        // mean that nothing is executing.
        return queue.isEmpty();
    }

    /**
     * Blocking method that waits until the queue of the PriorityScheduler is empty.
     */
    public void waitForIdle()
    {
        while (!queue.isEmpty()) {
            // Spin-locking until the queue is drained.
        }
    }

    /**
     * Removes all queued tasks.
     */
    public void clear()
    {
        // Only tasks still waiting are removed. Tasks already taken keep running.
        queue.clear();
    }

    /**
     * Shuts the scheduler down without waiting for its termination.
     *
     * This method never blocks the execution of the current threads. If you want to await the termination of the scheduler use
     * {@link PriorityScheduler#awaitShutdown(long)} instead.
     */
    public void shutdown()
    {
        // The flag is cleared first, so a thread that finishes its current task leaves the loop.
        // The cancel calls then interrupt threads blocked in take.
        running = false;

        for (Future task : tasks) {
            task.cancel(true);
        }

        executorService.shutdownNow();
    }

    /**
     * Shuts the scheduler down and awaits the termination up to the {@code awaitTimeoutMs} timeout.
     * This method should be called only when the current thread can be safely blocked.
     *
     * @param awaitTimeoutMs the timeout for awaiting the termination of the scheduler
     */
    public void awaitShutdown(long awaitTimeoutMs)
    {
        shutdown();

        try {
            executorService.awaitTermination(awaitTimeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
            PdfLog.i(LOG_TAG, "Awaiting for the scheduler's termination failed but the exception was ignored. Maybe it's already terminated?");
        }
    }

    /**
     * Annotation type for marking all valid task priorities.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PRIORITY_HIGHER, PRIORITY_HIGH, PRIORITY_NORMAL, PRIORITY_LOW, PRIORITY_BACKGROUND})
    public @interface TaskPriority {}

    private static class PriorityTask implements Runnable, Comparable<PriorityTask>
    {
        private final Runnable runnable;
        private final int priority;

        /**
         * The creation time keeps tasks of equal priority in creation order.
         */
        private final long timestamp = SystemClock.elapsedRealtimeNanos();

        private PriorityTask(final Runnable runnable, final int priority) {
            this.runnable = runnable;
            this.priority = priority;
        }

        @Override
        public int compareTo(@NonNull final PriorityTask another)
        {
            // A negative result means this task is taken first. For example, priority 10 against 5
            // gives 5 - 10 = -5, so the higher priority runs earlier.
            if (another.priority == priority) {
                // If the priorities are the same, then compare timestamps instead.
                final long timestampResult = timestamp - another.timestamp;
                // The nanosecond difference is clamped to int range instead of truncated, so tasks
                // created far apart still compare with the correct sign.
                if (timestampResult <= Integer.MIN_VALUE) {
                    return Integer.MIN_VALUE;
                }
                return timestampResult >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) timestampResult;
            }
            return another.priority - priority;
        }

        @Override
        public void run()
        {
            runnable.run();
        }

        @Override
        public int hashCode()
        {
            int result = runnable.hashCode();
            result = 31 * result + priority;
            return result;
        }

        @Override
        public boolean equals(final Object o)
        {
            if (this == o) return true;
            if (!(o instanceof PriorityTask)) return false;

            final PriorityTask that = (PriorityTask) o;

            // The timestamp keeps two tasks with the same runnable and priority distinct, so
            // queue.remove drops only this exact task.
            return priority == that.priority && timestamp == that.timestamp && runnable.equals(that.runnable);
        }
    }

    /**
     * Worker that can pick up the given task and puts it into our scheduler.
     */
    private static class PriorityWorker extends Scheduler.Worker
    {
        @NonNull private final CompositeDisposable compositeDisposable = new CompositeDisposable();

        private final PriorityBlockingQueue<PriorityTask> queue;
        private final int priority;

        public PriorityWorker(final PriorityBlockingQueue<PriorityTask> queue, final int priority)
        {
            this.queue = queue;
            this.priority = priority;
        }

        public Disposable schedule(@NonNull final Runnable runnable, final long delayTime, @NonNull final TimeUnit timeUnit)
        {
            final Disposable[] removal = new Disposable[1];
            // The priority is fixed when the task is scheduled, not when it runs.
            final PriorityTask item = new PriorityTask(() -> {
                // A task that has been taken no longer needs its removal action.
                compositeDisposable.delete(removal[0]);
                runnable.run();
            }, priority);
            final SerialDisposable delayedOffer = new SerialDisposable();

            // Disposing the worker or the returned disposable cancels a pending delay and removes
            // this task from the queue if no pool thread has taken it yet.
            removal[0] = Disposable.fromAction(() -> {
                delayedOffer.dispose();
                queue.remove(item);
            });
            compositeDisposable.add(removal[0]);
            if (delayTime > 0) {
                delayedOffer.set(Schedulers.computation().scheduleDirect(() -> queue.offer(item), delayTime, timeUnit));
            } else {
                queue.offer(item);
            }

            return Disposable.fromAction(() -> compositeDisposable.remove(removal[0]));
        }

        @Override
        public void dispose()
        {
            compositeDisposable.dispose();
        }

        @Override
        public boolean isDisposed()
        {
            return compositeDisposable.isDisposed();
        }
    }

    /**
     * Non-static/global Scheduler for given PriorityScheduler and priority
     */
    private class InnerPriorityScheduler extends Scheduler
    {
        private final int priority;

        public InnerPriorityScheduler(final int priority)
        {
            this.priority = priority;
        }

        @NonNull
        @Override
        public Worker createWorker()
        {
            // All workers of all priorities share the enclosing scheduler's single queue.
            return new PriorityWorker(queue, priority);
        }
    }
}
