// Stand-in for the native PDF core: a document made of one or more PDF sources, read with PDFBox.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.interactive.viewerpreferences.PDViewerPreferences;

import com.google.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.internal.fbs.Action;
import com.pspdfkit.internal.fbs.ActionType;
import com.pspdfkit.internal.fbs.Color;
import com.pspdfkit.internal.fbs.GoToAction;
import com.pspdfkit.internal.fbs.OutlineElement;
import com.pspdfkit.utils.Size;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class NativeDocument {
    @NonNull final ArrayList<NativeDocumentProvider> providers;
    @NonNull private final HashMap<String, String> metadata = new HashMap<>();
    @NonNull private final NativeAnnotationManager annotationManager = new NativeAnnotationManager(this);
    @NonNull private final NativeResourceManager resourceManager = new NativeResourceManager(this);
    @Nullable private NativeFormManager formManager;

    private NativeDocument(@NonNull ArrayList<NativeDocumentProvider> providers) {
        this.providers = providers;
        for (NativeDocumentProvider provider : providers) {
            annotationManager.nextAnnotationId = Math.max(annotationManager.nextAnnotationId,
                    provider.pdf.getDocument().getHighestXRefObjectNumber() + 1);
        }
        // The standard metadata are the text entries of the first source's Info dictionary.
        COSDictionary info = providers.get(0).pdf.getDocumentInformation().getCOSObject();
        for (COSName key : info.keySet()) {
            COSBase value = info.getDictionaryObject(key);
            if (value instanceof COSString) {
                metadata.put(key.getName(), ((COSString) value).getString());
            }
        }
    }

    /** Opens the sources in order; their pages follow one another in the document. */
    @NonNull
    public static NativeDocument open(@NonNull ArrayList<NativeDataDescriptor> sources) throws IOException {
        if (sources.isEmpty()) {
            throw new IOException("A document needs at least one source.");
        }
        ArrayList<NativeDocumentProvider> providers = new ArrayList<>(sources.size());
        try {
            for (NativeDataDescriptor source : sources) {
                providers.add(new NativeDocumentProvider(source));
            }
        } catch (IOException e) {
            for (NativeDocumentProvider provider : providers) {
                provider.pdf.close();
            }
            throw e;
        }
        return new NativeDocument(providers);
    }

    /** Returns the page at the given index across all sources, or null past the last page. */
    @Nullable
    public NativePage getPage(int pageIndex) {
        int first = 0;
        for (NativeDocumentProvider provider : providers) {
            int count = provider.pdf.getNumberOfPages();
            if (pageIndex >= first && pageIndex < first + count) {
                return new NativePage(provider, pageIndex - first);
            }
            first += count;
        }
        return null;
    }

    @NonNull
    public HashMap<String, String> getMetadata() {
        return metadata;
    }

    @NonNull
    public ArrayList<NativeDocumentProvider> getDocumentProviders() {
        return new ArrayList<>(providers);
    }

    @NonNull
    public NativeAnnotationManager getAnnotationManager() {
        return annotationManager;
    }

    @NonNull
    public NativeResourceManager getResourceManager() {
        return resourceManager;
    }

    @NonNull
    public synchronized NativeFormManager getFormManager() {
        if (formManager == null) {
            formManager = new NativeFormManager(this);
        }
        return formManager;
    }

    public int getPageCount() {
        int count = 0;
        for (NativeDocumentProvider provider : providers) {
            count += provider.pdf.getNumberOfPages();
        }
        return count;
    }

    /** The index of the source that holds the page. */
    public int getProviderIndex(int pageIndex) {
        return page(pageIndex).provider == null ? -1 : providers.indexOf(page(pageIndex).provider);
    }

    /** The crop box size as shown, that is with width and height swapped on sideways pages. */
    @NonNull
    public Size getPageSize(int pageIndex) {
        NativePage nativePage = page(pageIndex);
        synchronized (nativePage.provider.pdf) {
            PDPage page = nativePage.provider.pdf.getPage(nativePage.pageIndex);
            PDRectangle crop = page.getCropBox();
            return page.getRotation() % 180 != 0 ? new Size(crop.getHeight(), crop.getWidth())
                    : new Size(crop.getWidth(), crop.getHeight());
        }
    }

    /** The page rotation in degrees: 0, 90, 180 or 270. */
    public int getPageRotation(int pageIndex) {
        NativePage nativePage = page(pageIndex);
        synchronized (nativePage.provider.pdf) {
            return ((nativePage.provider.pdf.getPage(nativePage.pageIndex).getRotation() % 360) + 360) % 360;
        }
    }

    /** The label the source's page labels give the page, or null when it defines none. */
    @Nullable
    public String getPageLabel(int pageIndex) {
        NativePage nativePage = page(pageIndex);
        synchronized (nativePage.provider.pdf) {
            try {
                PDPageLabels labels = nativePage.provider.pdf.getDocumentCatalog().getPageLabels();
                return labels == null ? null : labels.getLabelsByPageIndices()[nativePage.pageIndex];
            } catch (IOException e) {
                return null;
            }
        }
    }

    /** The binding of the first source, from its reading direction. */
    @NonNull
    public NativePageBinding getPageBinding() {
        NativeDocumentProvider provider = providers.get(0);
        synchronized (provider.pdf) {
            PDViewerPreferences preferences = provider.pdf.getDocumentCatalog().getViewerPreferences();
            String direction = preferences == null ? null : preferences.getReadingDirection();
            if ("R2L".equals(direction)) {
                return NativePageBinding.RIGHTEDGE;
            }
            return "L2R".equals(direction) ? NativePageBinding.LEFTEDGE : NativePageBinding.UNKNOWN;
        }
    }

    public void setPageBinding(@NonNull NativePageBinding pageBinding) {
        for (NativeDocumentProvider provider : providers) {
            synchronized (provider.pdf) {
                PDDocumentCatalog catalog = provider.pdf.getDocumentCatalog();
                PDViewerPreferences preferences = catalog.getViewerPreferences();
                if (preferences == null) {
                    preferences = new PDViewerPreferences(new COSDictionary());
                    catalog.setViewerPreferences(preferences);
                }
                if (pageBinding == NativePageBinding.UNKNOWN) {
                    preferences.getCOSObject().removeItem(COSName.DIRECTION);
                } else {
                    preferences.setReadingDirection(pageBinding == NativePageBinding.RIGHTEDGE
                            ? PDViewerPreferences.READING_DIRECTION.R2L : PDViewerPreferences.READING_DIRECTION.L2R);
                }
            }
        }
    }

    /** The permissions of the first source. */
    @NonNull
    public EnumSet<NativeDocumentPermissions> getPermissions() {
        AccessPermission access = providers.get(0).pdf.getCurrentAccessPermission();
        EnumSet<NativeDocumentPermissions> permissions = EnumSet.noneOf(NativeDocumentPermissions.class);
        if (access.canPrint()) permissions.add(NativeDocumentPermissions.PRINTING);
        if (access.canModify()) permissions.add(NativeDocumentPermissions.MODIFICATION);
        if (access.canExtractContent()) permissions.add(NativeDocumentPermissions.EXTRACT);
        if (access.canModifyAnnotations()) permissions.add(NativeDocumentPermissions.ANNOTATIONS_AND_FORMS);
        if (access.canFillInForm()) permissions.add(NativeDocumentPermissions.FILL_FORMS);
        if (access.canExtractForAccessibility()) permissions.add(NativeDocumentPermissions.EXTRACT_ACCESSIBILITY);
        if (access.canAssembleDocument()) permissions.add(NativeDocumentPermissions.ASSEMBLE);
        if (access.canPrintFaithful()) permissions.add(NativeDocumentPermissions.PRINT_HIGH_QUALITY);
        return permissions;
    }

    /** The PDF version of the first source. */
    @NonNull
    public NativePDFVersion getCurrentPdfVersion() {
        int version = Math.round(providers.get(0).pdf.getVersion() * 10);
        return new NativePDFVersion((byte) (version / 10), (byte) (version % 10));
    }

    /** The first source's outline as the SDK's flatbuffer: a root element whose children are the entries, or null without one. */
    @Nullable
    public byte[] getOutline() {
        PDDocument pdf = providers.get(0).pdf;
        synchronized (pdf) {
            PDDocumentOutline outline = pdf.getDocumentCatalog().getDocumentOutline();
            if (outline == null) {
                return null;
            }
            try {
                FlatBufferBuilder builder = new FlatBufferBuilder();
                OutlineElement.finishOutlineElementBuffer(builder, outlineElement(builder, pdf, outline, null));
                return builder.sizedByteArray();
            } catch (IOException e) {
                // An unreadable outline is no outline.
                return null;
            }
        }
    }

    /** Writes the node (an entry, or the root when item is null) with its children: title, colour, style, open state and the page it goes to. */
    private static int outlineElement(@NonNull FlatBufferBuilder builder, @NonNull PDDocument pdf, @NonNull PDOutlineNode node,
            @Nullable PDOutlineItem item) throws IOException {
        ArrayList<Integer> children = new ArrayList<>();
        for (PDOutlineItem child : node.children()) {
            children.add(outlineElement(builder, pdf, child, child));
        }
        int childrenVector = OutlineElement.createChildrenVector(builder, children.stream().mapToInt(Integer::intValue).toArray());
        int title = item == null || item.getTitle() == null ? 0 : builder.createString(item.getTitle());
        int action = item == null ? 0 : goToAction(builder, pdf, item);
        OutlineElement.startOutlineElement(builder);
        if (title != 0) {
            OutlineElement.addTitle(builder, title);
        }
        if (item != null) {
            OutlineElement.addColor(builder, Color.createColor(builder, 0xFF000000L | item.getTextColor().toRGB()));
            OutlineElement.addIsExpanded(builder, item.isNodeOpen());
            OutlineElement.addIsBoldStyle(builder, item.isBold());
            OutlineElement.addIsItalicStyle(builder, item.isItalic());
        }
        if (action != 0) {
            OutlineElement.addAction(builder, action);
        }
        OutlineElement.addChildren(builder, childrenVector);
        return OutlineElement.endOutlineElement(builder);
    }

    /** A GoTo action to the page of the entry's destination (its own or its GoTo action's, named ones looked up), or 0 without one. */
    private static int goToAction(@NonNull FlatBufferBuilder builder, @NonNull PDDocument pdf, @NonNull PDOutlineItem item) throws IOException {
        PDDestination destination = item.getDestination();
        if (destination == null && item.getAction() instanceof PDActionGoTo) {
            destination = ((PDActionGoTo) item.getAction()).getDestination();
        }
        if (destination instanceof PDNamedDestination) {
            destination = pdf.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
        }
        int pageIndex = destination instanceof PDPageDestination ? ((PDPageDestination) destination).retrievePageNumber() : -1;
        if (pageIndex < 0) {
            return 0;
        }
        int goTo = GoToAction.createGoToAction(builder, pageIndex, (short) 0, 0f, 0f, 0f, 0f, 0f);
        Action.startAction(builder);
        Action.addType(builder, ActionType.GoTo);
        Action.addAction(builder, goTo);
        return Action.endAction(builder);
    }

    /** The files of the source's EmbeddedFiles name tree. */
    @NonNull
    public ArrayList<NativeEmbeddedFile> getEmbeddedFiles(int providerIndex) {
        ArrayList<NativeEmbeddedFile> files = new ArrayList<>();
        PDDocument pdf = providers.get(providerIndex).pdf;
        synchronized (pdf) {
            PDDocumentNameDictionary names = pdf.getDocumentCatalog().getNames();
            PDEmbeddedFilesNameTreeNode tree = names == null ? null : names.getEmbeddedFiles();
            try {
                if (tree != null) {
                    addEmbeddedFiles(tree, files);
                }
            } catch (IOException e) {
                // An unreadable name tree gives the files read so far.
            }
        }
        return files;
    }

    private static void addEmbeddedFiles(@NonNull PDEmbeddedFilesNameTreeNode node, @NonNull ArrayList<NativeEmbeddedFile> files)
            throws IOException {
        Map<String, PDComplexFileSpecification> entries = node.getNames();
        if (entries != null) {
            for (Map.Entry<String, PDComplexFileSpecification> entry : entries.entrySet()) {
                PDComplexFileSpecification spec = entry.getValue();
                PDEmbeddedFile file = spec.getEmbeddedFileUnicode() != null ? spec.getEmbeddedFileUnicode() : spec.getEmbeddedFile();
                if (file != null) {
                    String name = spec.getFilename() != null ? spec.getFilename() : entry.getKey();
                    files.add(new NativeEmbeddedFile(name, spec.getFileDescription(), file.toByteArray()));
                }
            }
        }
        if (node.getKids() != null) {
            for (PDNameTreeNode<PDComplexFileSpecification> kid : node.getKids()) {
                addEmbeddedFiles((PDEmbeddedFilesNameTreeNode) kid, files);
            }
        }
    }

    /**
     * Writes a source to the sink: incrementally (the original bytes followed by the changes) or
     * as a new file. Security options set new passwords, permissions and version. Applying
     * redactions (see PageRedaction) changes the source and writes it as a new file.
     */
    public boolean save(int providerIndex, @NonNull NativeDataSink sink, boolean incremental, boolean applyRedactions,
            @Nullable NativeDocumentSecurityOptions securityOptions) {
        if (providers.get(providerIndex).imageFormat != null) {
            return saveImage(providers.get(providerIndex), sink);
        }
        PDDocument pdf = providers.get(providerIndex).pdf;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (pdf) {
            try {
                if (applyRedactions) {
                    PageRedaction.applyAll(pdf);
                }
                if (securityOptions != null) {
                    // The options change the saved file, not the open document: they are applied to a
                    // plain copy of it (the open document's own encryption is kept).
                    ByteArrayOutputStream plain = new ByteArrayOutputStream();
                    COSBase encrypt = pdf.getDocument().getTrailer().getItem(COSName.ENCRYPT);
                    pdf.setAllSecurityToBeRemoved(true);
                    pdf.save(plain);
                    pdf.setAllSecurityToBeRemoved(false);
                    pdf.getDocument().getTrailer().setItem(COSName.ENCRYPT, encrypt);
                    PDDocument copy = Loader.loadPDF(plain.toByteArray());
                    NativePDFVersion version = securityOptions.getPdfVersion();
                    copy.setVersion(version.getMajorVersion() + version.getMinorVersion() / 10f);
                    AccessPermission access = new AccessPermission();
                    EnumSet<NativeDocumentPermissions> permissions = securityOptions.getPermissions();
                    access.setCanPrint(permissions.contains(NativeDocumentPermissions.PRINTING));
                    access.setCanModify(permissions.contains(NativeDocumentPermissions.MODIFICATION));
                    access.setCanExtractContent(permissions.contains(NativeDocumentPermissions.EXTRACT));
                    access.setCanModifyAnnotations(permissions.contains(NativeDocumentPermissions.ANNOTATIONS_AND_FORMS));
                    access.setCanFillInForm(permissions.contains(NativeDocumentPermissions.FILL_FORMS));
                    access.setCanExtractForAccessibility(permissions.contains(NativeDocumentPermissions.EXTRACT_ACCESSIBILITY));
                    access.setCanAssembleDocument(permissions.contains(NativeDocumentPermissions.ASSEMBLE));
                    access.setCanPrintFaithful(permissions.contains(NativeDocumentPermissions.PRINT_HIGH_QUALITY));
                    if (securityOptions.getOwnerPassword() != null || securityOptions.getUserPassword() != null
                            || !permissions.containsAll(EnumSet.allOf(NativeDocumentPermissions.class))) {
                        // Permissions without a password are kept by an owner password that nobody is given.
                        StandardProtectionPolicy policy = new StandardProtectionPolicy(securityOptions.getOwnerPassword() != null
                                ? securityOptions.getOwnerPassword() : UUID.randomUUID().toString(), securityOptions.getUserPassword(), access);
                        policy.setEncryptionKeyLength(securityOptions.getKeyLength());
                        copy.protect(policy);
                    }
                    copy.save(out);
                    copy.close();
                } else if (incremental && !applyRedactions) {
                    // Metadata and viewer preferences are changed in place, so they are marked for writing.
                    pdf.getDocumentCatalog().getCOSObject().setNeedToBeUpdated(true);
                    pdf.getDocumentInformation().getCOSObject().setNeedToBeUpdated(true);
                    pdf.saveIncremental(out);
                } else {
                    pdf.save(out);
                }
            } catch (IOException e) {
                return false;
            }
        }
        return sink.writeData(out.toByteArray()) && sink.finish();
    }

    /** Writes an image source back as an image in its format: its page with the annotations drawn on it. */
    private static boolean saveImage(@NonNull NativeDocumentProvider provider, @NonNull NativeDataSink sink) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (provider.pdf) {
            PDRectangle size = provider.pdf.getPage(0).getMediaBox();
            int width = Math.round(size.getWidth());
            int height = Math.round(size.getHeight());
            int[] pixels = NativePage.render(provider.pdf, 0, width, height, 0, 0, width, height, new NativePageRenderingConfig(0xFFFFFFFF,
                    new NativeFormRenderingConfig(0, 0, 0, 0, false), null, new ArrayList<>(), (byte) 0,
                    EnumSet.of(NativePageRenderingFlags.RENDER_ANNOTATIONS)));
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, width, height, pixels, 0, width);
            try {
                ImageIO.write(image, provider.imageFormat, out);
            } catch (IOException e) {
                return false;
            }
        }
        return sink.writeData(out.toByteArray()) && sink.finish();
    }

    @NonNull
    private NativePage page(int pageIndex) {
        NativePage nativePage = getPage(pageIndex);
        if (nativePage == null) {
            throw new IndexOutOfBoundsException("No page " + pageIndex);
        }
        return nativePage;
    }
}
