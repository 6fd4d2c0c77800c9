package com.pspdfkit.exceptions

/**
 * Thrown when long-term validation information cannot be added to a signed document.
 */
class LongTermValidationException(message: String) : PSPDFKitException(message)
