package com.pspdfkit.internal.undo;

import java.util.HashMap;
import java.util.Map;

public class UndoExecutorRegistry {

    /**
     * Only one executor per edit class is kept; registering a second executor for the same class
     * replaces the first.
     */
    private final HashMap<Class<? extends Edit>, UndoExecutor> executors = new HashMap<>();

    /**
     * Adds a new executor to the registry.
     */
    public <T extends Edit> void putExecutor(UndoExecutor<T> executor) {
        executors.put(executor.getEditClass(), executor);
    }

    /**
     * Removes an existing executor from the registry.
     */
    public <T extends Edit> void removeExecutor(UndoExecutor<T> executor) {
        // Removal is by edit class, so this removes whichever executor is currently registered for
        // that class, even if it is a different instance.
        executors.remove(executor.getEditClass());
    }

    /**
     * Gets an executor for a specific edit class.
     */
    @SuppressWarnings("unchecked")
    public <T extends Edit> UndoExecutor<T> getExecutor(Class<? extends T> editClass) {
        // An exact class match wins over any superclass executor.
        UndoExecutor executor = executors.get(editClass);
        if (executor != null) {
            return executor;
        }

        // Try to find an executor for a superclass of the requested Edit.
        for (Map.Entry<Class<? extends Edit>, UndoExecutor> entry : executors.entrySet()) {
            executor = entry.getValue();
            Class<? extends Edit> executorEditClass = entry.getKey();

            if (executorEditClass.isAssignableFrom(editClass) && executor.canHandleDerivedEditClass(editClass)) {
                return executor;
            }
        }

        // Never returns null; an edit with no matching executor results in this exception, which
        // callers such as CompoundEditUndoExecutor rely on rather than null checks.
        throw new IllegalArgumentException("Unregistered Edit class " + editClass.getName() + " requests UndoExecutor.");
    }

    /**
     * Gets an executor for a specific edit object.
     */
    @SuppressWarnings("unchecked")
    public <T extends Edit> UndoExecutor<? super T> retrieveExecutor(T edit) {
        return getExecutor(edit.getClass());
    }
}
