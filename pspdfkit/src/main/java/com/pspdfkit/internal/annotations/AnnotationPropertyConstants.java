/*
 * Turns integer annotation property keys, the same numbers the flatbuffer reader stores values
 * under, into readable names. The table is filled once, when the class is initialized, and is only
 * read afterwards. friendlyName falls back to a generated label for any key the table lacks.
 */
package com.pspdfkit.internal.annotations;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;

/**
 * Names of the annotation property keys, for logging.
 */
public final class AnnotationPropertyConstants {

    /**
     * The keys are sparse (0 to 27, then values such as 100, 1000 and 11002), which suits a sparse
     * array better than a plain array indexed by key.
     */
    private static final SparseArrayCompat<String> NAMES = new SparseArrayCompat<>();

    static {
        // Alternating key and name; the loop reads the entries in pairs, so each key must be
        // followed by its name, and a key listed twice keeps the later name.
        final Object[] names = {
            0, "type", 1, "pageIndex", 2, "name", 3, "contents", 4, "subject", 5, "richTextContents", 6, "creator",
            7, "creationDate", 8, "lastModifiedDate", 9, "boundingBox", 10, "color", 11, "fillColor", 12, "alpha",
            13, "borderColor", 14, "borderStyle", 15, "borderDashArray", 16, "flags", 17, "inReplyTo", 18, "rotation",
            19, "authorState", 20, "uuid", 21, "inReplyToUuid", 22, "contentSize", 23, "blendMode", 24, "borderEffect",
            25, "borderEffectIntensity", 26, "variant", 27, "group", 100, "lines", 101, "lineWidth", 102, "lineEnds",
            103, "points", 104, "lineIntent", 105, "polylineIntent", 1000, "freeTextIntent", 1001, "fontName",
            1002, "fontSize", 1004, "fontStrokeColor", 1005, "textJustification", 1006, "textVerticalAlignment",
            1007, "textInsets", 2000, "isSignature", 3000, "action", 3001, "additionalActions", 4000, "iconName",
            4001, "noteIsOpen", 5001, "quadrilaterals", 6001, "subtext", 6002, "stampTitle", 7000, "mediaWindowType",
            7001, "mediaOptions", 7002, "assetName", 7003, "assetResourceReference", 8001, "outlineColor",
            8002, "overlayText", 8003, "repeatOverlayText", 9001, "customData", 10001, "soundBits",
            10002, "soundRate", 10003, "soundChannels", 10004, "soundEncoding", 11001, "measurementPrecision",
            11002, "measurementScale",
        };
        for (int i = 0; i < names.length; i += 2) {
            NAMES.put((Integer) names[i], (String) names[i + 1]);
        }
    }

    private AnnotationPropertyConstants() {
    }

    /** The name of a property key, or "unknown(key)". */
    @NonNull
    public static String friendlyName(int key) {
        // For example, 18 gives rotation, while 999, which the table lacks, gives unknown(999).
        final String name = NAMES.get(key);
        return name != null ? name : "unknown(" + key + ")";
    }
}
