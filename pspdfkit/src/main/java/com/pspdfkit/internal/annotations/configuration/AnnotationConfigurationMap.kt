package com.pspdfkit.internal.annotations.configuration

import java.util.HashMap

/**
 * This class represents a mapping between the annotation configuration keys and their currently assigned values.
 */
class AnnotationConfigurationMap {

    /**
     * Keys hash by identity, and the value type is kept in each key's type parameter rather than
     * in the map. A read through the same key object therefore gets back the type that was
     * written.
     */
    private val properties: HashMap<AnnotationConfigurationKey<*>, Any> = HashMap()

    /**
     * Associates the specified value with the specified key in the map.
     * If the map previously contained a mapping for the key, the old value is replaced.
     *
     * @param key key for which the specified value should be associated.
     * @param value value to be associated with specified key; must not be null.
     * @return this map.
     */
    fun <T> put(key: AnnotationConfigurationKey<T>, value: T): AnnotationConfigurationMap {
        // A null value fails this cast with NullPointerException before the map changes, so a key
        // is either absent or bound to a non-null value. This is why both getters can treat null
        // as "absent".
        properties[key] = value as Any
        // Returning the map lets several put calls be chained in one expression.
        return this
    }

    /**
     * Returns the value to which the specified key is mapped, or [defaultValue] if this map contains no mapping for the key.
     *
     * For example `get(AnnotationConfigurationKey.DEFAULT_COLOR, Color.RED)` will always return a Int value.
     *
     * @param key key whose associated value is to be returned.
     * @param defaultValue the value that should be returned if the key isn't bound to any value.
     *
     * @return the value to which the specified key is mapped, or [defaultValue] if this map contains no mapping for the key.
     */
    fun <T> get(key: AnnotationConfigurationKey<T>, defaultValue: T): T {
        // The lookup matches the exact key object, so a key built elsewhere with the same type
        // parameter misses and yields the default.
        val value = properties.get(key)
        // Absent and null mean the same thing here, because put never stores null.
        return if (value == null) {
            defaultValue
        } else {
            // This cast cannot fail for values stored through put with this key. The type
            // parameter ties the stored value's type to the key's T.
            key.cast(value)
        }
    }

    /**
     * Returns the value to which the specified key is mapped, `null` if this map contains no mapping for the key.
     *
     * @param key key whose associated value is to be returned.
     *
     * @return the value to which the specified key is mapped, or `null` if this map contains no mapping for the key.
     */
    operator fun <T> get(key: AnnotationConfigurationKey<T>): T? {
        // Here a missing key returns null and never a default, so callers must handle absence
        // themselves.
        val value = properties.get(key)
        return if (value == null) {
            null
        } else {
            key.cast(value)
        }
    }
}
