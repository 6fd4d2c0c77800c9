/*
 * Annotation properties are written to flatbuffers and read back, and these tests check that
 * annotations rebuilt from the read-back map match the originals. roundTrip marks every property
 * of an annotation as dirty in a new map, writes that map with AnnotationFlatbufferWriter, and
 * parses the bytes as an AnnotationProperties root. AnnotationFlatbufferReader then fills a fresh
 * map from it. Each test builds a new annotation of the same class from that map with the (map,
 * false) constructor. It compares the common properties, then the ones the type adds: fill, border
 * width, lines, text size, points, rects or a link action.
 */
package com.pspdfkit.internal.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import com.google.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.internal.fbs.AnnotationProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Annotation properties travel to the native core as flatbuffers: what the writer writes reads back equal. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationFlatbufferTest {

    /** The writer's bytes for all properties, read back into a new property map. */
    private static AnnotationPropertyMap roundTrip(Annotation annotation) {
        // The writer is asked only for updated properties, so marking every property of the
        // annotation dirty in a new map makes it emit all of them.
        AnnotationPropertyMap all = new AnnotationPropertyMap();
        all.setPropertiesDirty(annotation.getInternal().getProperties());
        FlatBufferBuilder builder = new FlatBufferBuilder();
        // finish records the root offset returned by the write. sizedByteArray then takes only the
        // bytes the builder used.
        builder.finish(AnnotationFlatbufferWriter.readFrom(all).writeUpdatedPropertiesTo(builder));
        AnnotationPropertyMap read = new AnnotationPropertyMap();
        AnnotationFlatbufferReader.readFrom(AnnotationProperties.getRootAsAnnotationProperties(ByteBuffer.wrap(builder.sizedByteArray()))).writeTo(read);
        return read;
    }

    /**
     * Type, box, color and contents are the properties every annotation checked here shares.
     */
    private static void assertCommonPropertiesEqual(Annotation expected, Annotation actual) {
        assertEquals(expected.getType(), actual.getType());
        assertEquals(expected.getBoundingBox(), actual.getBoundingBox());
        assertEquals(expected.getColor(), actual.getColor());
        assertEquals(expected.getContents(), actual.getContents());
    }

    @Test
    public void annotationsOfEachKindReadBackAsWritten() {
        // Box from x 10 to 50 and y 20 to 60, with y growing upward.
        SquareAnnotation square = new SquareAnnotation(0, new RectF(10, 60, 50, 20));
        square.setColor(0xFFFF0000);
        square.setFillColor(0xFF00FF00);
        square.setBorderWidth(3f);
        square.setContents("a square");
        SquareAnnotation squareRead = new SquareAnnotation(roundTrip(square), false);
        assertCommonPropertiesEqual(square, squareRead);
        assertEquals(square.getFillColor(), squareRead.getFillColor());
        // A delta of 0 means the border width must come back exactly as 3.
        assertEquals(3f, squareRead.getBorderWidth(), 0f);

        InkAnnotation ink = new InkAnnotation(1);
        // One line of three points. setLines takes a list of lines, each a list of points.
        ink.setLines(Collections.singletonList(Arrays.asList(new PointF(1, 2), new PointF(3, 4), new PointF(5, 1))));
        ink.setColor(0xFF0000FF);
        InkAnnotation inkRead = new InkAnnotation(roundTrip(ink), false);
        assertCommonPropertiesEqual(ink, inkRead);
        // List equality compares the points pair by pair, so order and count must survive the
        // trip.
        assertEquals(ink.getLines(), inkRead.getLines());

        FreeTextAnnotation freeText = new FreeTextAnnotation(0, new RectF(0, 100, 200, 0), "Some text");
        freeText.setTextSize(18f);
        FreeTextAnnotation freeTextRead = new FreeTextAnnotation(roundTrip(freeText), false);
        assertCommonPropertiesEqual(freeText, freeTextRead);
        // The text size must come back exactly as set.
        assertEquals(18f, freeTextRead.getTextSize(), 0f);

        List<PointF> points = Arrays.asList(new PointF(0, 0), new PointF(10, 0), new PointF(5, 8));
        PolygonAnnotation polygon = new PolygonAnnotation(2, points);
        // The polygon is on page 2. Its points must come back in the same order.
        assertEquals(points, new PolygonAnnotation(roundTrip(polygon), false).getPoints());

        HighlightAnnotation highlight = new HighlightAnnotation(0, Collections.singletonList(new RectF(1, 9, 40, 2)));
        HighlightAnnotation highlightRead = new HighlightAnnotation(roundTrip(highlight), false);
        assertCommonPropertiesEqual(highlight, highlightRead);
        assertEquals(highlight.getRects(), highlightRead.getRects());
    }

    @Test
    public void anActionReadsBackAsWritten() {
        LinkAnnotation link = new LinkAnnotation(0);
        link.setBoundingBox(new RectF(0, 20, 20, 0));
        // The action must survive as a GoToAction to page index 2.
        link.setAction(new GoToAction(2));
        LinkAnnotation read = new LinkAnnotation(roundTrip(link), false);
        assertTrue(read.getAction() instanceof GoToAction);
        assertEquals(2, ((GoToAction) read.getAction()).getPageIndex());
    }
}
