// Stand-in for the native PDF core: per-document key-value data, kept in memory.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

public final class NativeDocumentData {
    @NonNull private final HashMap<String, Object> values = new HashMap<>();

    NativeDocumentData() {
    }

    @NonNull
    public synchronized ArrayList<String> getKeys() {
        return new ArrayList<>(values.keySet());
    }

    /** Each getter returns null when the key holds no value of its type. */
    @Nullable
    public synchronized Integer getInt(@NonNull String key) {
        return get(key, Integer.class);
    }

    @Nullable
    public synchronized Float getFloat(@NonNull String key) {
        return get(key, Float.class);
    }

    @Nullable
    public synchronized String getString(@NonNull String key) {
        return get(key, String.class);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public synchronized ArrayList<Integer> getIntList(@NonNull String key) {
        return (ArrayList<Integer>) getList(key, Integer.class);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public synchronized ArrayList<Float> getFloatList(@NonNull String key) {
        return (ArrayList<Float>) getList(key, Float.class);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public synchronized ArrayList<String> getStringList(@NonNull String key) {
        return (ArrayList<String>) getList(key, String.class);
    }

    /** Putting null clears the key. */
    public synchronized void putString(@NonNull String key, @Nullable String value) {
        put(key, value);
    }

    public synchronized void putInt(@NonNull String key, int value) {
        put(key, value);
    }

    public synchronized void putFloat(@NonNull String key, float value) {
        put(key, value);
    }

    public synchronized void putStringList(@NonNull String key, @Nullable ArrayList<String> value) {
        put(key, value == null ? null : new ArrayList<>(value));
    }

    public synchronized void putIntList(@NonNull String key, @Nullable ArrayList<Integer> value) {
        put(key, value == null ? null : new ArrayList<>(value));
    }

    public synchronized void putFloatList(@NonNull String key, @Nullable ArrayList<Float> value) {
        put(key, value == null ? null : new ArrayList<>(value));
    }

    public synchronized void clearKey(@NonNull String key) {
        values.remove(key);
    }

    public synchronized void clear() {
        values.clear();
    }

    private void put(@NonNull String key, @Nullable Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Nullable
    private <T> T get(@NonNull String key, @NonNull Class<T> type) {
        Object value = values.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /** A copy of the stored list, when it is a list of the given element type (an empty list counts). */
    @Nullable
    private ArrayList<?> getList(@NonNull String key, @NonNull Class<?> elementType) {
        Object value = values.get(key);
        if (!(value instanceof ArrayList)) {
            return null;
        }
        for (Object element : (ArrayList<?>) value) {
            if (!elementType.isInstance(element)) {
                return null;
            }
        }
        return new ArrayList<>((ArrayList<?>) value);
    }
}
