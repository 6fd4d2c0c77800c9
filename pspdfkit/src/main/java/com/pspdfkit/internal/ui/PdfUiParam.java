package com.pspdfkit.internal.ui;

/**
 * Internal Parameters passed to a PSPDFKit Ui Activities.
 */
public class PdfUiParam {

    /**
     * An intent extra containing a list of document descriptors to load.
     */
    public static final String DOCUMENT_DESCRIPTORS = "PSPDF.DocumentDescriptors";

    /**
     * An intent extra containing the index of the visible document in the
     * {@link PdfUiParam#DOCUMENT_DESCRIPTORS} list.
     */
    public static final String VISIBLE_DOCUMENT_DESCRIPTOR_INDEX = "PSPDF.VisibleDocumentDescriptorIndex";


    /**
     * An intent extra containing the configuration to use when launching the viewer.
     */
    public static final String CONFIGURATION = "PSPDF.Configuration";

    /**
     * Internal extras to pass into this activity.
     */
    public static final String EXTRAS = "PSPDF.InternalExtras";

    /**
     * The tag of the PdfFragment to display.
     */
    public static final String PDF_FRAGMENT_TAG = "PSPDF.PdfFragmentTag";

    /**
     * Holds only constant keys and is never instantiated.
     */
    private PdfUiParam() {
        // Static fields only.
    }

}
