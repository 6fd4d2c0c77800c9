package com.pspdfkit.internal.document.javascript

/**
 * Platform specific native components should implement this to provide UI capabilities like
 * showing alerts, printing, etc.
 */
internal interface JsPlatformDelegate {
    /**
     * Shows a modal alert message.
     *
     * @param title Title of the alert
     * @param message Message of the alert
     */
    @Suppress("UNUSED_PARAMETER")
    public fun showAlert(title: String, message: String): JsAlertResult? = null

    /**
     * Returns the current page number.
     */
    public fun getPageNumber(): Int? = null

    /**
     * Sets the current page number.
     *
     * @param pageNumber the page number to set
     */
    @Suppress("UNUSED_PARAMETER")
    public fun setPageNumber(pageNumber: Int): Boolean = false

    /**
     * Launches the specified URL.
     *
     * @param url Url to be opened
     */
    @Suppress("UNUSED_PARAMETER")
    public fun launchUrl(url: String): Boolean = false

    /**
     * Prints the document for the range specified by the [JsPrintParams] and the settings found in it.
     *
     * @param jsPrintParams The [JsPrintParams] used to print the document.
     */
    @Suppress("UNUSED_PARAMETER")
    public fun printDocument(jsPrintParams: JsPrintParams): Boolean = false

    /**
     * Mails the document according to the [JsMailParams] provided.
     *
     * @param jsMailParams The [JsMailParams] used to mail the document.
     */
    @Suppress("UNUSED_PARAMETER")
    public fun mailDocument(jsMailParams: JsMailParams): Boolean = false

    /**
     * Imports the button icon from a document and set it on the appropriate button widget
     * that belongs to the annotation with ID `widgetAnnotationId` on `PageIndex` `pageIndex`.
     *
     * @param pageIndex Index of the page where the button belongs.
     * @param widgetAnnotationId Annotation id of the Button Widget.
     */
    @Suppress("UNUSED_PARAMETER")
    public fun importButtonIcon(pageIndex: Int, widgetAnnotationId: Int): Boolean = false
}
