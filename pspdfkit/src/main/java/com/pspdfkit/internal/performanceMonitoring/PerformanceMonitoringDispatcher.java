/*
 * Keeps at most one performance-monitoring client and hands out trace handles that forward start
 * and stop to a trace from that client. A TraceDispatcher asks the client for its trace only when
 * it is created, so a handle made while no client is set stays inert even after a client is set
 * later.
 */
package com.pspdfkit.internal.performanceMonitoring;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.Preconditions;

public final class PerformanceMonitoringDispatcher {

    private static final String LOG_TAG = "PSPDFKit.PerformanceMonitoring";

    @Nullable
    private PerformanceMonitoringClient registeredPerformanceMonitoringClient = null;

    /**
     * Returns true only when the registration changes; clearing an empty slot or setting an equal
     * client returns false.
     */
    public boolean setPerformanceMonitoringClient(@Nullable PerformanceMonitoringClient client) {
        if (client == null) {
            if (registeredPerformanceMonitoringClient == null) {
                return false;
            } else {
                registeredPerformanceMonitoringClient = null;
                return true;
            }
        }

        if (registeredPerformanceMonitoringClient == null) {
            registeredPerformanceMonitoringClient = client;
            return true;
        }

        if (client.equals(registeredPerformanceMonitoringClient)) {
            return false;
        }

        registeredPerformanceMonitoringClient = client;
        return true;
    }

    @NonNull
    public TraceDispatcher trace(@NonNull String name) {
        Preconditions.requireArgumentNotNull(name, "name");
        return new TraceDispatcher(name);
    }

    /**
     * Non-static, so its constructor reads the enclosing dispatcher's current client.
     */
    public final class TraceDispatcher {

        @Nullable
        private Trace registeredTrace;

        private TraceDispatcher(@NonNull String name) {
            Preconditions.requireArgumentNotNull(name, "name");

            // Without a client, registeredTrace stays null, so start and stop do nothing.
            if (registeredPerformanceMonitoringClient == null) {
                return;
            }

            registeredTrace = registeredPerformanceMonitoringClient.newTrace(name);
        }

        public void start() {
            if (registeredTrace != null) {
                registeredTrace.start();
            }
        }

        public void stop() {
            if (registeredTrace != null) {
                registeredTrace.stop();
            }
        }
    }
}
