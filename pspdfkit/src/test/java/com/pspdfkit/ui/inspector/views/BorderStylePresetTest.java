/*
 * Tests BorderStylePreset equality: a dash array given with a non-dashed style is dropped, so
 * presets rebuilt from annotation values equal and hash like the offered constants, while a
 * different dash array or style keeps them apart.
 */
package com.pspdfkit.ui.inspector.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;

import org.junit.Test;

import java.util.Arrays;

public class BorderStylePresetTest {

    @Test
    public void onlyDashedBordersKeepADashArray() {
        BorderStylePreset solid = new BorderStylePreset(BorderStyle.SOLID, BorderEffect.NO_EFFECT, 0f, Arrays.asList(3, 3));
        assertNull(solid.getDashArray());
        // So a solid preset read back from an annotation with a stale dash array is the offered one.
        assertEquals(BorderStylePreset.SOLID, solid);
    }

    @Test
    public void presetsReadFromAnnotationsMatchTheOfferedOnes() {
        BorderStylePreset dashed = new BorderStylePreset(BorderStyle.DASHED, BorderEffect.NO_EFFECT, 0f, Arrays.asList(3, 3));
        assertEquals(BorderStylePreset.DASHED_3_3, dashed);
        // Equal hash codes too, so a rebuilt preset finds the constant in hash-based collections.
        assertEquals(BorderStylePreset.DASHED_3_3.hashCode(), dashed.hashCode());
        // Only the dash array differs: [1, 3] against [3, 3].
        assertNotEquals(BorderStylePreset.DASHED_3_3,
            new BorderStylePreset(BorderStyle.DASHED, BorderEffect.NO_EFFECT, 0f, Arrays.asList(1, 3)));
        assertNotEquals(BorderStylePreset.SOLID, BorderStylePreset.CLOUDY);
        assertFalse(new BorderStylePreset(BorderStyle.NONE).hasBorder());
    }
}
