/*
 * Plain constants with no fields or methods; adding or reordering them changes what ordinal() and
 * values() return.
 */
package com.pspdfkit.document.processor.ocr;

/**
 * Languages that text recognition can read.
 */
public enum OcrLanguage {
    CROATIAN,
    CZECH,
    DANISH,
    DUTCH,
    ENGLISH,
    FINNISH,
    FRENCH,
    GERMAN,
    INDONESIAN,
    ITALIAN,
    MALAY,
    NORWEGIAN,
    POLISH,
    PORTUGUESE,
    SERBIAN,
    SLOVAK,
    SLOVENIAN,
    SPANISH,
    SWEDISH,
    TURKISH,
    WELSH
}
