package com.pspdfkit.internal.signatures

import com.pspdfkit.ui.PdfFragment

/**
 * Signs signature form fields on behalf of the fragment whose document view holds it.
 */
class SignatureFormSigningHandler(private val fragment: PdfFragment)
