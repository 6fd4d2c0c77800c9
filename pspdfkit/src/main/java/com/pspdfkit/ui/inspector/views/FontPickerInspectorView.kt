/*
 * Wraps a RecyclerView whose adapter lists fonts or font sizes and reports a pick through the
 * listener. The internal constructor takes a factory that builds the adapter from the list, which
 * lets subclasses supply other adapters. The public constructor uses the plain font adapter.
 */
package com.pspdfkit.ui.inspector.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.internal.ui.inspector.FontInspectorAdapter
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.inspector.PropertyInspectorView

/** A list of fonts with the selected one checked; a picked font is reported to the listener. */
@SuppressLint("ViewConstructor")
open class FontPickerInspectorView internal constructor(
    context: Context,
    createAdapter: (RecyclerView) -> RecyclerView.Adapter<*>
) : FrameLayout(context), PropertyInspectorView {

    fun interface FontPickerListener {
        fun onFontSelected(font: Font)
    }

    fun interface FontSizePickerListener {
        fun onFontSelected(fontSize: Int)
    }

    /**
     * Builds the plain font list, with the default font marked, by passing an adapter factory to
     * the internal constructor.
     */
    constructor(context: Context, availableFonts: List<Font>, defaultFont: Font, listener: FontPickerListener) :
        this(context, { list -> FontInspectorAdapter(context, list, availableFonts, defaultFont, listener) })

    init {
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        // The adapter is made only after the RecyclerView exists, because the factory receives the
        // list.
        list.adapter = createAdapter(list)
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun getView(): View = this
}
