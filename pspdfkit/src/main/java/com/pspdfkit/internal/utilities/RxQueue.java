package com.pspdfkit.internal.utilities;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.processors.FlowableProcessor;
import io.reactivex.rxjava3.processors.PublishProcessor;

/**
 * Queues items for processing sequentially on an Rx Processor and returns a Flowable to subscribe for queued items.
 * Every time the processor completes, a new one is created for the next subscription.
 *
 * @param <T> type of object to queue
 */
public class RxQueue<T> {

    private FlowableProcessor<T> queueBus;

    public RxQueue() {
        queueBus = PublishProcessor.<T>create().toSerialized();
    }

    @NonNull
    public Flowable<T> queue() {
        synchronized (this) {
            // A completed or failed processor drops all further items, so a fresh one is needed
            // for new subscribers.
            if (queueBus.hasComplete() || queueBus.hasThrowable()) {
                queueBus = PublishProcessor.<T>create().toSerialized();
            }

            // Buffers items for slow subscribers instead of failing on missing demand.
            return queueBus.onBackpressureBuffer();
        }
    }

    public void post(@NonNull T action) {
        // Not synchronized: a post racing with queue() may reach the processor being replaced.
        queueBus.onNext(action);
    }

    public void clearSubscriptions() {
        // Completes current subscribers; the next queue() call starts a new processor.
        queueBus.onComplete();
    }
}
