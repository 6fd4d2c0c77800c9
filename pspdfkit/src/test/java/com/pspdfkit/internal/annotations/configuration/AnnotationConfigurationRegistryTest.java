/*
 * AnnotationConfigurationRegistryImpl must return, for each tool in a table, a configuration of
 * the expected class with at least one supported property. A second request through the base
 * interface must return the same instance, so each configuration is built once and then reused. A
 * tool and the annotation type of the same kind must share one configuration. Asking for a class
 * the stored configuration is not must give null rather than throw.
 */
package com.pspdfkit.internal.annotations.configuration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import androidx.test.core.app.ApplicationProvider;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.configuration.AnnotationColorConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationLineEndsConfiguration;
import com.pspdfkit.annotations.configuration.AnnotationThicknessConfiguration;
import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration;
import com.pspdfkit.annotations.configuration.MeasurementPerimeterAnnotationConfiguration;
import com.pspdfkit.annotations.configuration.NoteAnnotationConfiguration;
import com.pspdfkit.annotations.configuration.RedactionAnnotationConfiguration;
import com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration;
import com.pspdfkit.annotations.configuration.SoundAnnotationConfiguration;
import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The viewer's registry builds the configuration of each tool the creation toolbar offers with its builder, once. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationConfigurationRegistryTest {

    @Test
    public void eachBuilderMakesTheConfigurationOfItsTools() {
        // The registry is built from the plain application context.
        AnnotationConfigurationRegistryImpl registry = new AnnotationConfigurationRegistryImpl(ApplicationProvider.getApplicationContext());
        // Each row pairs a tool with the class its configuration must have. Some classes serve
        // several tools: SQUARE and MEASUREMENT_AREA_RECT both get a shape configuration.
        Object[][] expected = {
            {AnnotationTool.NOTE, NoteAnnotationConfiguration.class},
            {AnnotationTool.REDACTION, RedactionAnnotationConfiguration.class},
            {AnnotationTool.SOUND, SoundAnnotationConfiguration.class},
            {AnnotationTool.STAMP, StampAnnotationConfiguration.class},
            {AnnotationTool.MEASUREMENT_PERIMETER, MeasurementPerimeterAnnotationConfiguration.class},
            {AnnotationTool.SQUARE, ShapeAnnotationConfiguration.class},
            {AnnotationTool.MEASUREMENT_AREA_RECT, ShapeAnnotationConfiguration.class},
            {AnnotationTool.FREETEXT, FreeTextAnnotationConfiguration.class},
            {AnnotationTool.LINE, AnnotationLineEndsConfiguration.class},
            {AnnotationTool.INK, AnnotationThicknessConfiguration.class},
            {AnnotationTool.HIGHLIGHT, AnnotationColorConfiguration.class},
        };
        for (Object[] entry : expected) {
            AnnotationTool tool = (AnnotationTool) entry[0];
            // The table holds its classes as Object, so the cast to Class<AnnotationConfiguration>
            // is unchecked.
            @SuppressWarnings("unchecked")
            AnnotationConfiguration configuration = registry.get(tool, (Class<AnnotationConfiguration>) entry[1]);
            // The tool name is the failure message, so a failing row names its tool.
            assertNotNull(tool.name(), configuration);
            assertFalse(tool.name(), configuration.getSupportedProperties().isEmpty());
            // The first get builds and stores the configuration. The second get, asked for the
            // base interface, must return that same object.
            assertSame(configuration, registry.get(tool, AnnotationConfiguration.class));
        }
        // SQUARE the tool and SQUARE the annotation type must resolve to one shared configuration.
        assertSame(registry.get(AnnotationTool.SQUARE, AnnotationConfiguration.class), registry.get(AnnotationType.SQUARE, AnnotationConfiguration.class));
        // The note configuration is not a ShapeAnnotationConfiguration, so asking for that class
        // gives null.
        assertNull(registry.get(AnnotationTool.NOTE, ShapeAnnotationConfiguration.class));
    }
}
