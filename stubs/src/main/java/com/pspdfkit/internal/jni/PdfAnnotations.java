// Stand-in for the native PDF core: turns the properties the SDK hands over for an annotation (its AnnotationProperties
// flatbuffer) into a PDF annotation of a PDFBox document, with an appearance stream that PDFBox builds (this file
// builds those of stamps and redactions, for which PDFBox has none), and reads a file's annotations back into those
// properties.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.internal.fbs.Action;
import com.pspdfkit.internal.fbs.ActionType;
import com.pspdfkit.internal.fbs.AnnotationProperties;
import com.pspdfkit.internal.fbs.AnnotationReference;
import com.pspdfkit.internal.fbs.Color;
import com.pspdfkit.internal.fbs.Date;
import com.pspdfkit.internal.fbs.DrawingPoint;
import com.pspdfkit.internal.fbs.GoToAction;
import com.pspdfkit.internal.fbs.Line;
import com.pspdfkit.internal.fbs.Point;
import com.pspdfkit.internal.fbs.Quadrilateral;
import com.pspdfkit.internal.fbs.Rect;
import com.pspdfkit.internal.fbs.RenditionAction;
import com.pspdfkit.internal.fbs.URIAction;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDAppearanceContentStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.util.DateConverter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PdfAnnotations {
    /** PDF annotation subtypes, in the order of NativeAnnotationType from NOTE on. */
    static final String[] SUBTYPES = {"Text", "Link", "FreeText", "Line", "Square", "Circle", "Polygon",
            "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret", "Ink", "Popup",
            "FileAttachment", "Sound", "Widget", "Screen", "TrapNet", "Watermark", "3D", "Redact", "RichMedia"};
    /** PDF line ending names, in the order of the SDK's LineEndType. */
    private static final String[] LINE_ENDS = {"None", "Square", "Circle", "Diamond", "OpenArrow", "ClosedArrow", "Butt",
            "ROpenArrow", "RClosedArrow", "Slash"};
    /** PDF border style names, in the order of the SDK's BorderStyle. */
    private static final String[] BORDER_STYLES = {"S", "S", "D", "B", "I", "U"};
    /** PDF review state names, in the order of the SDK's AuthorState. */
    private static final String[] AUTHOR_STATES = {"None", "Accepted", "Rejected", "Cancelled", "Completed"};
    private static final Pattern DA_COLOR = Pattern.compile("([\\d.]+)\\s+([\\d.]+)\\s+([\\d.]+)\\s+rg");
    private static final Pattern DA_SIZE = Pattern.compile("([\\d.]+)\\s+Tf");

    private PdfAnnotations() {
    }

    /** The type of a PDF subtype, or null for subtypes the SDK doesn't know. */
    @Nullable
    static NativeAnnotationType type(@Nullable String subtype) {
        int index = Arrays.asList(SUBTYPES).indexOf(subtype);
        return index < 0 ? null : NativeAnnotationType.values()[index + 1];
    }

    /** A new, empty PDF annotation of the type on the page. */
    @NonNull
    static PDAnnotation create(@NonNull NativeAnnotationType type, @NonNull PDPage page) throws IOException {
        COSDictionary dictionary = new COSDictionary();
        dictionary.setName(COSName.TYPE, "Annot");
        dictionary.setName(COSName.SUBTYPE, SUBTYPES[type.ordinal() - 1]);
        dictionary.setItem(COSName.RECT, new PDRectangle(0, 0, 0, 0).getCOSArray());
        PDAnnotation annotation = PDAnnotation.createAnnotation(dictionary);
        annotation.setPage(page);
        return annotation;
    }

    /**
     * Writes the properties into the PDF annotation and builds its appearance anew. Widgets and links read from a file
     * keep what the SDK's properties don't say (their fields and actions). {@code inReplyTo} is the annotation the
     * properties reply to, {@code image} a stamp's image.
     */
    static void write(@NonNull PDDocument pdf, @NonNull PDAnnotation annotation, @NonNull NativeAnnotationType type,
            @NonNull byte[] bytes, @Nullable PDAnnotation inReplyTo, @Nullable BufferedImage image) throws IOException {
        AnnotationProperties p = AnnotationProperties.getRootAsAnnotationProperties(ByteBuffer.wrap(bytes));
        COSDictionary d = annotation.getCOSObject();
        Rect bbox = p.bbox();
        if (bbox != null) {
            d.setItem(COSName.RECT, new PDRectangle(Math.min(bbox.left(), bbox.right()), Math.min(bbox.bottom(), bbox.top()),
                    Math.abs(bbox.right() - bbox.left()), Math.abs(bbox.top() - bbox.bottom())).getCOSArray());
        }
        if (type == NativeAnnotationType.WIDGET) return;
        d.setInt(COSName.F, (int) p.flags());
        setString(d, COSName.CONTENTS, p.contents());
        setString(d, COSName.T, p.creator());
        setString(d, COSName.SUBJ, p.subject());
        setString(d, COSName.NM, p.uuid());
        setDate(d, COSName.CREATION_DATE, p.creationDate());
        setDate(d, COSName.M, p.lastModifiedDate());
        if (p.rotation() != 0) d.setInt(COSName.ROTATE, p.rotation()); else d.removeItem(COSName.ROTATE);
        if (p.alpha() != null) d.setFloat(COSName.CA, p.alpha().value()); else d.removeItem(COSName.CA);
        d.setItem(COSName.IRT, inReplyTo);
        if (p.authorState() != 0) {
            d.setString(COSName.getPDFName("State"), AUTHOR_STATES[p.authorState()]);
            d.setString(COSName.getPDFName("StateModel"), "Review");
        }
        // Free text shows its text in the colour of its default appearance and fills its box with /C.
        boolean freeText = type == NativeAnnotationType.FREETEXT;
        setColor(d, COSName.C, freeText ? p.fillColor() : p.color());
        setColor(d, COSName.IC, freeText ? null : p.fillColor());
        COSDictionary border = new COSDictionary();
        border.setFloat(COSName.W, p.lineWidth());
        border.setName(COSName.S, BORDER_STYLES[Math.min(p.borderStyle(), BORDER_STYLES.length - 1)]);
        if (p.dashArrayLength() > 0) {
            COSArray dashes = new COSArray();
            for (int i = 0; i < p.dashArrayLength(); i++) dashes.add(new COSFloat(p.dashArray(i)));
            border.setItem(COSName.D, dashes);
        }
        if (type != NativeAnnotationType.LINK || p.lineWidth() > 0) d.setItem(COSName.BS, border);
        if (p.borderEffect() == 1) {
            COSDictionary effect = new COSDictionary();
            effect.setName(COSName.S, "C");
            effect.setFloat(COSName.I, p.borderEffectIntensity());
            d.setItem(COSName.BE, effect);
        } else {
            d.removeItem(COSName.BE);
        }
        setString(d, COSName.NAME, p.iconName());
        if (type == NativeAnnotationType.NOTE) d.setBoolean(COSName.getPDFName("Open"), p.noteIsOpen());
        if (p.linesLength() > 0) {
            COSArray inkList = new COSArray();
            DrawingPoint point = new DrawingPoint();
            for (int i = 0; i < p.linesLength(); i++) {
                Line line = p.lines(i);
                float[] coordinates = new float[2 * line.drawingPointsLength()];
                for (int j = 0; j < line.drawingPointsLength(); j++) {
                    line.drawingPoints(point, j);
                    coordinates[2 * j] = point.x();
                    coordinates[2 * j + 1] = point.y();
                }
                inkList.add(floats(coordinates));
            }
            d.setItem(COSName.INKLIST, inkList);
        }
        if (p.pointsLength() > 0) {
            float[] coordinates = new float[2 * p.pointsLength()];
            for (int i = 0; i < p.pointsLength(); i++) {
                coordinates[2 * i] = p.points(i).x();
                coordinates[2 * i + 1] = p.points(i).y();
            }
            COSName key = type == NativeAnnotationType.LINE ? COSName.L : freeText ? COSName.CL : COSName.VERTICES;
            d.setItem(key, floats(type == NativeAnnotationType.LINE ? Arrays.copyOf(coordinates, 4) : coordinates));
        }
        if (p.lineEndsLength() > 0) {
            COSArray lineEnds = new COSArray();
            for (int i = 0; i < p.lineEndsLength(); i++) lineEnds.add(COSName.getPDFName(LINE_ENDS[p.lineEnds(i)]));
            d.setItem(COSName.LE, freeText ? lineEnds.get(0) : lineEnds);
        }
        if (p.quadrilateralsLength() > 0) {
            float[] quadPoints = new float[8 * p.quadrilateralsLength()];
            for (int i = 0; i < p.quadrilateralsLength(); i++) {
                Quadrilateral q = p.quadrilaterals(i);
                float[] corners = {q.topLeftX(), q.topLeftY(), q.topRightX(), q.topRightY(), q.bottomLeftX(), q.bottomLeftY(),
                        q.bottomRightX(), q.bottomRightY()};
                System.arraycopy(corners, 0, quadPoints, 8 * i, 8);
            }
            d.setItem(COSName.QUADPOINTS, floats(quadPoints));
        }
        if (freeText) {
            float[] rgb = rgb(p.color());
            d.setString(COSName.DA, String.format(Locale.US, "/Helv %.2f Tf %.3f %.3f %.3f rg", p.fontSize() > 0 ? p.fontSize() : 12f,
                    rgb == null ? 0 : rgb[0], rgb == null ? 0 : rgb[1], rgb == null ? 0 : rgb[2]));
            d.setInt(COSName.Q, p.textJustification());
            if (p.freeTextIntent() == 1) d.setName(COSName.IT, "FreeTextCallout"); else d.removeItem(COSName.IT);
        }
        if (type == NativeAnnotationType.REDACT) {
            setColor(d, COSName.getPDFName("OC"), p.outlineColor());
            setString(d, COSName.getPDFName("OverlayText"), p.overlayText());
            d.setBoolean(COSName.getPDFName("Repeat"), p.repeatOverlayText());
        }
        Action action = p.action();
        if (type == NativeAnnotationType.LINK && action != null && action.type() == ActionType.URI) {
            PDActionURI uri = new PDActionURI();
            uri.setURI(((URIAction) action.action(new URIAction())).uri());
            d.setItem(COSName.A, uri);
        } else if (type == NativeAnnotationType.LINK && action != null && action.type() == ActionType.GoTo) {
            long target = ((GoToAction) action.action(new GoToAction())).pageIndex();
            if (target >= 0 && target < pdf.getNumberOfPages()) {
                PDPageFitDestination destination = new PDPageFitDestination();
                destination.setPage(pdf.getPage((int) target));
                PDActionGoTo goTo = new PDActionGoTo();
                goTo.setDestination(destination);
                d.setItem(COSName.A, goTo);
            }
        }
        buildAppearance(pdf, annotation, type, p, image);
    }

    /** Builds the annotation's normal appearance: with PDFBox's handlers, or here for stamps and redactions. */
    static void buildAppearance(@NonNull PDDocument pdf, @NonNull PDAnnotation annotation, @NonNull NativeAnnotationType type,
            @Nullable AnnotationProperties p, @Nullable BufferedImage image) throws IOException {
        if (type == NativeAnnotationType.LINK || type == NativeAnnotationType.WIDGET) return;
        annotation.setAppearance(null);
        if (type != NativeAnnotationType.STAMP && type != NativeAnnotationType.REDACT) {
            annotation.constructAppearances(pdf);
            return;
        }
        PDRectangle rect = annotation.getRectangle();
        PDAppearanceStream stream = new PDAppearanceStream(pdf);
        stream.setBBox(new PDRectangle(rect.getWidth(), rect.getHeight()));
        stream.setResources(new org.apache.pdfbox.pdmodel.PDResources());
        try (PDAppearanceContentStream content = new PDAppearanceContentStream(stream)) {
            if (type == NativeAnnotationType.REDACT) {
                // Marked for redaction: the outline of the area.
                float[] outline = rgb(p == null ? null : p.outlineColor());
                content.setStrokingColor(outline == null ? 1f : outline[0], outline == null ? 0f : outline[1], outline == null ? 0f : outline[2]);
                content.setLineWidth(2);
                content.addRect(1, 1, rect.getWidth() - 2, rect.getHeight() - 2);
                content.stroke();
            } else if (image != null) {
                content.drawImage(LosslessFactory.createFromImage(pdf, image), 0, 0, rect.getWidth(), rect.getHeight());
            } else {
                // A text stamp: its title (or name) in its colour inside a frame of that colour.
                String text = p == null ? null : p.stampTitle() != null ? p.stampTitle() : p.iconName();
                float[] color = rgb(p == null ? null : p.color());
                if (color == null) color = new float[] {0.8f, 0.1f, 0.1f};
                content.setStrokingColor(color[0], color[1], color[2]);
                content.setNonStrokingColor(color[0], color[1], color[2]);
                content.setLineWidth(2);
                content.addRect(1, 1, rect.getWidth() - 2, rect.getHeight() - 2);
                content.stroke();
                if (text != null && !text.isEmpty()) {
                    PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
                    float width = font.getStringWidth(text) / 1000f;
                    float size = Math.max(1f, Math.min(rect.getHeight() * 0.6f, (rect.getWidth() - 8) / Math.max(width, 0.01f)));
                    content.beginText();
                    content.setFont(font, size);
                    content.newLineAtOffset((rect.getWidth() - width * size) / 2, (rect.getHeight() - size * 0.7f) / 2);
                    content.showText(text);
                    content.endText();
                }
            }
        }
        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
        appearance.setNormalAppearance(stream);
        annotation.setAppearance(appearance);
    }

    /**
     * The properties of a PDF annotation as the SDK reads them: type, page, box, colours, opacity, border, texts,
     * dates, flags, the points of each kind, icons, reply and review state, and a screen or rich media annotation's
     * asset and play options; {@code objectNumber} is the annotation's id.
     */
    @NonNull
    static byte[] read(@NonNull PDAnnotation annotation, @NonNull NativeAnnotationType type, int pageIndex, long objectNumber) {
        COSDictionary d = annotation.getCOSObject();
        FlatBufferBuilder b = new FlatBufferBuilder();
        int contents = string(b, d.getString(COSName.CONTENTS));
        int creator = string(b, d.getString(COSName.T));
        int subject = string(b, d.getString(COSName.SUBJ));
        int uuid = string(b, d.getString(COSName.NM));
        int iconName = string(b, d.getNameAsString(COSName.NAME));
        int overlayText = string(b, d.getString(COSName.getPDFName("OverlayText")));
        COSDictionary parent = d.getCOSDictionary(COSName.IRT);
        int inReplyToUuid = string(b, parent == null ? null : parent.getString(COSName.NM));
        COSDictionary border = d.getCOSDictionary(COSName.BS);
        COSArray dashes = border == null ? null : border.getCOSArray(COSName.D);
        int dashArray = dashes == null ? 0 : AnnotationProperties.createDashArrayVector(b,
                dashes.toCOSNumberIntegerList().stream().mapToInt(Integer::intValue).toArray());
        int lines = 0;
        COSArray inkList = d.getCOSArray(COSName.INKLIST);
        if (type == NativeAnnotationType.INK && inkList != null) {
            int[] lineOffsets = new int[inkList.size()];
            for (int i = 0; i < inkList.size(); i++) {
                float[] coordinates = inkList.getObject(i) instanceof COSArray ? ((COSArray) inkList.getObject(i)).toFloatArray() : new float[0];
                Line.startDrawingPointsVector(b, coordinates.length / 2);
                for (int j = coordinates.length / 2 - 1; j >= 0; j--) DrawingPoint.createDrawingPoint(b, coordinates[2 * j], coordinates[2 * j + 1], 0);
                int drawingPoints = b.endVector();
                Line.startLine(b);
                Line.addDrawingPoints(b, drawingPoints);
                lineOffsets[i] = Line.endLine(b);
            }
            lines = AnnotationProperties.createLinesVector(b, lineOffsets);
        }
        COSArray pointArray = d.getCOSArray(type == NativeAnnotationType.LINE ? COSName.L
                : type == NativeAnnotationType.FREETEXT ? COSName.CL : COSName.VERTICES);
        int points = 0;
        if (pointArray != null) {
            float[] coordinates = pointArray.toFloatArray();
            AnnotationProperties.startPointsVector(b, coordinates.length / 2);
            for (int i = coordinates.length / 2 - 1; i >= 0; i--) Point.createPoint(b, coordinates[2 * i], coordinates[2 * i + 1]);
            points = b.endVector();
        }
        COSBase lineEndsEntry = d.getDictionaryObject(COSName.LE);
        List<String> lineEndNames = new ArrayList<>();
        if (lineEndsEntry instanceof COSName) lineEndNames.add(((COSName) lineEndsEntry).getName());
        if (lineEndsEntry instanceof COSArray) lineEndNames.addAll(((COSArray) lineEndsEntry).toCOSNameStringList());
        int lineEnds = lineEndNames.isEmpty() ? 0 : AnnotationProperties.createLineEndsVector(b, toShorts(lineEndNames));
        COSArray quadPoints = d.getCOSArray(COSName.QUADPOINTS);
        int quadrilaterals = 0;
        if (quadPoints != null) {
            float[] q = quadPoints.toFloatArray();
            AnnotationProperties.startQuadrilateralsVector(b, q.length / 8);
            for (int i = q.length / 8 - 1; i >= 0; i--) {
                Quadrilateral.createQuadrilateral(b, q[8 * i], q[8 * i + 1], q[8 * i + 2], q[8 * i + 3], q[8 * i + 4], q[8 * i + 5],
                        q[8 * i + 6], q[8 * i + 7]);
            }
            quadrilaterals = b.endVector();
        }
        Media media = type == NativeAnnotationType.SCREEN || type == NativeAnnotationType.RICHMEDIA ? media(d) : null;
        int assetName = string(b, media == null ? null : media.name);
        int action = 0;
        COSDictionary rendition = d.getCOSDictionary(COSName.A);
        if (type == NativeAnnotationType.SCREEN && rendition != null && "Rendition".equals(rendition.getNameAsString(COSName.S))) {
            COSDictionary screen = rendition.getCOSDictionary(COSName.getPDFName("AN"));
            COSObjectKey key = screen == null ? null : screen.getKey();
            int reference = AnnotationReference.createAnnotationReference(b, 0, key == null ? objectNumber : key.getNumber(), 0, 0);
            int table = RenditionAction.createRenditionAction(b, rendition.getInt(COSName.getPDFName("OP"), 0), reference, 0);
            Action.startAction(b);
            Action.addType(b, ActionType.Rendition);
            Action.addAction(b, table);
            action = Action.endAction(b);
        }

        AnnotationProperties.startAnnotationProperties(b);
        AnnotationProperties.addType(b, (short) type.ordinal());
        AnnotationProperties.addPageIndex(b, pageIndex);
        PDRectangle rect = annotation.getRectangle();
        if (rect != null) {
            AnnotationProperties.addBbox(b, Rect.createRect(b, rect.getLowerLeftX(), rect.getLowerLeftY(), rect.getUpperRightX(),
                    rect.getUpperRightY()));
        }
        if (contents != 0) AnnotationProperties.addContents(b, contents);
        if (creator != 0) AnnotationProperties.addCreator(b, creator);
        if (subject != 0) AnnotationProperties.addSubject(b, subject);
        if (uuid != 0) AnnotationProperties.addUuid(b, uuid);
        if (iconName != 0) AnnotationProperties.addIconName(b, iconName);
        if (overlayText != 0) AnnotationProperties.addOverlayText(b, overlayText);
        if (inReplyToUuid != 0) AnnotationProperties.addInReplyToUuid(b, inReplyToUuid);
        if (parent != null && parent.getKey() != null) AnnotationProperties.addInReplyTo(b, (int) parent.getKey().getNumber());
        if (dashArray != 0) AnnotationProperties.addDashArray(b, dashArray);
        if (lines != 0) AnnotationProperties.addLines(b, lines);
        if (points != 0) AnnotationProperties.addPoints(b, points);
        if (lineEnds != 0) AnnotationProperties.addLineEnds(b, lineEnds);
        if (quadrilaterals != 0) AnnotationProperties.addQuadrilaterals(b, quadrilaterals);
        if (assetName != 0) AnnotationProperties.addAssetName(b, assetName);
        if (action != 0) AnnotationProperties.addAction(b, action);
        if (media != null) AnnotationProperties.addMediaOptions(b, media.options);
        boolean freeText = type == NativeAnnotationType.FREETEXT;
        String defaultAppearance = d.getString(COSName.DA);
        Integer color = freeText ? daColor(defaultAppearance) : color(d.getCOSArray(COSName.C));
        Integer fill = color(d.getCOSArray(freeText ? COSName.C : COSName.IC));
        if (color != null) AnnotationProperties.addColor(b, Color.createColor(b, color & 0xFFFFFFFFL));
        if (fill != null) AnnotationProperties.addFillColor(b, Color.createColor(b, fill & 0xFFFFFFFFL));
        Integer outline = color(d.getCOSArray(COSName.getPDFName("OC")));
        if (outline != null) AnnotationProperties.addOutlineColor(b, Color.createColor(b, outline & 0xFFFFFFFFL));
        if (d.containsKey(COSName.CA)) AnnotationProperties.addAlpha(b, com.pspdfkit.internal.fbs.Float.createFloat(b, d.getFloat(COSName.CA, 1)));
        COSArray oldBorder = d.getCOSArray(COSName.BORDER);
        float width = border != null ? border.getFloat(COSName.W, 1) : oldBorder != null && oldBorder.size() > 2
                && oldBorder.getObject(2) instanceof COSNumber ? ((COSNumber) oldBorder.getObject(2)).floatValue() : 1;
        AnnotationProperties.addLineWidth(b, width);
        String style = border == null ? null : border.getNameAsString(COSName.S);
        if (style != null) AnnotationProperties.addBorderStyle(b, (short) Math.max(1, Arrays.asList(BORDER_STYLES).lastIndexOf(style)));
        COSDictionary effect = d.getCOSDictionary(COSName.BE);
        if (effect != null && "C".equals(effect.getNameAsString(COSName.S))) {
            AnnotationProperties.addBorderEffect(b, (short) 1);
            AnnotationProperties.addBorderEffectIntensity(b, effect.getFloat(COSName.I, 0));
        }
        addDate(b, d, COSName.CREATION_DATE, true);
        addDate(b, d, COSName.M, false);
        AnnotationProperties.addFlags(b, d.getInt(COSName.F, 0));
        if (d.containsKey(COSName.ROTATE)) AnnotationProperties.addRotation(b, d.getInt(COSName.ROTATE, 0));
        if (type == NativeAnnotationType.NOTE) AnnotationProperties.addNoteIsOpen(b, d.getBoolean(COSName.getPDFName("Open"), false));
        int state = Arrays.asList(AUTHOR_STATES).indexOf(d.getString(COSName.getPDFName("State")));
        if (state > 0) AnnotationProperties.addAuthorState(b, (short) state);
        if (freeText) {
            Matcher size = DA_SIZE.matcher(defaultAppearance == null ? "" : defaultAppearance);
            if (size.find()) AnnotationProperties.addFontSize(b, Float.parseFloat(size.group(1)));
            AnnotationProperties.addTextJustification(b, (byte) d.getInt(COSName.Q, 0));
            if ("FreeTextCallout".equals(d.getNameAsString(COSName.IT))) AnnotationProperties.addFreeTextIntent(b, (byte) 1);
        }
        if (type == NativeAnnotationType.REDACT) AnnotationProperties.addRepeatOverlayText(b, d.getBoolean(COSName.getPDFName("Repeat"), false));
        AnnotationProperties.finishAnnotationPropertiesBuffer(b, AnnotationProperties.endAnnotationProperties(b));
        return b.sizedByteArray();
    }

    /** The media of a screen or rich media annotation: its file's name and embedded stream, and its play options. */
    static final class Media {
        @Nullable String name;
        @Nullable COSStream stream;
        /** The SDK's MediaOptions as bits: auto play (1) and controls (2). */
        int options;

        /** The embedded file's data, or null when there is none or it can't be read. */
        @Nullable
        byte[] data() {
            if (stream == null) return null;
            try (java.io.InputStream in = stream.createInputStream()) {
                return in.readAllBytes();
            } catch (IOException e) {
                return null;
            }
        }
    }

    /**
     * The media a screen annotation's rendition action plays (its media clip's embedded file; controls when its play
     * parameters say so; auto play when the annotation's page open or page visible action plays it), or the first asset
     * of a rich media annotation (auto play when it is activated as its page opens or becomes visible; controls when
     * its presentation shows a toolbar). Null without embedded media.
     */
    @Nullable
    static Media media(@NonNull COSDictionary annotation) {
        COSDictionary fileSpecification = null;
        Media media = new Media();
        COSDictionary rendition = annotation.getCOSDictionary(COSName.A);
        COSDictionary content = annotation.getCOSDictionary(COSName.getPDFName("RichMediaContent"));
        if (rendition != null && rendition.getCOSDictionary(COSName.R) != null) {
            COSDictionary mediaRendition = rendition.getCOSDictionary(COSName.R);
            COSDictionary clip = mediaRendition.getCOSDictionary(COSName.C);
            fileSpecification = clip == null ? null : clip.getCOSDictionary(COSName.D);
            COSDictionary parameters = mediaRendition.getCOSDictionary(COSName.P);
            for (COSName key : new COSName[] {COSName.getPDFName("MH"), COSName.getPDFName("BE")}) {
                COSDictionary play = parameters == null ? null : parameters.getCOSDictionary(key);
                if (play != null && play.getBoolean(COSName.C, false)) media.options |= 2;
            }
            COSDictionary actions = annotation.getCOSDictionary(COSName.AA);
            if (actions != null && (actions.containsKey(COSName.getPDFName("PO")) || actions.containsKey(COSName.getPDFName("PV")))) {
                media.options |= 1;
            }
        } else if (content != null) {
            COSDictionary assets = content.getCOSDictionary(COSName.getPDFName("Assets"));
            COSArray names = assets == null ? null : assets.getCOSArray(COSName.NAMES);
            if (names != null && names.size() >= 2 && names.getObject(1) instanceof COSDictionary) {
                fileSpecification = (COSDictionary) names.getObject(1);
                media.name = names.getString(0);
            }
            COSDictionary settings = annotation.getCOSDictionary(COSName.getPDFName("RichMediaSettings"));
            COSDictionary activation = settings == null ? null : settings.getCOSDictionary(COSName.getPDFName("Activation"));
            String condition = activation == null ? null : activation.getNameAsString(COSName.getPDFName("Condition"));
            if ("PO".equals(condition) || "PV".equals(condition)) media.options |= 1;
            COSDictionary presentation = activation == null ? null : activation.getCOSDictionary(COSName.getPDFName("Presentation"));
            if (presentation != null && presentation.getBoolean(COSName.getPDFName("Toolbar"), false)) media.options |= 2;
        }
        if (fileSpecification == null) return null;
        if (media.name == null) {
            media.name = fileSpecification.getString(COSName.UF) != null ? fileSpecification.getString(COSName.UF)
                    : fileSpecification.getString(COSName.F);
        }
        COSDictionary embedded = fileSpecification.getCOSDictionary(COSName.EF);
        COSBase stream = embedded == null ? null : embedded.getDictionaryObject(COSName.F);
        if (stream instanceof COSStream) media.stream = (COSStream) stream;
        return media;
    }

    @NonNull
    private static COSArray floats(@NonNull float... values) {
        COSArray array = new COSArray();
        array.setFloatArray(values);
        return array;
    }

    private static int string(@NonNull FlatBufferBuilder b, @Nullable String value) {
        return value == null ? 0 : b.createString(value);
    }

    private static short[] toShorts(@NonNull List<String> lineEndNames) {
        short[] values = new short[lineEndNames.size()];
        for (int i = 0; i < values.length; i++) values[i] = (short) Math.max(0, Arrays.asList(LINE_ENDS).indexOf(lineEndNames.get(i)));
        return values;
    }

    private static void setString(@NonNull COSDictionary d, @NonNull COSName key, @Nullable String value) {
        if (value == null || value.isEmpty()) d.removeItem(key); else d.setString(key, value);
    }

    private static void setDate(@NonNull COSDictionary d, @NonNull COSName key, @Nullable Date date) {
        if (date == null || date.unixtime() == 0) {
            d.removeItem(key);
            return;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(date.unixtime() * 1000L);
        d.setDate(key, calendar);
    }

    private static void addDate(@NonNull FlatBufferBuilder b, @NonNull COSDictionary d, @NonNull COSName key, boolean creation) {
        Calendar calendar = DateConverter.toCalendar(d.getString(key));
        if (calendar == null) return;
        int date = Date.createDate(b, calendar.getTimeInMillis() / 1000L);
        if (creation) AnnotationProperties.addCreationDate(b, date); else AnnotationProperties.addLastModifiedDate(b, date);
    }

    /** An opaque colour as red, green and blue from 0 to 1; null when absent or fully transparent. */
    @Nullable
    private static float[] rgb(@Nullable Color color) {
        if (color == null || (color.aarrggbb() >>> 24) == 0) return null;
        long argb = color.aarrggbb();
        return new float[] {((argb >> 16) & 0xff) / 255f, ((argb >> 8) & 0xff) / 255f, (argb & 0xff) / 255f};
    }

    private static void setColor(@NonNull COSDictionary d, @NonNull COSName key, @Nullable Color color) {
        float[] rgb = rgb(color);
        if (rgb == null) d.removeItem(key); else d.setItem(key, floats(rgb));
    }

    /** A colour array (gray, RGB or CMYK) as an opaque ARGB colour, or null. */
    @Nullable
    private static Integer color(@Nullable COSArray components) {
        float[] c = components == null ? new float[0] : components.toFloatArray();
        float r, g, b;
        if (c.length == 1) {
            r = g = b = c[0];
        } else if (c.length == 3) {
            r = c[0];
            g = c[1];
            b = c[2];
        } else if (c.length == 4) {
            r = (1 - c[0]) * (1 - c[3]);
            g = (1 - c[1]) * (1 - c[3]);
            b = (1 - c[2]) * (1 - c[3]);
        } else {
            return null;
        }
        return 0xFF000000 | (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
    }

    /** The fill colour a default appearance string sets for the text, or null. */
    @Nullable
    private static Integer daColor(@Nullable String defaultAppearance) {
        Matcher matcher = DA_COLOR.matcher(defaultAppearance == null ? "" : defaultAppearance);
        if (!matcher.find()) return null;
        return color(floats(Float.parseFloat(matcher.group(1)), Float.parseFloat(matcher.group(2)), Float.parseFloat(matcher.group(3))));
    }
}
