package com.pspdfkit.internal.document.datastore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.jni.NativeDocumentData;
import com.pspdfkit.internal.jni.NativeDocumentDataStore;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.Utilities;

import java.util.List;

/**
 * Class for storing and managing a set of named special values associated with a PDF document.
 */
public class DocumentData {
    /**
     * Both native handles are fixed at construction; every access goes through them.
     */
    @NonNull
    private final NativeDocumentDataStore nativeDataStore;
    @NonNull
    private final NativeDocumentData nativeData;

    /**
     * Package-private, so instances are only created inside this package.
     */
    DocumentData(@NonNull NativeDocumentDataStore dataStore, @NonNull NativeDocumentData data) {
        this.nativeDataStore = dataStore;
        this.nativeData = data;
    }

    /**
     * Get a list of all keys used in the Document Data store.
     *
     * @return A list of the keys in this store.
     */
    @NonNull
    public synchronized List<String> getKeys() {
        // Synchronized on this instance like every other method here, so reads and writes through
        // one instance never interleave.
        return nativeData.getKeys();
    }

    /**
     * Get an Integer object from the Document Data store.
     *
     * @param key The desired key.
     * @return The value associated with the given key. Zero if no value is found.
     */
    public synchronized int getInt(@NonNull String key) {
        // Uses 0 as the default, so a stored zero and a missing key look the same to the caller.
        return getInt(key, 0);
    }

    /**
     * Get an Integer object from the Document Data store.
     *
     * @param key The desired key.
     * @param defaultValue Default value to be used if no value is found.
     * @return The value associated with the given key. {@code defaultValue} if no value is found.
     */
    public synchronized int getInt(@NonNull String key, int defaultValue) {
        // Fails fast on a null key before any native call.
        Preconditions.requireArgumentNotNull(key, "key");
        Integer i = nativeData.getInt(key);
        // A null from native means no value is stored, and the default is returned instead.
        return (i == null) ? defaultValue : i;
    }

    /**
     * Get a Float object from the Document Data store.
     *
     * @param key The desired key.
     * @return The value associated with the given key. Zero if no value is found.
     */
    public synchronized float getFloat(@NonNull String key) {
        // Uses 0 as the default, so a stored zero and a missing key look the same to the caller.
        return getFloat(key, 0f);
    }

    /**
     * Get a Float object from the Document Data store.
     *
     * @param key The desired key.
     * @param defaultValue Default value to be used if no value is found.
     * @return The value associated with the given key. {@code defaultValue} if no value is found.
     */
    public synchronized float getFloat(@NonNull String key, float defaultValue) {
        Preconditions.requireArgumentNotNull(key, "key");
        Float i = nativeData.getFloat(key);
        // A null from native means no value is stored, and the default is returned instead.
        return (i == null) ? defaultValue : i;
    }

    /**
     * Get a String object from the Document Data store.
     *
     * @param key The desired key.
     * @return The value associated with the given key, or `null`.
     */
    @Nullable
    public synchronized String getString(@NonNull String key) {
        Preconditions.requireArgumentNotNull(key, "key");
        // Returns null when no value is stored, with no default applied.
        return nativeData.getString(key);
    }

    /**
     * Get a list of integers from the Document Data store.
     *
     * @param key The desired key.
     * @return The value associated with the given key, or `null`.
     */
    @Nullable
    public synchronized List<Integer> getIntList(@NonNull String key) {
        Preconditions.requireArgumentNotNull(key, "key");
        // Returns null when no list is stored for the key.
        return nativeData.getIntList(key);
    }

    /**
     * Get a list of floats from the Document Data store.
     *
     * @param key The desired key.
     * @return The value associated with the given key, or `null`.
     */
    @Nullable
    public synchronized List<Float> getFloatList(@NonNull String key) {
        Preconditions.requireArgumentNotNull(key, "key");
        return nativeData.getFloatList(key);
    }

    /**
     * Get a list of Strings from the Document Data store.
     *
     * @param key The desired key.
     * @return The value associated with the given key, or `null`.
     */
    @Nullable
    public synchronized List<String> getStringList(@NonNull String key) {
        Preconditions.requireArgumentNotNull(key, "key");
        return nativeData.getStringList(key);
    }

    /**
     * Set a String object in the Document Data store.
     *
     * @param key The desired key.
     * @param value What to map the key to.
     */
    public synchronized void putString(@NonNull String key, @Nullable String value) {
        Preconditions.requireArgumentNotNull(key, "key");
        // The value may be null; the call is passed to native unchanged.
        nativeData.putString(key, value);
    }

    /**
     * Set an Integer object in the Document Data store.
     *
     * @param key The desired key.
     * @param value What to map the key to.
     */
    public synchronized void putInt(@NonNull String key, int value) {
        Preconditions.requireArgumentNotNull(key, "key");
        nativeData.putInt(key, value);
    }

    /**
     * Set a Float object in the Document Data store.
     *
     * @param key The desired key.
     * @param value What to map the key to.
     */
    public synchronized void putFloat(@NonNull String key, float value) {
        Preconditions.requireArgumentNotNull(key, "key");
        nativeData.putFloat(key, value);
    }

    /**
     * Set a list of Strings in the Document Data store.
     *
     * @param key The desired key.
     * @param value What to map the key to.
     */
    public synchronized void putStringList(@NonNull String key, @Nullable List<String> value) {
        Preconditions.requireArgumentNotNull(key, "key");
        // The list is converted to an ArrayList before the native call; the value may be null.
        nativeData.putStringList(key, Utilities.listToArrayList(value));
    }

    /**
     * Set a list of Integers in the Document Data store.
     *
     * @param key The desired key.
     * @param value What to map the key to.
     */
    public synchronized void putIntList(@NonNull String key, @Nullable List<Integer> value) {
        Preconditions.requireArgumentNotNull(key, "key");
        // The list is converted to an ArrayList before the native call; the value may be null.
        nativeData.putIntList(key, Utilities.listToArrayList(value));
    }

    /**
     * Set a list of Floats in the Document Data store.
     *
     * @param key The desired key.
     * @param value What to map the key to.
     */
    public synchronized void putFloatList(@NonNull String key, @Nullable List<Float> value) {
        Preconditions.requireArgumentNotNull(key, "key");
        // The list is converted to an ArrayList before the native call; the value may be null.
        nativeData.putFloatList(key, Utilities.listToArrayList(value));
    }

    /**
     * Clear a value from the Document Data store.
     *
     * @param key The desired key.
     */
    public synchronized void clearValue(@NonNull String key) {
        Preconditions.requireArgumentNotNull(key, "key");
        // Removes only the given key; all other keys stay.
        nativeData.clearKey(key);
    }

    /**
     * Clear all data from the Document Data store.
     */
    public synchronized void clear() {
        // Removes every key held by this instance, with no key check needed.
        nativeData.clear();
    }
}
