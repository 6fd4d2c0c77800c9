// Stand-in for the native PDF core: OCR languages.
package com.pspdfkit.internal.jni;

public enum NativeOcrLanguage {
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
