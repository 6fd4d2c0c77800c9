package com.pspdfkit.internal.utilities.serialization;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonSerializationUtils {

    /**
     * Returns the JSONArray representation of the provided Java List.
     *
     * @param list The list to convert to a JSONArray
     *
     * @return The converted JSONArray, or {@code null} if the list is {@code null}
     */
    public static JSONArray toJsonArray(@Nullable List<?> list) {
        // A null list maps to null rather than an empty array, which keeps the two cases distinct.
        if (list == null) {
            return null;
        }

        JSONArray array = new JSONArray();
        for (Object value : list) {
            // Elements go in as is. Nested lists and maps are not converted here.
            array.put(value);
        }
        return array;
    }

    @Nullable
    public static List<Long> toLongList(@Nullable JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return null;
        }

        List<Long> longList = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            longList.add(jsonArray.getLong(i));
        }
        return longList;
    }

    @Nullable
    public static List<Float> toFloatList(@Nullable JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return null;
        }

        List<Float> floatList = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            // The value is read as a double and narrowed to float, so some precision can be lost.
            floatList.add((float) jsonArray.getDouble(i));
        }
        return floatList;
    }
}
