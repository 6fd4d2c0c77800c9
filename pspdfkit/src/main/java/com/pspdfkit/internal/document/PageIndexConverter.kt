package com.pspdfkit.internal.document

import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.document.PageBinding
import com.pspdfkit.document.PdfDocument

internal interface PageIndexConverter {

    fun getAdapterIndexFromPageIndex(pageIndex: Int): Int

    fun getPageIndexFromAdapterIndex(adapterIndex: Int): Int

    companion object {
        /**
         * Right-edge binding is checked first. A horizontal layout reverses the whole order
         * whether or not pages are doubled.
         */
        @JvmStatic
        fun createPageIndexConverterForDocument(
            document: PdfDocument,
            configuration: PdfConfiguration,
            useDoublePage: Boolean,
        ): PageIndexConverter {
            // RTL horizontal scroll is achieved by reversing the page indexes.
            if (document.pageBinding == PageBinding.RIGHT_EDGE &&
                configuration.scrollDirection == PageScrollDirection.HORIZONTAL
            ) {
                return RtlPageIndexConverter(document.pageCount)
            }

            // RTL vertical double page scroll is achieved by swapping the pages within each pair.
            if (document.pageBinding == PageBinding.RIGHT_EDGE &&
                configuration.scrollDirection == PageScrollDirection.VERTICAL &&
                useDoublePage
            ) {
                // Single-page vertical layouts with right-edge binding fall through to the
                // identity converter, because only pairs need their order flipped.
                return RtlVerticalDoublePageIndexConverter(
                    document.pageCount,
                    configuration.isFirstPageAlwaysSingle,
                )
            }

            // Otherwise page indexes and adapter indexes are the same.
            return DefaultPageIndexConverter()
        }
    }
}
