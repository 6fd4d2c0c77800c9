package com.pspdfkit.internal.performanceMonitoring;

import androidx.annotation.NonNull;

/**
 * A client implementation of this interface normally forwards calls to a specific performance-monitoring tool.
 */
public interface PerformanceMonitoringClient {

    /**
     * Creates a new trace.
     *
     * @param traceName The name of the new trace.
     * @return A new trace.
     */
    @NonNull
    Trace newTrace(@NonNull String traceName);
}
