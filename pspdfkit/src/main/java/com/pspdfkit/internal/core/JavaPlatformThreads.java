/*
 * Gives the native layer Java-backed threading by starting a named thread that runs the supplied
 * native function, and by reporting whether the caller is on the Android main thread.
 */
package com.pspdfkit.internal.core;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativePlatformThreads;
import com.pspdfkit.internal.jni.NativeThreadFunc;
import com.pspdfkit.internal.jni.NativeThreadPriority;

public class JavaPlatformThreads extends NativePlatformThreads {

    @Override
    public void createThread(@NonNull String name, @NonNull NativeThreadFunc threadFunc, @NonNull NativeThreadPriority priority) {
        // For now, we ignore the priority.

        Thread thread = new Thread(threadFunc::runThread, name);
        // As a daemon thread, it does not keep the process alive once all non-daemon threads have
        // finished.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public Boolean isMainThread() {
        // A thread without a Looper gets null from myLooper, so it is reported as not the main
        // thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
