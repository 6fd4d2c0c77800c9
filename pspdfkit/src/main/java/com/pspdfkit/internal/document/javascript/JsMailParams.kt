package com.pspdfkit.internal.document.javascript

/** Parameters used to mail the document. */
internal class JsMailParams(
    val to: String? = null,
    val cc: String? = null,
    val bcc: String? = null,
    val subject: String? = null,
    val message: String? = null
)
