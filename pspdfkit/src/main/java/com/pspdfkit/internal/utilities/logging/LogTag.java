/*
 * Defines the tag strings used for logging. Most are built by appending a dot and an area name to
 * the PSPDFKit base tag, so PDF_VIEW becomes PSPDFKit.PdfView.
 */
package com.pspdfkit.internal.utilities.logging;

public class LogTag {

    /**
     * Base tag for most entries below; CoreLogHandler also falls back to it when native code
     * supplies no tag.
     */
    public static final String PSPDFKIT = "PSPDFKit";

    /**
     * Each tag is built only from other constants, so each is a compile-time constant and can be
     * used in annotations and switch cases.
     */
    public static final String PDF_ACTIVITY = PSPDFKIT + ".PdfActivity";
    public static final String PDF_FRAGMENT = PSPDFKIT + ".PdfFragment";
    public static final String PDF_VIEW = PSPDFKIT + ".PdfView";
    public static final String ACTION_RESOLVER = PSPDFKIT + ".ActionResolver";
    public static final String LOCALIZATION = PSPDFKIT + ".Localization";

    /**
     * Instant tags have their own root instead of PSPDFKit, so INSTANT_HTTP is Instant.HTTP.
     */
    public static final String INSTANT = "Instant";
    public static final String INSTANT_HTTP = INSTANT + ".HTTP";

    public static final String TEXT = PSPDFKIT + ".Text";
    public static final String TEXT_SELECTION = PSPDFKIT + ".TextSelection";

    public static final String ANNOTATIONS = PSPDFKIT + ".Annotations";
    public static final String FORMS = PSPDFKIT + ".Forms";
    public static final String BOOKMARKS = PSPDFKIT + ".Bookmarks";
    public static final String REDACTION = PSPDFKIT + ".Redaction";

    public static final String DOCUMENT_EDITOR = PSPDFKIT + ".DocumentEditor";
    public static final String UNDO_REDO = PSPDFKIT + ".UndoRedo";
    public static final String CHECKPOINT = PSPDFKIT + ".Checkpoint";
    public static final String DOCUMENT = PSPDFKIT + ".Document";
    public static final String SIGNATURES = PSPDFKIT + ".Signatures";
    public static final String JAVASCRIPT = PSPDFKIT + ".JavaScript";
    public static final String READER_VIEW = PSPDFKIT + ".ReaderView";
    public static final String ELECTRONIC_SIGNATURES = PSPDFKIT + ".ElectronicSignatures";

    public static final String CONTENT_EDITING = PSPDFKIT + ".ContentEditing";
    public static final String MEASUREMENTS = PSPDFKIT + ".Measurements";

    public static final String DOWNLOAD = PSPDFKIT + ".Download";

    /**
     * Like INSTANT, this tag has no PSPDFKit prefix.
     */
    public static final String PROFILING = "Profiling";
}
