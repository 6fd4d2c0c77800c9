package com.pspdfkit.instant.client;

import androidx.annotation.IntRange;

/**
 * The progress of a sync: a percentage and whether the sync reached its final state.
 */
public final class InstantProgress {

    @IntRange(from = 0, to = 100)
    private final int currentProgress;

    private final boolean inFinalState;

    public InstantProgress(@IntRange(from = 0, to = 100) int currentProgress, boolean inFinalState) {
        this.currentProgress = currentProgress;
        this.inFinalState = inFinalState;
    }

    /** The progress in percent. */
    @IntRange(from = 0, to = 100)
    public int getCurrentProgress() {
        return currentProgress;
    }

    public boolean isInFinalState() {
        return inFinalState;
    }
}
