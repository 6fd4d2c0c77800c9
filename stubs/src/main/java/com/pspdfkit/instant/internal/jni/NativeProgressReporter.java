// Stand-in for the native PDF core: the progress of a sync transfer and its observers.
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArrayList;

public final class NativeProgressReporter {
    @NonNull private final CopyOnWriteArrayList<NativeProgressObserver> observers = new CopyOnWriteArrayList<>();
    private double currentProgress;
    private boolean inFinalState;

    NativeProgressReporter() {
    }

    public void addObserver(@NonNull NativeProgressObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(@NonNull NativeProgressObserver observer) {
        observers.remove(observer);
    }

    /** In percent. */
    public double getCurrentProgress() {
        return currentProgress;
    }

    public boolean isInFinalState() {
        return inFinalState;
    }

    /** Reports the transfer as complete to the observers. */
    void finish() {
        currentProgress = 100;
        inFinalState = true;
        for (NativeProgressObserver observer : observers) {
            observer.onProgress(this);
            observer.onSuccess(this);
        }
    }
}
