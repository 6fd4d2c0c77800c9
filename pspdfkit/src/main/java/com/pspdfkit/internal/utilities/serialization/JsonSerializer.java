/*
 * Two-way conversion between T and JSONObject; either direction may take null or return null.
 */
package com.pspdfkit.internal.utilities.serialization;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface JsonSerializer<T> {

    @Nullable
    JSONObject serialize(@Nullable T item);

    @Nullable
    T deserialize(@Nullable JSONObject json);
}
