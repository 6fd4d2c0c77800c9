package com.pspdfkit.jetpack.compose

import android.graphics.PointF
import android.view.MotionEvent
import androidx.compose.runtime.Immutable
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument

/**
 * User events handler.
 */
@Immutable
public class DocumentListener(
    public val onDocumentLoaded: ((document: PdfDocument) -> Unit)? = null,
    public val onDocumentLoadFailed: ((throwable: Throwable) -> Unit)? = null,
    public val onDocumentSave: ((document: PdfDocument, saveOptions: DocumentSaveOptions?) -> Boolean)? = null,
    public val onDocumentSaved: ((document: PdfDocument) -> Unit)? = null,
    public val onDocumentSaveFailed: ((document: PdfDocument, throwable: Throwable) -> Unit)? = null,
    public val onDocumentSaveCancelled: ((document: PdfDocument) -> Unit)? = null,
    public val onPageClick: ((document: PdfDocument, pageIndex: Int, motionEvent: MotionEvent, pagePosition: PointF, clickedAnnotation: Annotation?) -> Boolean)? = null,
    public val onDocumentClick: (() -> Boolean)? = null,
    public val onPageChanged: ((document: PdfDocument, pageIndex: Int) -> Unit)? = null,
    public val onDocumentZoomed: ((document: PdfDocument, pageIndex: Int, scaleFactor: Float) -> Unit)? = null,
    public val onPageUpdated: ((document: PdfDocument, pageIndex: Int) -> Unit)? = null,
)
