package com.pspdfkit.internal.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

import com.pspdfkit.datastructures.ImmutableDate;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.exceptions.PSPDFKitException;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.fbs.AnnotationProperties;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativeAnnotationManager;
import com.pspdfkit.internal.utilities.OrderedSet;
import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Set;

/**
 * A class representing a set of properties of an {@link com.pspdfkit.annotations.Annotation}, and
 * maintains its state by marking properties as dirty based on if they have been updated since a read of the map
 * was performed.
 *
 * <p>This class can be used in two ways:
 * 1) Modify values freely on the map itself.
 * 2) Call {@link #setProperties(AnnotationPropertyMap)} to copy the values from another map to this one.
 * <p>
 * This class is thread-safe.
 */
public final class AnnotationPropertyMap implements Cloneable {

    /** The capacity hint for {@link #dirtyFields}. */
    private static final int DIRTY_FIELDS_INITIAL_SIZE = 50;

    /** The wrapped property map. */
    @NonNull
    private final SparseArrayCompat<Object> propertiesMap;

    /** The set of all keys inside {@link #propertiesMap} that have been marked as dirty (modified in some way). */
    @NonNull
    private final OrderedSet<Integer> dirtyFields;

    /**
     * Were any properties modified since the map was set up (by actual calls to setter methods, even ones that don't
     * actually modify the underlying data)?
     */
    private boolean isModified;

    @Nullable
    private OnPropertyChangeListener propertyChangeListener;
    /**
     * Are we currently synchronizing native updates into the object? Temporarily disables all hooks
     * that would otherwise trigger (e.g. property dirty state updates).
     */
    private boolean isSyncingFromNative;

    /**
     * Starts empty, unmodified and with no listener, so nothing is reported until a listener is
     * set.
     */
    public AnnotationPropertyMap() {
        propertiesMap = new SparseArrayCompat<>();
        dirtyFields = new OrderedSet<>(DIRTY_FIELDS_INITIAL_SIZE);
        isModified = false;
    }

    /**
     * An AnnotationPropertyMap constructed in this way will notify the listener when the map is modified.
     */
    public AnnotationPropertyMap(@NonNull OnPropertyChangeListener propertyChangeListener) {
        this();
        this.propertyChangeListener = propertyChangeListener;
    }

    /**
     * Takes a shallow copy of the other map's values but none of its dirty state, modified flag or
     * listener, so the copy starts clean.
     */
    public AnnotationPropertyMap(@NonNull AnnotationPropertyMap other) {
        propertiesMap = other.propertiesMap.clone();
        dirtyFields = new OrderedSet<>(DIRTY_FIELDS_INITIAL_SIZE);
        isModified = false;
    }

    /**
     * Used as is, without copying, so the caller hands over both containers.
     */
    private AnnotationPropertyMap(@NonNull SparseArrayCompat<Object> propertiesMap,
                                  @NonNull OrderedSet<Integer> dirtyFields, boolean isModified) {
        this.propertiesMap = propertiesMap;
        this.dirtyFields = dirtyFields;
        this.isModified = isModified;
    }

    public void setOnPropertyChangeListener(@Nullable OnPropertyChangeListener propertyChangeListener) {
        this.propertyChangeListener = propertyChangeListener;
    }

    /**
     * Check if the given property key is present in this map.
     *
     * @param key property key
     * @return true if present
     */
    public synchronized boolean containsKey(int key) {
        // A stored null can't be told apart from a missing key here, and the put methods never
        // store null anyway.
        return propertiesMap.get(key) != null;
    }

    /**
     * Removes a key from this map (and clears its dirty state).
     *
     * @param key property key
     */
    public synchronized void removeKey(int key) {
        propertiesMap.remove(key);
        dirtyFields.remove(Integer.valueOf(key));
    }

    /**
     * Performs a copy of all properties in the given properties map into this one.
     *
     * @param other set of new properties to copy over to this map
     */
    public synchronized void setProperties(@NonNull AnnotationPropertyMap other) {
        // The listener must be called before the clear below, while the old values can still be
        // read.
        compareMapsForPropertyChanges(this, other);
        propertiesMap.clear();
        // Unlike setPropertiesDirty, nothing is marked dirty and the modified flag is left alone.
        for (int i = 0, size = other.propertiesMap.size(); i < size; i++) {
            int key = other.propertiesMap.keyAt(i);
            propertiesMap.put(key, other.propertiesMap.get(key));
        }
    }

    /**
     * Performs a copy of all properties in the given properties map into this one.
     * The difference from {@link #setProperties(AnnotationPropertyMap)} is that this
     * method will also mark all properties as dirty.
     *
     * @param other set of new properties to copy over to this map
     */
    public synchronized void setPropertiesDirty(@NonNull AnnotationPropertyMap other) {
        compareMapsForPropertyChanges(this, other);
        propertiesMap.clear();
        // Keys present here but absent from the other map are dropped without being marked dirty
        // or reported to the listener.
        for (int i = 0, size = other.propertiesMap.size(); i < size; i++) {
            int key = other.propertiesMap.keyAt(i);
            propertiesMap.put(key, other.propertiesMap.get(key));
            dirtyFields.add(key);
            isModified = true;
        }
    }

    /**
     * Manually marks a property as dirty.
     *
     * @param annotationPropertyKey key to mark as dirty
     */
    public synchronized void setPropertyDirty(int annotationPropertyKey) {
        dirtyFields.add(annotationPropertyKey);
        isModified = true;
    }

    /**
     * Notifies the listener about every property of the new map whose value differs from the old map.
     */
    private void compareMapsForPropertyChanges(@NonNull AnnotationPropertyMap oldProperties,
                                               @NonNull AnnotationPropertyMap newProperties) {

        // Updates pulled in from native are not reported as user changes.
        if (propertyChangeListener == null || isSyncingFromNative) {
            return;
        }
        // Only keys of the new map are checked, so removed keys go unreported. Values are compared
        // by reference, so equal but distinct objects still count as a change.
        for (int i = 0, size = newProperties.propertiesMap.size(); i < size; i++) {
            int key = newProperties.propertiesMap.keyAt(i);
            Object oldValue = oldProperties.propertiesMap.get(key);
            Object newValue = newProperties.propertiesMap.get(key);
            if (oldValue != newValue) {
                propertyChangeListener.onPropertyChanged(key, oldValue, newValue);
            }
        }
    }

    /**
     * Returns the low level set of dirty fields. Package private. Do not turn into a public API!
     */
    @NonNull
    OrderedSet<Integer> getDirtyFields() {
        return dirtyFields;
    }

    // region Property types

    public void put(int key, @Nullable Integer value) {
        putValueOrRemoveIfNull(key, value);
    }

    public void put(int key, @Nullable String value) {
        putValueOrRemoveIfNull(key, value);
    }

    public void put(int key, @Nullable RectF value) {
        putValueOrRemoveIfNull(key, value);
    }

    public void put(int key, @Nullable Date value) {
        // We store this as an ImmutableDate, so that we don't have to clone it
        // every time we read from the properties. We can't clone the date here
        // either, because passed-in dates could be mutated after they're placed
        // in the map.
        putValueOrRemoveIfNull(key, value == null ? null : new ImmutableDate(value));
    }

    public void put(int key, @Nullable Boolean value) {
        putValueOrRemoveIfNull(key, value);
    }

    // Fallback for values of any other type.
    public void put(int key, @Nullable Object value) {
        putValueOrRemoveIfNull(key, value);
    }

    /**
     * A null value means the key is removed, so the map never holds null values.
     */
    private synchronized void putValueOrRemoveIfNull(int key, @Nullable Object value) {
        Object oldValue = propertiesMap.get(key);
        // An old value of null means that this key was removed from the properties
        // in the propertiesMap, so there's no point in setting it to null again.
        // Doing so would result in double-callbacks in our listeners.
        if (oldValue == null && value == null) {
            // Leaves both the dirty state and the modified flag untouched, so removing a missing
            // key is not counted as a change.
            return;
        } else if (value == null) {
            propertiesMap.remove(key);
        } else {
            propertiesMap.put(key, value);
        }
        // While syncing from native, values are stored but not marked dirty or reported, so the
        // native state isn't written back as a local edit.
        if (!isSyncingFromNative) {
            dirtyFields.add(key);
            isModified = true;
            // Uses a reference check, so putting the same instance again marks the key dirty but
            // doesn't notify the listener.
            if (propertyChangeListener != null && oldValue != value) {
                propertyChangeListener.onPropertyChanged(key, oldValue, value);
            }
        }
    }

    @Nullable
    public synchronized <T> T get(int key, @NonNull Class<T> expectedClass) {
        Object value = propertiesMap.get(key);

        if (value == null) {
            return null;
        }

        // A stored value of the wrong type throws instead of returning null, which keeps a wrong
        // read from being hidden.
        if (!expectedClass.isInstance(value)) {
            throw new IllegalArgumentException(
                    "Property with key " + key + " is not a " + expectedClass.getName());
        }

        return expectedClass.cast(value);
    }

    /**
     * Returns a value or the passed-in default if there was none.
     */
    @NonNull
    public synchronized <T> T get(int key, @NonNull Class<T> expectedClass, @NonNull T defaultValue) {
        Object value = propertiesMap.get(key);

        if (value == null) {
            // The default is returned only for a missing key; a value of the wrong type still
            // throws.
            return defaultValue;
        }

        if (!expectedClass.isInstance(value)) {
            throw new IllegalArgumentException(
                    "Property with key " + key + " is not a " + expectedClass.getName());
        }

        return expectedClass.cast(value);
    }

    @Nullable
    public String getString(int key) {
        return get(key, String.class);
    }

    @NonNull
    public String getString(int key, @NonNull String defaultValue) {
        return get(key, String.class, defaultValue);
    }

    @Nullable
    public Integer getInteger(int key) {
        return get(key, Integer.class);
    }

    @NonNull
    public Integer getInteger(int key, int defaultValue) {
        return get(key, Integer.class, defaultValue);
    }

    @Nullable
    public Float getFloat(int key) {
        return get(key, Float.class);
    }

    @NonNull
    public Float getFloat(int key, float defaultValue) {
        return get(key, Float.class, defaultValue);
    }

    @Nullable
    public Date getDate(int key) {
        // This works for values from put(Date) because ImmutableDate is checked as a Date here.
        return get(key, Date.class);
    }

    @NonNull
    public Date getDate(int key, @NonNull Date defaultValue) {
        return get(key, Date.class, defaultValue);
    }

    @Nullable
    public Boolean getBoolean(int key) {
        return get(key, Boolean.class);
    }

    @NonNull
    public Boolean getBoolean(int key, boolean defaultValue) {
        return get(key, Boolean.class, defaultValue);
    }

    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // Synchronization from/to NDK
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Clears all modifications that the map has seen (all dirty fields and whether at least one field has been modified at all).
     */
    public synchronized void clearModified() {
        dirtyFields.clear();
        isModified = false;
    }

    /**
     * @return True if this map contains any dirty properties, false otherwise.
     */
    public synchronized boolean isDirty() {
        // Differs from wasModified: this is cleared after each native sync, while the modified
        // flag stays set until clearModified.
        return !dirtyFields.isEmpty();
    }

    /**
     * Were any properties added, updated or removed at all?
     */
    public synchronized boolean wasModified() {
        return isModified;
    }

    /**
     * Synchronize the properties in this map to the given {@link NativeAnnotation}'s native
     * instance, but only if the map is dirty (otherwise this method is a no-op). On
     * success, this method returns {@code true} and stores the bounding box returned by
     * the native side, if any. Additionally, the last-modified property will be updated
     * to the current date. After return, all dirty entries will be cleared.
     *
     * @return True if the properties were modified, false otherwise.
     */
    public boolean synchronizeToNativeObject(@NonNull AnnotationProviderImpl annotationProviderImpl,
                                             @NonNull NativeAnnotation nativeAnnotation) {
        // Mind the locking order, we need to lock the annotation provider first to prevent deadlocks.
        synchronized (annotationProviderImpl) {
            synchronized (this) {
                // The license is checked only when there is something to write, so a clean map
                // never throws.
                if (dirtyFields.isEmpty()) {
                    // Nothing to do here.
                    return false;
                }

                if (!Modules.getFeatures().canEditAnnotationsOrSignaturesWithLicense()) {
                    throw new InvalidPSPDFKitLicenseException("Your license does not allow annotation editing.");
                }

                // NDK -> update existing annotation
                FlatBufferBuilder deletedBuilder = new FlatBufferBuilder();
                // Removals and updates go into separate buffers that are passed to native together
                // in one call.
                int removalList = AnnotationFlatbufferWriter.readFrom(this).writeDeletedPropertiesTo(deletedBuilder);
                deletedBuilder.finish(removalList);

                FlatBufferBuilder buffer = new FlatBufferBuilder();
                int offset = AnnotationFlatbufferWriter.readFrom(this).writeUpdatedPropertiesTo(buffer);
                buffer.finish(offset);
                RectF boundingBox = annotationProviderImpl.setProperties(nativeAnnotation, buffer.sizedByteArray(), deletedBuilder.sizedByteArray());
                // The bounding box and modification date are put directly, not through put, so the
                // dirty set stays empty after the sync.
                if (boundingBox != null) {
                    // Bounding box property.
                    propertiesMap.put(9, boundingBox);
                }

                // Always update the last-modified property in order to properly track annotation state.
                propertiesMap.put(8, new Date());
                // The modified flag is left set, so wasModified still reports the edits after a
                // sync.
                dirtyFields.clear();
            }
        }

        return true;
    }

    /**
     * Sync all properties from the given native instance into the given AnnotationPropertyMap.
     *
     * @param nativeAnnotationManager instance containing the native instance
     * @param nativeAnnotation        native instance to synchronize into map
     */
    public synchronized void synchronizeFromNative(@NonNull NativeAnnotationManager nativeAnnotationManager,
                                                   @NonNull NativeAnnotation nativeAnnotation) {
        // The flag is always reset when this method returns, even if fetching the properties throws.
        isSyncingFromNative = true;
        try {
            final byte[] propertiesBuffer = nativeAnnotationManager.getProperties(nativeAnnotation);

            if (propertiesBuffer == null) {
                throw new PSPDFKitException(String.format("Couldn't fetch properties for annotation %s: %s",
                        nativeAnnotation, nativeAnnotation.getAnnotationId()));
            }

            // The whole native buffer is read and written through the normal put path, with dirty
            // tracking turned off.
            final AnnotationProperties fbsAnnotationProperties = AnnotationProperties.getRootAsAnnotationProperties(ByteBuffer.wrap(propertiesBuffer));

            AnnotationFlatbufferReader.readFrom(fbsAnnotationProperties).writeTo(this);
        } finally {
            isSyncingFromNative = false;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Overrides
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public synchronized int hashCode() {
        // This hashes keys and values in index order, so two maps holding the same entries give
        // the same hash, just as equals expects.
        int result = 0;
        for (int i = 0; i < propertiesMap.size(); i++) {
            int key = propertiesMap.keyAt(i);
            int valueHash = propertiesMap.valueAt(i) != null ? propertiesMap.valueAt(i).hashCode() : 0;
            result = 37 * result + key;
            result = 37 * result + valueHash;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return equals(o, null);
    }

    public boolean equals(Object o, @Nullable Set<Integer> excludedKeys) {
        if (this == o) return true;
        if (!(o instanceof AnnotationPropertyMap)) {
            return false;
        }

        final AnnotationPropertyMap that;
        synchronized (o) {
            that = new AnnotationPropertyMap((AnnotationPropertyMap) o);
        }

        synchronized (this) {
            // The sizes are compared even when excludedKeys is set, so an excluded key that is present
            // on only one side still makes the maps unequal.
            if (this.propertiesMap.size() != that.propertiesMap.size()) {
                return false;
            }
            for (int i = 0; i < this.propertiesMap.size(); i++) {
                int key = this.propertiesMap.keyAt(i);
                if (excludedKeys != null && excludedKeys.contains(key)) {
                    continue;
                }
                if (this.propertiesMap.get(key) == that.propertiesMap.get(key)) {
                    continue;
                }

                // Keys missing on the other side give null, and since this side never stores null, the
                // call to equals below returns false.
                if (this.propertiesMap.get(key) == null && that.propertiesMap.get(key) != null) {
                    return false;
                }

                if (!this.propertiesMap.get(key).equals(that.propertiesMap.get(key))) {
                    return false;
                }
            }
            return true;
        }
    }

    // Whether toString prints friendly property names instead of raw keys.
    private static boolean logPropertyNames = false;

    @NonNull
    @Override
    public String toString() {
        return "AnnotationPropertyMap{" +
                propertiesToString() +
                "}";
    }

    private String propertiesToString() {
        final int length = propertiesMap.size();
        if (logPropertyNames && length > 0) {
            // A rough size guess of about 28 characters per entry, so 10 entries reserve 280.
            final StringBuilder buffer = new StringBuilder(length * 28);
            buffer.append('{');
            for (int i = 0; i < length; i++) {
                if (i > 0) {
                    buffer.append(", ");
                }
                final int key = propertiesMap.keyAt(i);
                buffer.append(AnnotationPropertyConstants.friendlyName(key));
                buffer.append('=');
                final Object value = propertiesMap.valueAt(i);
                buffer.append(value);
            }
            buffer.append('}');
            return buffer.toString();
        } else {
            return propertiesMap.toString();
        }
    }

    public interface OnPropertyChangeListener {
        void onPropertyChanged(int key, @Nullable Object oldValue, @Nullable Object newValue);

    }

}
