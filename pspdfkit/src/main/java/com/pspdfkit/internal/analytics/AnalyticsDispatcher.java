package com.pspdfkit.internal.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands usage events to the registered analytics clients. Without clients, events are built and
 * dropped.
 */
public final class AnalyticsDispatcher {

    /** Receives each event sent through the dispatcher. */
    public interface AnalyticsClient {
        void onEvent(@NonNull String name, @NonNull Bundle data);
    }

    @NonNull private final List<AnalyticsClient> clients = new CopyOnWriteArrayList<>();

    /** Starts an event with the given name; nothing is dispatched until {@link Event#send()}. */
    @NonNull
    public Event event(@NonNull String name) {
        Preconditions.requireArgumentNotNull(name, "name");
        return new Event(name);
    }

    public void addAnalyticsClient(@NonNull AnalyticsClient client) {
        clients.add(client);
    }

    public void removeAllAnalyticsClients() {
        clients.clear();
    }

    /** An event being built; each add call returns the event itself. */
    public final class Event {
        @NonNull private final String name;
        @NonNull private final Bundle data = new Bundle();

        private Event(@NonNull String name) {
            this.name = name;
        }

        @NonNull
        public Event addString(@NonNull String key, @NonNull String value) {
            data.putString(key, value);
            return this;
        }

        /** Adds the annotation's type. */
        @NonNull
        public Event addAnnotationData(@NonNull Annotation annotation) {
            return addString("annotation_type", annotation.getType().name());
        }

        public void send() {
            for (AnalyticsClient client : clients) {
                client.onEvent(name, data);
            }
        }
    }
}
