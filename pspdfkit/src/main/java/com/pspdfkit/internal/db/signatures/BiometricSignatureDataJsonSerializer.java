/*
 * Converts BiometricSignatureData to and from a JSONObject with four keys: pressure points, time
 * points, input method and touch radius. Serialize writes all four, while deserialize sets on the
 * builder only the keys present, so absent keys keep the builder's defaults. A null input yields
 * null, and a JSONException is logged and then rethrown unchecked.
 */
package com.pspdfkit.internal.db.signatures;

import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.serialization.JsonSerializationUtils;
import com.pspdfkit.internal.utilities.serialization.JsonSerializer;
import com.pspdfkit.signatures.BiometricSignatureData;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.exceptions.Exceptions;

import org.json.JSONException;
import org.json.JSONObject;

public class BiometricSignatureDataJsonSerializer implements JsonSerializer<BiometricSignatureData> {

    private static final String KEY_PRESSURE_POINTS_LIST = "pressurePoints";
    private static final String KEY_TIME_POINTS_LIST = "timePoints";
    private static final String KEY_INPUT_METHOD = "inputMethod";
    private static final String KEY_TOUCH_RADIUS = "touchRadius";

    @Override
    public @Nullable JSONObject serialize(@Nullable BiometricSignatureData source) {
        if (source == null) {
            return null;
        }

        JSONObject result = new JSONObject();

        try {
            result.put(KEY_PRESSURE_POINTS_LIST, JsonSerializationUtils.toJsonArray(source.getPressurePoints()));
            result.put(KEY_TIME_POINTS_LIST, JsonSerializationUtils.toJsonArray(source.getTimePoints()));
            // The enum constant name is stored so that valueOf in deserialize can restore it; with
            // org.json, putting a null value removes the key, so a missing input method comes back
            // as absent.
            result.put(KEY_INPUT_METHOD, source.getInputMethod() != null ? source.getInputMethod().name() : null);
            result.put(KEY_TOUCH_RADIUS, source.getTouchRadius());
        } catch (JSONException e) {
            PdfLog.e("PSPDFKit.Signatures", e, "Error while serializing biometric signature data.");
            // Exceptions.propagate wraps the checked JSONException in a RuntimeException, letting
            // the method keep the interface signature.
            throw Exceptions.propagate(e);
        }
        return result;
    }

    @Override
    public @Nullable BiometricSignatureData deserialize(@Nullable JSONObject source) {
        if (source == null) {
            return null;
        }

        try {
            final BiometricSignatureData.Builder builder = new BiometricSignatureData.Builder();

            if (source.has(KEY_PRESSURE_POINTS_LIST)) {
                builder.setPressurePoints(JsonSerializationUtils.toFloatList(source.getJSONArray(KEY_PRESSURE_POINTS_LIST)));
            }

            if (source.has(KEY_TIME_POINTS_LIST)) {
                builder.setTimePoints(JsonSerializationUtils.toLongList(source.getJSONArray(KEY_TIME_POINTS_LIST)));
            }

            if (source.has(KEY_INPUT_METHOD)) {
                // valueOf throws IllegalArgumentException for a name that is not a constant, and
                // the JSONException handler below does not catch it.
                builder.setInputMethod(BiometricSignatureData.InputMethod.valueOf(source.getString(KEY_INPUT_METHOD)));
            }

            if (source.has(KEY_TOUCH_RADIUS)) {
                // JSON numbers are read back as double and narrowed to the float the builder
                // takes.
                builder.setTouchRadius((float) source.getDouble(KEY_TOUCH_RADIUS));
            }

            return builder.build();
        } catch (JSONException e) {
            PdfLog.e("PSPDFKit.Signatures", e, "Error while deserializing biometric signature data.");
            throw Exceptions.propagate(e);
        }
    }
}
