// Stand-in for the native PDF core: a document's Info dictionary and its XMP (the catalog's /Metadata stream), read and written with PDFBox.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public final class NativeDocumentMetadata {
    private static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

    @NonNull private final NativeDocument document;

    private NativeDocumentMetadata(@NonNull NativeDocument document) {
        this.document = document;
    }

    @NonNull
    public static NativeDocumentMetadata create(@NonNull NativeDocument document) {
        return new NativeDocumentMetadata(document);
    }

    @NonNull
    public ArrayList<String> getTopLevelKeysFromPDF(int providerIndex) {
        ArrayList<String> keys = new ArrayList<>();
        for (COSName key : info(providerIndex).keySet()) {
            keys.add(key.getName());
        }
        return keys;
    }

    @Nullable
    public NativePDFObject getFromPDF(@NonNull String key, int providerIndex) {
        return NativePDFObject.fromCos(info(providerIndex).getDictionaryObject(key));
    }

    /** A null value removes the entry. */
    public void setInPDF(@NonNull String key, @Nullable NativePDFObject value, int providerIndex) {
        info(providerIndex).setItem(key, NativePDFObject.toCos(value));
    }

    /**
     * The property of the source's XMP: a simple value (attribute or element), or the items of an
     * array (rdf:Seq, rdf:Bag, rdf:Alt), each with its qualifiers and its text as rdf:value.
     */
    @Nullable
    public NativeXMPMetadataRecord getFromXMP(@NonNull String key, @NonNull String namespace, int providerIndex) {
        PDDocument pdf = document.providers.get(providerIndex).pdf;
        synchronized (pdf) {
            Document xmp = readXmp(pdf);
            if (xmp == null) return null;
            NodeList descriptions = xmp.getElementsByTagNameNS(RDF, "Description");
            for (int i = 0; i < descriptions.getLength(); i++) {
                Element description = (Element) descriptions.item(i);
                if (description.hasAttributeNS(namespace, key)) {
                    return new NativeXMPMetadataRecord(description.getAttributeNS(namespace, key), null, false);
                }
                Element property = child(description, namespace, key);
                if (property != null) return record(property);
            }
            return null;
        }
    }

    /** Sets a simple value in the source's XMP (a null value removes the property) and writes the /Metadata stream. */
    public void setInXMP(@NonNull String key, @NonNull NativeXMPMetadataRecord record, @NonNull String namespace,
            @NonNull String namespacePrefix, int providerIndex) {
        PDDocument pdf = document.providers.get(providerIndex).pdf;
        synchronized (pdf) {
            try {
                Document xmp = readXmp(pdf);
                if (xmp == null) {
                    xmp = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                    Element rdf = xmp.createElementNS(RDF, "rdf:RDF");
                    xmp.appendChild(xmp.createElementNS("adobe:ns:meta/", "x:xmpmeta")).appendChild(rdf);
                }
                NodeList descriptions = xmp.getElementsByTagNameNS(RDF, "Description");
                for (int i = 0; i < descriptions.getLength(); i++) {
                    Element description = (Element) descriptions.item(i);
                    description.removeAttributeNS(namespace, key);
                    Element property = child(description, namespace, key);
                    if (property != null) description.removeChild(property);
                }
                if (record.getSingleValue() != null) {
                    Element description = (Element) descriptions.item(0);
                    if (description == null) {
                        description = xmp.createElementNS(RDF, "rdf:Description");
                        description.setAttributeNS(RDF, "rdf:about", "");
                        xmp.getElementsByTagNameNS(RDF, "RDF").item(0).appendChild(description);
                    }
                    description.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + namespacePrefix, namespace);
                    description.appendChild(xmp.createElementNS(namespace, namespacePrefix + ':' + key))
                            .setTextContent(record.getSingleValue());
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(xmp), new StreamResult(out));
                PDMetadata metadata = new PDMetadata(pdf);
                metadata.importXMPMetadata(out.toByteArray());
                pdf.getDocumentCatalog().setMetadata(metadata);
            } catch (Exception e) {
                throw new IllegalStateException("The XMP metadata could not be written.", e);
            }
        }
    }

    /** The source's XMP, parsed; null when it has none or it can't be read. */
    @Nullable
    private static Document readXmp(@NonNull PDDocument pdf) {
        PDMetadata metadata = pdf.getDocumentCatalog().getMetadata();
        if (metadata == null) return null;
        try (InputStream in = metadata.exportXMPMetadata()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    private static Element child(@NonNull Element parent, @Nullable String namespace, @NonNull String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getLocalName())
                    && (namespace == null ? node.getNamespaceURI() == null : namespace.equals(node.getNamespaceURI()))) {
                return (Element) node;
            }
        }
        return null;
    }

    @NonNull
    private static NativeXMPMetadataRecord record(@NonNull Element property) {
        if (property.hasAttributeNS(RDF, "resource")) {
            return new NativeXMPMetadataRecord(property.getAttributeNS(RDF, "resource"), null, false);
        }
        for (String array : new String[] {"Seq", "Bag", "Alt"}) {
            Element container = child(property, RDF, array);
            if (container == null) continue;
            ArrayList<HashMap<String, String>> items = new ArrayList<>();
            for (Node li = container.getFirstChild(); li != null; li = li.getNextSibling()) {
                if (!(li instanceof Element)) continue;
                HashMap<String, String> item = new HashMap<>();
                for (int i = 0; i < li.getAttributes().getLength(); i++) {
                    Node qualifier = li.getAttributes().item(i);
                    if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(qualifier.getNamespaceURI())) {
                        item.put(qualifier.getNodeName(), qualifier.getNodeValue());
                    }
                }
                item.put("rdf:value", li.getTextContent());
                items.add(item);
            }
            return new NativeXMPMetadataRecord(null, items, !array.equals("Bag"));
        }
        return new NativeXMPMetadataRecord(property.getTextContent(), null, false);
    }

    @NonNull
    private COSDictionary info(int providerIndex) {
        return document.providers.get(providerIndex).pdf.getDocumentInformation().getCOSObject();
    }
}
