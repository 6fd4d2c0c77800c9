package com.pspdfkit.document;

/**
 * Permissions a PDF grants its reader. Listed in the order of the native permissions.
 */
public enum DocumentPermissions {
    PRINTING,
    MODIFICATION,
    EXTRACT,
    ANNOTATIONS_AND_FORMS,
    FILL_FORMS,
    EXTRACT_ACCESSIBILITY,
    ASSEMBLE,
    PRINT_HIGH_QUALITY
}
