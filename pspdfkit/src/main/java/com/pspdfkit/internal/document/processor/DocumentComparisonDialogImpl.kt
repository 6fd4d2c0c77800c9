/*
 * Runs a two-step point-selection dialog for comparing a page of an old document with a page of a
 * new one. The companion's show stores the documents, output name and callback in fields before
 * showing. onCreateDialog builds a stepper, a titles view and a page image, and showPage renders
 * each page in the background. Taps are mapped to PDF coordinates and collected first into
 * oldPoints, then into newPoints. When both lists hold POINT_COUNT points, finishPointSelection
 * computes the matrix that maps the new points onto the old ones and writes the comparison
 * document off the main thread, passing its Uri to the callback. Any failure is logged and
 * dismisses the dialog.
 */
package com.pspdfkit.internal.document.processor

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.R
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.document.processor.ComparisonDocument
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.rendering.PageRenderer
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.ui.comparison.ComparisonDocumentTitlesView
import com.pspdfkit.internal.ui.stepper.StepperView
import com.pspdfkit.internal.utilities.logging.LogTag
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Compares a page of an old and a new document: the user taps [POINT_COUNT] matching points on
 * each page, the new page is aligned onto the old one by the transformation those points give, and
 * both pages, drawn in their line colors, are written overlaid into one document.
 */
internal class DocumentComparisonDialogImpl : AppCompatDialogFragment() {

    private var oldDocument: ComparisonDocument? = null
    private var newDocument: ComparisonDocument? = null
    private var outputFileName = ""
    /**
     * Set only by show; finishPointSelection captures it before the background work and invokes it
     * on the main thread.
     */
    private var onComparisonDocument: ((Uri) -> Unit)? = null

    /** Selected points in PDF coordinates, of the old document first and then of the new one. */
    private val oldPoints = mutableListOf<PointF>()
    private val newPoints = mutableListOf<PointF>()
    /**
     * Size of the page shown, in PDF units. It is set during rendering and used by onPageTapped to
     * scale taps, and it is overwritten when the new document's page loads.
     */
    private var pageSize = Size(0f, 0f)

    /** Whether a page is being loaded; taps on the page still shown are ignored until it is replaced. */
    private var pageLoading = false

    private lateinit var stepperView: StepperView
    private lateinit var titlesView: ComparisonDocumentTitlesView
    private lateinit var pageView: ImageView
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The documents and the callback are not parcelable; a recreated dialog closes itself.
        if (oldDocument == null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        stepperView = StepperView(context).apply {
            setSteps(listOf(getString(R.string.pspdf__old_document), getString(R.string.pspdf__new_document)))
        }
        titlesView = ComparisonDocumentTitlesView(context)
        pageView = ImageView(context).apply {
            adjustViewBounds = true
            // Acts only on ACTION_UP and returns true to consume every event; performClick keeps
            // accessibility click handling working.
            setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    view.performClick()
                    onPageTapped(event.x, event.y)
                }
                true
            }
        }
        val density = context.resources.displayMetrics.density
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Heights in dp converted to pixels: at density 2, the stepper is 144 px tall and the
            // titles view 80 px.
            addView(stepperView, LinearLayout.LayoutParams.MATCH_PARENT, (72 * density).toInt())
            addView(titlesView, LinearLayout.LayoutParams.MATCH_PARENT, (40 * density).toInt())
            addView(pageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        // Starts with the old document; showPage(1) follows once its points are chosen.
        showPage(0)
        return AlertDialog.Builder(context)
            .setView(layout)
            .setNegativeButton(R.string.pspdf__cancel, null)
            .create()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes pending page loads and writes, so a result arriving later neither touches the
        // destroyed dialog's views nor invokes the callback.
        disposables.clear()
    }

    /** Shows the page of the old (0) or the new (1) document for point selection. */
    private fun showPage(documentIndex: Int) {
        // An absent document returns silently and leaves pageLoading unchanged.
        val comparisonDocument = (if (documentIndex == 0) oldDocument else newDocument) ?: return
        stepperView.selectStep(documentIndex)
        titlesView.setCurrentDocument(documentIndex)
        // Set before loading, so taps on the previous page's bitmap are not counted for this
        // document.
        pageLoading = true
        val width = resources.displayMetrics.widthPixels
        disposables.add(
            Single.fromCallable {
                PdfDocumentLoader.openDocument(requireContext(), comparisonDocument.documentSource) as InternalPdfDocument
            }
                .flatMap { document ->
                    pageSize = document.getPageSize(comparisonDocument.pageIndex)
                    // Keeps the page's aspect ratio at screen width: a 612 x 792 page at 1080 px
                    // gives 1080 * 792 / 612 = 1397.6, truncated to 1397. The minimum of 1 avoids
                    // a zero height for very wide pages.
                    val height = (width * pageSize.height / pageSize.width).toInt().coerceAtLeast(1)
                    PageRenderer.renderFullPage(InternalPageRenderConfig(document, comparisonDocument.pageIndex, android.util.Size(width, height)))
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap: Bitmap ->
                    pageView.setImageBitmap(bitmap)
                    pageLoading = false
                }, { error ->
                    PdfLog.e(LOG_TAG, error, "The page could not be shown.")
                    // A failed load closes the dialog, and any points already chosen are lost.
                    dismissAllowingStateLoss()
                })
        )
    }

    private fun onPageTapped(x: Float, y: Float) {
        if (pageLoading) return
        // Without a bitmap there is nothing to map the tap onto.
        val drawable = pageView.drawable ?: return
        // From view coordinates to bitmap pixels, then to PDF coordinates (origin bottom left).
        val inverse = Matrix()
        // The image matrix maps bitmap pixels into the view's content area, so its inverse,
        // applied after subtracting padding, takes the tap back to bitmap pixels. A matrix that
        // cannot be inverted makes the tap ignored.
        if (!pageView.imageMatrix.invert(inverse)) return
        val point = floatArrayOf(x - pageView.paddingLeft, y - pageView.paddingTop)
        inverse.mapPoints(point)
        // Scales pixels to page units and flips y, because PDF y grows upward. On a 612 x 792 page
        // drawn at 1080 x 1397, a tap at pixel (540, 0) maps to (306, 792).
        val pdfPoint = PointF(
            point[0] * pageSize.width / drawable.intrinsicWidth,
            pageSize.height - point[1] * pageSize.height / drawable.intrinsicHeight
        )
        // Taps after both lists are full are ignored, and a chosen point cannot be taken back.
        if (oldPoints.size < POINT_COUNT) {
            oldPoints.add(pdfPoint)
            if (oldPoints.size == POINT_COUNT) showPage(1)
        } else if (newPoints.size < POINT_COUNT) {
            newPoints.add(pdfPoint)
            if (newPoints.size == POINT_COUNT) finishPointSelection()
        }
    }

    /** Aligns the new page onto the old one by the selected points and writes the comparison document. */
    private fun finishPointSelection() {
        val oldDocument = oldDocument ?: return
        val newDocument = newDocument ?: return
        val transformationMatrix = Matrix()
        // Flattened to x,y pairs in tap order, so the i-th tap on the new page is matched with the
        // i-th tap on the old page.
        val source = newPoints.flatMap { listOf(it.x, it.y) }.toFloatArray()
        val destination = oldPoints.flatMap { listOf(it.x, it.y) }.toFloatArray()
        // With three pairs, setPolyToPoly builds an affine matrix covering translation, rotation,
        // scale and skew. It returns false when no such matrix exists, for example when the points
        // lie on one line.
        if (!transformationMatrix.setPolyToPoly(source, 0, destination, 0, POINT_COUNT)) {
            PdfLog.w(
                LOG_TAG,
                "No transformation maps the points ${newPoints.joinToString(transform = { point -> point.toString() })} " +
                    "onto ${oldPoints.joinToString(transform = { point -> point.toString() })}."
            )
            dismissAllowingStateLoss()
            return
        }
        // The application context and a local copy of the callback are captured, so the background
        // work holds neither the fragment's context nor the field.
        val context = requireContext().applicationContext
        val callback = onComparisonDocument
        disposables.add(
            Single.fromCallable {
                // Each document goes through DocumentComparison.changeStrokeColor under the output
                // name suffixed -old or -new. The two resulting Uris are then combined, together
                // with the transformation matrix, into the document named outputFileName.
                val oldUri = DocumentComparison.changeStrokeColor(context, oldDocument, "$outputFileName-old")
                val newUri = DocumentComparison.changeStrokeColor(context, newDocument, "$outputFileName-new")
                DocumentComparison.generateComparisonDocument(
                    context, oldUri, oldDocument.pageIndex, newUri, newDocument.pageIndex, outputFileName, transformationMatrix
                )
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ uri ->
                    callback?.invoke(uri)
                    dismissAllowingStateLoss()
                }, { error ->
                    PdfLog.e(LOG_TAG, error, "The comparison document could not be written.")
                    dismissAllowingStateLoss()
                })
        )
    }

    companion object {
        private const val LOG_TAG = LogTag.DOCUMENT
        private val FRAGMENT_TAG = DocumentComparisonDialogImpl::class.java.name
        /**
         * Three pairs is the count setPolyToPoly needs for an affine transformation, and both
         * point lists fill up to this size.
         */
        private const val POINT_COUNT = 3

        /**
         * Shows the comparison dialog; [onComparisonDocument] receives the Uri of the comparison
         * document, written to [outputFileName].pdf in the files directory.
         */
        fun show(
            activity: FragmentActivity,
            oldDocument: ComparisonDocument,
            newDocument: ComparisonDocument,
            outputFileName: String,
            onComparisonDocument: (Uri) -> Unit
        ) {
            // The license is checked before anything is shown, so without the comparison feature
            // the caller gets an exception and no dialog appears.
            if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.COMPARISON)) {
                throw InvalidPSPDFKitLicenseException("Your current license does not allow document comparison.")
            }
            val fragmentManager = activity.supportFragmentManager
            // If a dialog is already added under this tag, the call does nothing, and the new
            // documents and callback are dropped.
            if (fragmentManager.findFragmentByTag(FRAGMENT_TAG) != null) return
            // The fields are set before show, so onCreate finds oldDocument set. An instance
            // recreated by the system has it null and dismisses itself.
            DocumentComparisonDialogImpl().apply {
                this.oldDocument = oldDocument
                this.newDocument = newDocument
                this.outputFileName = outputFileName
                this.onComparisonDocument = onComparisonDocument
            }.show(fragmentManager, FRAGMENT_TAG)
        }
    }
}
