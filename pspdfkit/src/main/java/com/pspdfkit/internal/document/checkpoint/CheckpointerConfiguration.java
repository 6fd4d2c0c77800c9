/*
 * Holds the immutable checkpoint settings: maximum checkpoint age, storage folder name and timed
 * write interval. Only the nested Builder can create an instance. It starts from defaults, lets
 * chained setters override them, and build() copies the current values into a new instance.
 */
package com.pspdfkit.internal.document.checkpoint;

import androidx.annotation.NonNull;

/**
 * Allows configuration of document checkpointing and its behavior.
 */
public class CheckpointerConfiguration {

    /**
     * Maximum age of existing checkpoints, in milliseconds.
     */
    public final long maxAllowedCheckpointAgeMs;

    /**
     * Name of the folder where checkpoints get stored.
     */
    @NonNull
    public final String checkpointFolder;

    /**
     * Approximate interval between consecutive writes of a timed checkpoint, in milliseconds.
     */
    public final long timedCheckpointIntervalMs;

    public static class Builder {

        /**
         * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is seven days. The final 1000L turns the
         * product into a long.
         */
        private long maxAllowedCheckpointAgeMs = 7 * 24 * 60 * 60 * 1000L;
        @NonNull private String checkpointFolder = "PSPDFDocumentCheckpoints";
        /**
         * 30 × 1000 = 30,000 ms, which is 30 seconds.
         */
        private long timedCheckpointIntervalMs = 30 * 1000L;

        @NonNull
        public Builder setMaxAllowedCheckpointAgeMs(long maxAllowedCheckpointAgeMs) {
            this.maxAllowedCheckpointAgeMs = maxAllowedCheckpointAgeMs;
            return this;
        }

        @NonNull
        public Builder setCheckpointFolder(@NonNull String checkpointFolder) {
            this.checkpointFolder = checkpointFolder;
            return this;
        }

        @NonNull
        public Builder setTimedCheckpointIntervalMs(long timedCheckpointIntervalMs) {
            this.timedCheckpointIntervalMs = timedCheckpointIntervalMs;
            return this;
        }

        @NonNull
        public CheckpointerConfiguration build() {
            // Each call creates a new instance from the builder's current values, so one builder
            // can produce several configurations.
            return new CheckpointerConfiguration(maxAllowedCheckpointAgeMs, checkpointFolder, timedCheckpointIntervalMs);
        }
    }

    /**
     * The constructor is private, so the Builder is the only way to create an instance.
     */
    private CheckpointerConfiguration(long maxAllowedCheckpointAgeMs, @NonNull String checkpointFolder, long timedCheckpointIntervalMs) {
        this.maxAllowedCheckpointAgeMs = maxAllowedCheckpointAgeMs;
        this.checkpointFolder = checkpointFolder;
        this.timedCheckpointIntervalMs = timedCheckpointIntervalMs;
    }
}
