package com.pspdfkit.internal.ui.fonts

import android.graphics.Typeface
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.maybeOfNullable
import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import com.pspdfkit.ui.fonts.Font
import io.reactivex.rxjava3.core.Maybe
import java.io.File

/**
 * Extension method on SystemFontManager that resolved the appropriate font to use for rendering an annotation and exports
 * it as a Maybe so that it can be used in a reactive pipeline.
 *
 * @param annotation The annotation to get the Typeface for.
 *
 * @return The Maybe with the Typeface or an empty maybe if it could not be resolved.
 */
fun SystemFontManager.resolveTypefaceForAnnotation(annotation: FreeTextAnnotation?): Maybe<Typeface> {
    // Resolved lazily from the default annotation font; it yields nothing when that font has no
    // default typeface, so every fallback below can complete empty.
    val defaultTypeface = defaultAnnotationFont.flatMapMaybe { maybeOfNullable(it.defaultTypeface) }

    // If we are passed a null annotation, just return the default typeface.
    if (annotation == null) {
        return defaultTypeface
    }

    // Grab the font file from the font name we have if it's missing then we just return the default typeface.
    val annotationTypefaceName = annotation.fontName ?: return defaultTypeface
    val annotationFont = getFontByName(annotationTypefaceName) ?: return defaultTypeface
    // A name that differs from the family name is taken to be a PostScript name such as
    // "Family-Style", so the match is made against the file names of the family's individual font
    // files.
    if (annotationFont.name != annotationTypefaceName) {
        // The annotation font name didn't match the family name so we are going to compare the names of the
        // individual font files.
        val fontFile = annotationFont.fontFiles.firstOrNull { getFontName(it) == annotation.fontName }
        if (fontFile == null) {
            // If we couldn't find the font file, we just return the default typeface.
            return defaultTypeface
        }
        // Loading a typeface from disk is file I/O, so it runs on the I/O scheduler instead of the
        // subscribing thread.
        return Maybe.fromCallable { Typeface.createFromFile(fontFile) }.subscribeOn(Modules.getThreading().getIoScheduler(PriorityScheduler.PRIORITY_NORMAL))
    }

    // If we have a Typeface then we can just return that otherwise return the default typeface.
    return maybeOfNullable(annotationFont.defaultTypeface).switchIfEmpty(defaultTypeface)
}

/**
 * Returns the PostScript name of the given [fontFile].
 */
internal fun getFontName(fontFile: File): String {
    // The file name without its extension is used as the PostScript name, e.g. "Roboto-Bold.ttf"
    // gives "Roboto-Bold".
    return fontFile.nameWithoutExtension
}

/**
 * Returns the name of the font family of the given [fontFile].
 */
internal fun getFontFamilyName(fontFile: File): String {
    // The PostScript name is formatted like FamilyName-Style.
    // If there is no family name this will return the full PostScript name.
    return getFontName(fontFile).substringBeforeLast("-")
}
