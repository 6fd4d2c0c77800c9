/*
 * Converts a flatbuffer-encoded outline tree into a list of public OutlineElement objects.
 * parseOutline wraps the bytes, treats the root element only as a container whose children become
 * the top-level entries, and passes each to parse, which recurses through nested children. An
 * element without a title is dropped together with its whole subtree, since parse returns before
 * visiting children. The document is used only to look up page labels for GoTo actions.
 */
package com.pspdfkit.internal.document.outline

import android.graphics.Color
import android.graphics.Typeface
import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionType
import com.pspdfkit.annotations.actions.GoToAction
import com.pspdfkit.document.OutlineElement
import com.pspdfkit.internal.annotations.actions.flatbuffers.toAction
import com.pspdfkit.internal.model.InternalPdfDocument
import java.nio.ByteBuffer

fun parseOutline(document: InternalPdfDocument, flatbuffer: ByteArray?): List<OutlineElement> {
    val outlineElements: MutableList<OutlineElement> = ArrayList()
    // Null or empty input gives an empty list instead of failing.
    if (flatbuffer == null || flatbuffer.size == 0) {
        return outlineElements
    }
    val bb = ByteBuffer.wrap(flatbuffer)
    val coreOutlineElement = com.pspdfkit.internal.fbs.OutlineElement.getRootAsOutlineElement(bb)
    // The root's own title, color and action are never read; only its children are converted.
    if (coreOutlineElement != null && coreOutlineElement.childrenLength() > 0) {
        for (i in 0 until coreOutlineElement.childrenLength()) {
            val flatbufferOutlineElement = coreOutlineElement.children(i)
            val outlineElement: OutlineElement? = parse(
                document,
                flatbufferOutlineElement
            )
            if (outlineElement != null) {
                outlineElements.add(outlineElement)
            }
        }
    }
    return outlineElements
}

private fun parse(
    document: InternalPdfDocument,
    flatOutlineElement: com.pspdfkit.internal.fbs.OutlineElement
): OutlineElement? {
    // If anything that would be required by OutlineElement is null, we won't construct an OutlineElement.
    val title = flatOutlineElement.title() ?: return null
    val builder = OutlineElement.Builder(title)
    builder.setExpanded(flatOutlineElement.isExpanded())
    val color = flatOutlineElement.color()
    // A missing color falls back to opaque black.
    builder.setColor(if (color != null) color.aarrggbb().toInt() else Color.BLACK)
    var style = Typeface.NORMAL
    // The combined case is checked first, because otherwise the bold-only branch would match and
    // drop the italic flag.
    if (flatOutlineElement.isBoldStyle() && flatOutlineElement.isItalicStyle()) {
        style = Typeface.BOLD_ITALIC
    } else if (flatOutlineElement.isBoldStyle()) {
        style = Typeface.BOLD
    } else if (flatOutlineElement.isItalicStyle()) {
        style = Typeface.ITALIC
    }
    builder.setStyle(style)
    var action: Action? = null
    if (flatOutlineElement.action() != null) {
        action = flatOutlineElement.action().toAction()
        builder.setAction(action)
    }
    // GoTo actions use the page label of the destination page
    if (action != null && action.type == ActionType.GOTO && action is GoToAction) {
        val goToAction = action as GoToAction
        // The label comes from the destination page index, so the outline can show labels such as
        // roman numerals instead of raw indices.
        builder.setPageLabel(document.getPageLabel(goToAction.pageIndex, false))
    }
    val children: MutableList<OutlineElement?>
    if (flatOutlineElement.childrenLength() == 0) {
        children = ArrayList(0)
    } else {
        // Capacity is preallocated from the flatbuffer count, but skipped untitled children can
        // leave the list shorter.
        children = ArrayList(flatOutlineElement.childrenLength())
        for (child in 0 until flatOutlineElement.childrenLength()) {
            val flatChild = flatOutlineElement.children(child)
            // Recursion depth equals the outline's nesting depth.
            val parsedChild: OutlineElement? = parse(document, flatChild)
            if (parsedChild != null) {
                children.add(parsedChild)
            }
        }
    }
    builder.setChildren(children)
    return builder.build()
}
