// Stand-in for the native PDF core: the annotations of a document, kept in memory and as PDF annotations of their pages
// in the sources' PDFBox documents (written from the properties the SDK hands over, see PdfAnnotations), so that pages
// are rendered and saved with them. A page's annotations are read from its source with PDFBox when the page is first
// asked for: its form widgets (with their actions and the scripts of their fields), its links to pages of the same
// file, to URIs or to scripts, and the annotations of the other subtypes the SDK knows.
package com.pspdfkit.internal.jni;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.flatbuffers.FlatBufferBuilder;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public final class NativeAnnotationManager {
    /** The annotations of each page, in z-order (the first is drawn first). */
    @NonNull private final HashMap<Integer, ArrayList<NativeAnnotation>> pages = new HashMap<>();
    /** Ids are given out above the object numbers of the document's sources. */
    long nextAnnotationId = 1;

    @NonNull private final NativeDocument document;

    NativeAnnotationManager(@NonNull NativeDocument document) {
        this.document = document;
    }

    @NonNull
    public synchronized ArrayList<NativeAnnotation> getAnnotations(int pageIndex) {
        return new ArrayList<>(page(pageIndex));
    }

    @Nullable
    public synchronized NativeAnnotation getAnnotation(int pageIndex, long annotationId) {
        for (NativeAnnotation annotation : page(pageIndex)) {
            if (annotation.getAnnotationId() != null && annotation.getAnnotationId() == annotationId) {
                return annotation;
            }
        }
        return null;
    }

    /**
     * Adds an annotation without properties at the z-index (clamped to the page's annotations). A
     * preferred object number is used when no annotation of the document has it yet.
     */
    @NonNull
    public synchronized NativeAnnotation createAnnotation(int pageIndex, @NonNull NativeAnnotationType type,
            @Nullable Integer preferredObjectNumber, int zIndex) {
        long id = preferredObjectNumber != null && !isIdUsed(preferredObjectNumber) ? preferredObjectNumber : nextAnnotationId;
        nextAnnotationId = Math.max(nextAnnotationId, id + 1);
        NativeAnnotation annotation = new NativeAnnotation(id, pageIndex, null, type);
        ArrayList<NativeAnnotation> annotations = page(pageIndex);
        int index = Math.max(0, Math.min(zIndex, annotations.size()));
        NativePage page = document.getPage(pageIndex);
        if (page != null && type != NativeAnnotationType.NONE) {
            synchronized (page.provider.pdf) {
                try {
                    PDAnnotation pdfAnnotation = PdfAnnotations.create(type, page.provider.pdf.getPage(page.pageIndex));
                    insertIntoPage(page.pdfPage(), pdfAnnotation, index < annotations.size() ? annotations.get(index) : null);
                    annotation.pdfAnnotation = pdfAnnotation;
                    annotation.pdf = page.provider.pdf;
                    page.provider.annotationIds.put(pdfAnnotation.getCOSObject(), id);
                } catch (IOException ignored) {
                    // An annotation that can't be made in the page is kept in memory alone.
                }
            }
        }
        annotations.add(index, annotation);
        return annotation;
    }

    public synchronized void removeAnnotation(@NonNull NativeAnnotation annotation) {
        if (annotation.getPageIndex() != null) {
            page(annotation.getPageIndex()).remove(annotation);
            NativePage page = document.getPage(annotation.getPageIndex());
            if (page != null && annotation.pdfAnnotation != null) {
                synchronized (page.provider.pdf) {
                    removeFromPage(page.pdfPage(), annotation.pdfAnnotation);
                    page.provider.annotationIds.remove(annotation.pdfAnnotation.getCOSObject());
                }
            }
        }
    }

    /** Moves the annotation to the z-index (clamped to its page's annotations). */
    public synchronized void moveAnnotation(@NonNull NativeAnnotation annotation, int zIndex) {
        if (annotation.getPageIndex() == null) {
            return;
        }
        ArrayList<NativeAnnotation> annotations = page(annotation.getPageIndex());
        if (annotations.remove(annotation)) {
            int index = Math.max(0, Math.min(zIndex, annotations.size()));
            NativePage page = document.getPage(annotation.getPageIndex());
            if (page != null && annotation.pdfAnnotation != null) {
                synchronized (page.provider.pdf) {
                    removeFromPage(page.pdfPage(), annotation.pdfAnnotation);
                    insertIntoPage(page.pdfPage(), annotation.pdfAnnotation, index < annotations.size() ? annotations.get(index) : null);
                }
            }
            annotations.add(index, annotation);
        }
    }

    /** Puts the PDF annotation into its page's /Annots, before that of {@code next} (at the end without it). */
    private static void insertIntoPage(@NonNull COSDictionary page, @NonNull PDAnnotation pdfAnnotation, @Nullable NativeAnnotation next) {
        COSArray annots = page.getCOSArray(COSName.ANNOTS);
        if (annots == null) {
            annots = new COSArray();
            page.setItem(COSName.ANNOTS, annots);
        }
        int index = next == null || next.pdfAnnotation == null ? -1 : indexIn(annots, next.pdfAnnotation);
        annots.add(index < 0 ? annots.size() : index, pdfAnnotation.getCOSObject());
    }

    private static void removeFromPage(@NonNull COSDictionary page, @NonNull PDAnnotation pdfAnnotation) {
        COSArray annots = page.getCOSArray(COSName.ANNOTS);
        int index = annots == null ? -1 : indexIn(annots, pdfAnnotation);
        if (index >= 0) annots.remove(index);
    }

    private static int indexIn(@NonNull COSArray annots, @NonNull PDAnnotation pdfAnnotation) {
        for (int i = 0; i < annots.size(); i++) {
            if (annots.getObject(i) == pdfAnnotation.getCOSObject()) return i;
        }
        return -1;
    }

    /**
     * Keeps the properties as the annotation's full property set, and its bounding box for hit
     * detection, and writes them into its PDF annotation; no bounding box is computed here, so null is returned.
     */
    @Nullable
    public RectF setProperties(@NonNull NativeAnnotation annotation, @NonNull byte[] properties, @Nullable RectF boundingBox) {
        annotation.properties = properties;
        annotation.boundingBox = boundingBox == null ? null : new RectF(boundingBox);
        writeToPage(annotation);
        return null;
    }

    /** Writes the annotation's properties (and image) into its PDF annotation, with a new appearance. */
    void writeToPage(@NonNull NativeAnnotation annotation) {
        NativePage page = annotation.getPageIndex() == null ? null : document.getPage(annotation.getPageIndex());
        if (page == null || annotation.pdfAnnotation == null || annotation.properties == null) return;
        // Looked up first: the annotations are locked before a document, never after.
        PDAnnotation repliedTo = repliedTo(annotation);
        synchronized (page.provider.pdf) {
            try {
                PdfAnnotations.write(page.provider.pdf, annotation.pdfAnnotation, annotation.getAnnotationType(), annotation.properties,
                        repliedTo, document.getResourceManager().image(annotation));
            } catch (IOException | RuntimeException ignored) {
                // Properties that can't be written leave the PDF annotation as it was.
            }
        }
    }

    /** The PDF annotation of the page whose name is the UUID the annotation replies to, or null. */
    @Nullable
    private synchronized PDAnnotation repliedTo(@NonNull NativeAnnotation annotation) {
        String uuid = com.pspdfkit.internal.fbs.AnnotationProperties.getRootAsAnnotationProperties(
                java.nio.ByteBuffer.wrap(annotation.properties)).inReplyToUuid();
        for (NativeAnnotation other : page(annotation.getPageIndex())) {
            if (uuid != null && other.pdfAnnotation != null && uuid.equals(other.pdfAnnotation.getCOSObject().getString(COSName.NM))) {
                return other.pdfAnnotation;
            }
        }
        return null;
    }

    @NonNull
    private ArrayList<NativeAnnotation> page(int pageIndex) {
        ArrayList<NativeAnnotation> annotations = pages.get(pageIndex);
        if (annotations == null) {
            annotations = readAnnotations(pageIndex);
            pages.put(pageIndex, annotations);
        }
        return annotations;
    }

    /** The annotations of the page in its source that the SDK knows, with their object numbers as ids. */
    @NonNull
    private ArrayList<NativeAnnotation> readAnnotations(int pageIndex) {
        ArrayList<NativeAnnotation> found = new ArrayList<>();
        NativePage page = document.getPage(pageIndex);
        if (page == null) {
            return found;
        }
        synchronized (page.provider.pdf) {
            try {
                for (PDAnnotation annotation : page.provider.pdf.getPage(page.pageIndex).getAnnotations()) {
                    COSObjectKey key = annotation.getCOSObject().getKey();
                    PDRectangle rect = annotation.getRectangle();
                    int count = found.size();
                    NativeAnnotationType type = PdfAnnotations.type(annotation.getSubtype());
                    if (annotation instanceof PDAnnotationWidget && key != null && rect != null) {
                        PDAction action = ((PDAnnotationWidget) annotation).getAction();
                        NativeAnnotation widget = new NativeAnnotation(key.getNumber(), pageIndex,
                                properties(NativeAnnotationType.WIDGET, pageIndex, rect, targetPage(null, action, pageIndex - page.pageIndex),
                                        uri(action), script(action), fieldScripts((PDAnnotationWidget) annotation)), NativeAnnotationType.WIDGET);
                        found.add(widget);
                    } else if (annotation instanceof PDAnnotationLink && key != null && rect != null) {
                        PDAction action = ((PDAnnotationLink) annotation).getAction();
                        int targetPage = targetPage(((PDAnnotationLink) annotation).getDestination(), action, pageIndex - page.pageIndex);
                        if (targetPage < 0 && uri(action) == null && script(action) == null) continue;
                        NativeAnnotation link = new NativeAnnotation(key.getNumber(), pageIndex,
                                properties(NativeAnnotationType.LINK, pageIndex, rect, targetPage, uri(action), script(action), new String[0]),
                                NativeAnnotationType.LINK);
                        found.add(link);
                    } else if (!(annotation instanceof PDAnnotationWidget) && !(annotation instanceof PDAnnotationLink) && rect != null
                            && type != null && type != NativeAnnotationType.POPUP) {
                        // The SDK tells annotations apart by UUID: those without a name get one.
                        if (annotation.getCOSObject().getString(COSName.NM) == null) {
                            annotation.getCOSObject().setString(COSName.NM, UUID.randomUUID().toString());
                        }
                        long id = key != null ? key.getNumber() : nextAnnotationId++;
                        NativeAnnotation other = new NativeAnnotation(id, pageIndex, PdfAnnotations.read(annotation, type, pageIndex, id), type);
                        found.add(other);
                    }
                    if (found.size() > count) {
                        NativeAnnotation read = found.get(count);
                        read.boundingBox = new RectF(rect.getLowerLeftX(), rect.getUpperRightY(), rect.getUpperRightX(), rect.getLowerLeftY());
                        read.pdfAnnotation = annotation;
                        read.pdf = page.provider.pdf;
                        page.provider.annotationIds.put(annotation.getCOSObject(), read.getAnnotationId());
                    }
                }
            } catch (IOException ignored) {
                // A page whose annotations can't be read has none.
            }
        }
        return found;
    }

    /** The field's keystroke, format, validate and calculate entries of its /AA, where these are scripts (else null). */
    @NonNull
    private static String[] fieldScripts(@NonNull PDAnnotationWidget widget) {
        String[] scripts = new String[FIELD_TRIGGERS.length];
        COSDictionary field = widget.getCOSObject().containsKey(COSName.T) ? widget.getCOSObject()
                : widget.getCOSObject().getCOSDictionary(COSName.PARENT);
        for (int i = 0; i < FIELD_TRIGGERS.length; i++) scripts[i] = DocumentScripts.fieldScript(field, FIELD_TRIGGERS[i]);
        return scripts;
    }

    /** The /AA entries of a field, in the order of the SDK's trigger events 9 to 12. */
    private static final String[] FIELD_TRIGGERS = {"K", "F", "V", "C"};

    /**
     * The properties of a widget or link as the SDK reads them (its AnnotationProperties flatbuffer table): the type
     * (field 0, as its ordinal), the page index (field 1), the bounding box (field 7: left, bottom, right, top), its
     * action (field 12) and a widget's field scripts (field 13, additional actions by trigger event).
     */
    @NonNull
    private static byte[] properties(@NonNull NativeAnnotationType type, int pageIndex, @NonNull PDRectangle rect, int targetPage,
            @Nullable String uri, @Nullable String script, @NonNull String[] fieldScripts) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        builder.forceDefaults(true);
        ArrayList<Integer> additionalActions = new ArrayList<>();
        for (int i = 0; i < fieldScripts.length; i++) {
            if (fieldScripts[i] == null) continue;
            // an AnnotationAction table (trigger event, field 0) around a JavaScript action (type 14)
            int action = stringAction(builder, (short) 14, fieldScripts[i]);
            builder.startTable(2);
            builder.addOffset(1, action, 0);
            builder.addShort(0, (short) (9 + i), 0);
            additionalActions.add(builder.endTable());
        }
        int additionalActionsVector = 0;
        if (!additionalActions.isEmpty()) {
            builder.startVector(4, additionalActions.size(), 4);
            for (int i = additionalActions.size() - 1; i >= 0; i--) builder.addOffset(additionalActions.get(i));
            additionalActionsVector = builder.endVector();
        }
        int action = 0;
        if (targetPage >= 0) {
            // the link's GoTo action (type 1) around a GoToAction table (page index, field 0)
            builder.startTable(7);
            builder.addInt(0, targetPage, 0);
            action = action(builder, (short) 1, builder.endTable());
        } else if (uri != null) {
            // the link's URI action (type 6)
            action = stringAction(builder, (short) 6, uri);
        } else if (script != null) {
            action = stringAction(builder, (short) 14, script);
        }
        builder.startTable(75);
        if (action != 0) builder.addOffset(12, action, 0);
        if (additionalActionsVector != 0) builder.addOffset(13, additionalActionsVector, 0);
        builder.prep(4, 16);
        builder.putFloat(rect.getUpperRightY());
        builder.putFloat(rect.getUpperRightX());
        builder.putFloat(rect.getLowerLeftY());
        builder.putFloat(rect.getLowerLeftX());
        builder.addStruct(7, builder.offset(), 0);
        builder.addShort(0, (short) type.ordinal(), 0);
        builder.addInt(1, pageIndex, 0);
        builder.finish(builder.endTable());
        return builder.sizedByteArray();
    }

    /** An Action table: its type (field 0) and the table of that type (field 1). */
    private static int action(@NonNull FlatBufferBuilder builder, short type, int table) {
        builder.startTable(3);
        builder.addOffset(1, table, 0);
        builder.addShort(0, type, 0);
        return builder.endTable();
    }

    /** An action whose table holds one string (field 0): a script or a URI. */
    private static int stringAction(@NonNull FlatBufferBuilder builder, short type, @NonNull String value) {
        int string = builder.createString(value);
        builder.startTable(1);
        builder.addOffset(0, string, 0);
        return action(builder, type, builder.endTable());
    }

    /** The document page a link or its GoTo action goes to, or -1 when it goes to none of its file's pages. */
    private static int targetPage(@Nullable PDDestination destination, @Nullable PDAction action, int firstPageOfSource) throws IOException {
        if (destination == null && action instanceof PDActionGoTo) {
            destination = ((PDActionGoTo) action).getDestination();
        }
        if (!(destination instanceof PDPageDestination)) return -1;
        int target = ((PDPageDestination) destination).retrievePageNumber();
        return target < 0 ? -1 : target + firstPageOfSource;
    }

    @Nullable
    private static String uri(@Nullable PDAction action) {
        return action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
    }

    @Nullable
    private static String script(@Nullable PDAction action) {
        return action instanceof PDActionJavaScript ? ((PDActionJavaScript) action).getAction() : null;
    }

    private boolean isIdUsed(long id) {
        for (ArrayList<NativeAnnotation> annotations : pages.values()) {
            for (NativeAnnotation annotation : annotations) {
                if (annotation.getAnnotationId() != null && annotation.getAnnotationId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The properties last handed over for the annotation, or null when none were. */
    @Nullable
    public byte[] getProperties(@NonNull NativeAnnotation annotation) {
        return annotation.properties;
    }
}
