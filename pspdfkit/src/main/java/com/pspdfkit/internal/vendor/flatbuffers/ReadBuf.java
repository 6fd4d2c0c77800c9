package com.pspdfkit.internal.vendor.flatbuffers;

/**
 * Every read takes an absolute index into the buffer instead of using a current position.
 */
public interface ReadBuf {
    /**
     * Get a boolean value at the given index
     * @param index The position to get the value
     * @return The boolean value
     */
    boolean getBoolean(int index);

    /**
     * Get a byte value at the given index
     * @param index The position to get the value
     * @return The byte value
     */
    byte get(int index);

    /**
     * Get a short value at the given index
     * @param index The position to get the value
     * @return The short value
     */
    short getShort(int index);

    /**
     * Get an int value at the given index
     * @param index The position to get the value
     * @return The int value
     */
    int getInt(int index);

    /**
     * Get a long value at the given index
     * @param index The position to get the value
     * @return The long value
     */
    long getLong(int index);

    /**
     * Get an float value at the given index
     * @param index The position to get the value
     * @return The float value
     */
    float getFloat(int index);

    /**
     * Get an double value at the given index
     * @param index The position to get the value
     * @return The double value
     */
    double getDouble(int index);

    /**
     * Get a string value starting at the given index
     * @param index The position to get the value
     * @param len The length of the string
     * @return The string value
     */
    String getString(int index, int len);

    /**
     * The backing array can be longer than limit(), and only the bytes below limit() hold valid
     * data.
     */
    byte[] data();

    /**
     * Limit of valid data in this buffer
     * @return length of valid data
     */
    int limit();
}
