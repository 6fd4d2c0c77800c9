package com.pspdfkit.internal.performanceMonitoring;

/**
 * A trace tracks the execution of a specific task of the app.
 */
public interface Trace {

    /**
     * Starts the trace.
     */
    void start();

    /**
     * Stops the trace.
     */
    void stop();
}
