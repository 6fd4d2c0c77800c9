/*
 * Builds the on-page views that display annotations and keeps a pool of each view class for reuse.
 * createAnnotationView picks a view class from three things: the annotation type, whether the
 * annotation has a custom appearance stream generator, and the strategy that the current
 * AnnotationOverlayRenderStrategy returns. It then takes a view from that class's Recycler, binds
 * the annotation and works out focusability in the background. recycleAnnotationView detaches a
 * view and returns it to its pool, while views of the rendered kinds are also tracked so that
 * canCreateViewForAnnotation can cap their summed memory.
 * isAnnotationViewCompatibleWithAnnotationRenderStrategy tells whether an existing view still fits
 * the strategy now in force, and onDestroyViews cancels focus work that is still pending.
 */
package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.UiThread
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.forms.FormType
import com.pspdfkit.forms.PushButtonFormElement
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.addTo
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.recycler.Recycler
import com.pspdfkit.internal.views.page.helpers.OverlayModeUtils
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.annotations.AnnotationViewsListener
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy.Strategy
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Base implementation of an annotation view factory.
 *
 * The factory is responsible to create optimal view for annotations with respect to provided configuration:
 * [PdfConfiguration].
 */
@StabilityInferred(parameters = 0)
open class AnnotationViewsFactoryImpl(
    protected val context: Context,
    protected val pdfFragment: PdfFragment,
    protected val configuration: PdfConfiguration
) : AnnotationViewsFactory {
    /**
     * Holds the subscriptions that set focusability and are still pending; each removes itself
     * when it ends, and onDestroyViews clears whatever is left.
     */
    private val uiContextDisposable = CompositeDisposable()
    /**
     * Asked for a Strategy for every annotation that is created or checked; passing null to the
     * setter restores the default, which answers PLATFORM_RENDERING for every annotation.
     */
    private var annotationOverlayRenderStrategy: AnnotationOverlayRenderStrategy = DEFAULT_ANNOTATION_OVERLAY_RENDER_STRATEGY

    /**
     * One pool per concrete view class, each sized by
     * MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE; a view must go back to the pool of the
     * class it was taken from.
     */
    private val iconAnnotationViewRecycler = Recycler<IconAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val soundAnnotationViewRecycler = Recycler<SoundAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val markupAnnotationViewRecycler = Recycler<RenderedMarkupAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val renderedAnnotationViewRecycler = Recycler<RenderedAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val freeTextAnnotationViewRecycler = Recycler<ScalableFreeTextAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val freeTextCalloutViewRecycler = Recycler<FreeTextCalloutAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val shapeAnnotationViewRecycler = Recycler<ShapeAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    private val renderedRedactionAnnotationViewRecycler = Recycler<RenderedRedactionAnnotationView>(MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE)
    /**
     * Views of the rendered kinds (see isRenderedAnnotationView) that are currently handed out;
     * entries are added on creation and removed on recycling, and the list feeds
     * overlayViewsMemoryUsage.
     */
    protected val renderedAnnotationViews = mutableListOf<AnnotationView<*>>()
    /**
     * Listeners for annotation view events.
     */
    private val listeners = ListenerCollection<AnnotationViewsListener>()

    /**
     * @return The approximate memory usage of the overlay views.
     */
    private val overlayViewsMemoryUsage: Int
        get() {
            // Sums the views' own estimates, so for example three views of 2 MB, 1 MB and 3 MB
            // give 6 MB; an empty list gives 0.
            var overlayViewsSize = 0
            for (rendererAnnotationView in renderedAnnotationViews) {
                overlayViewsSize += rendererAnnotationView.approximateMemoryUsage
            }
            return overlayViewsSize
        }

    /**
     * Uses the strategy that the current render strategy object returns for this annotation, so
     * two calls for the same annotation can yield different view classes if the strategy object
     * changes in between.
     */
    final override fun createAnnotationView(annotation: Annotation): AnnotationView<*> {
        return createAnnotationView(annotation, getOverlayRenderStrategy(annotation))
    }

    /**
     * Creates annotation view for given annotation with respect to provided configuration.
     */
    @UiThread
    override fun createAnnotationView(annotation: Annotation, annotationRenderStrategy: Strategy): AnnotationView<*> {
        // A null document is rejected before any view is taken from a pool, so nothing is handed
        // out without being bound.
        val document = pdfFragment.document ?: throw IllegalStateException("Annotation view can be created only while document is loaded!")

        // Annotations without a custom appearance stream generator get specialized views,
        // text markup, redaction and sound annotations in both render strategies.
        var annotationView: AnnotationView<*>? = null
        // Annotations that have an appearance stream generator skip both branches and always end
        // up as a RenderedAnnotationView.
        if (annotation.appearanceStreamGenerator == null) {
            // Under AP_STREAM_RENDERING only sound, text markup and redaction get specialized
            // views; note, file, free text and shape annotations fall through to
            // RenderedAnnotationView below.
            if (annotationRenderStrategy == Strategy.AP_STREAM_RENDERING) {
                when (annotation.type) {
                    AnnotationType.SOUND -> {
                        annotationView =
                            soundAnnotationViewRecycler.get {
                                SoundAnnotationView(context, configuration)
                            }
                    }
                    AnnotationType.HIGHLIGHT,
                    AnnotationType.STRIKEOUT,
                    AnnotationType.UNDERLINE,
                    AnnotationType.SQUIGGLY -> {
                        annotationView =
                            markupAnnotationViewRecycler.get {
                                RenderedMarkupAnnotationView(
                                    context,
                                    configuration,
                                    document
                                )
                            }
                    }
                    AnnotationType.REDACT -> {
                        annotationView =
                            renderedRedactionAnnotationViewRecycler.get {
                                RenderedRedactionAnnotationView(
                                    context,
                                    configuration,
                                    pdfFragment
                                )
                            }
                    }
                    else -> {
                        // Handled by the general rendered annotation view creation strategy.
                    }
                }
            } else {
                // Under any other strategy, including the default PLATFORM_RENDERING, note, file,
                // free text and shape annotations also get specialized views.
                when (annotation.type) {
                    AnnotationType.SOUND -> {
                        annotationView =
                            soundAnnotationViewRecycler.get {
                                SoundAnnotationView(context, configuration)
                            }
                    }
                    AnnotationType.HIGHLIGHT,
                    AnnotationType.STRIKEOUT,
                    AnnotationType.UNDERLINE,
                    AnnotationType.SQUIGGLY -> {
                        annotationView =
                            markupAnnotationViewRecycler.get {
                                RenderedMarkupAnnotationView(
                                    context,
                                    configuration,
                                    document
                                )
                            }
                    }
                    AnnotationType.REDACT -> {
                        annotationView =
                            renderedRedactionAnnotationViewRecycler.get {
                                RenderedRedactionAnnotationView(
                                    context,
                                    configuration,
                                    pdfFragment
                                )
                            }
                    }
                    AnnotationType.NOTE,
                    AnnotationType.FILE -> {
                        annotationView =
                            iconAnnotationViewRecycler.get {
                                IconAnnotationView(context, configuration)
                            }
                    }
                    // The cast holds because the annotation's type is FREETEXT; callout intents
                    // get the callout view, and any other intent gets the plain scalable view.
                    AnnotationType.FREETEXT -> {
                        // Create annotation view according to its intent.
                        val freeTextAnnotationView: ScalableFreeTextAnnotationView =
                            if ((annotation as FreeTextAnnotation).intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                                // FreeTextCalloutAnnotationView is a subtype of
                                // ScalableFreeTextAnnotationView, since it is assigned to a value
                                // of that type, so both branches produce a value of the same
                                // declared type.
                                freeTextCalloutViewRecycler.get {
                                    FreeTextCalloutAnnotationView(
                                        context,
                                        document,
                                        configuration,
                                        pdfFragment.annotationConfiguration
                                    )
                                }
                            } else {
                                freeTextAnnotationViewRecycler.get {
                                    ScalableFreeTextAnnotationView(
                                        context,
                                        document,
                                        configuration,
                                        pdfFragment.annotationConfiguration
                                    )
                                }
                            }
                        // Listeners hear about the EditText on every call, including for pooled
                        // views, and they hear about it before the annotation is bound further
                        // down.
                        notifyEditTextViewCreated(annotation, freeTextAnnotationView.asFreeTextAnnotationView() as EditText)
                        annotationView = freeTextAnnotationView
                    }
                    AnnotationType.LINE,
                    AnnotationType.POLYGON,
                    AnnotationType.POLYLINE,
                    AnnotationType.CIRCLE,
                    AnnotationType.SQUARE,
                    AnnotationType.INK -> {
                        annotationView =
                            shapeAnnotationViewRecycler.get {
                                ShapeAnnotationView(
                                    context,
                                    configuration,
                                    pdfFragment.internal.viewCoordinator.documentView
                                )
                            }
                    }
                    else -> {
                        // Handled by the general rendered annotation view creation strategy.
                    }
                }
            }
        }

        // Fall back to a RenderedAnnotationView for all remaining annotations.
        if (annotationView == null) {
            // Covers every case that the branches above left unset: custom appearance generators,
            // AP_STREAM_RENDERING for the non-specialized types, and types that no branch lists.
            annotationView =
                renderedAnnotationViewRecycler.get {
                    RenderedAnnotationView(
                        context,
                        configuration,
                        document
                    )
                }
        }

        // Set annotation view annotation
        @Suppress("UNCHECKED_CAST")
        (annotationView as AnnotationView<Annotation>).setAnnotation(annotation)

        // Check whether annotation view should be focusable.
        lateinit var disposable: Disposable
        // The lateinit disposable is read in doAfterTerminate, which runs on the main thread;
        // because this method itself runs on the UI thread, that callback can only run after the
        // assignment here has finished.
        disposable =
            shouldBeFocusable(document, annotation)
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate { uiContextDisposable.remove(disposable) }
                .subscribe { focusable: Boolean ->
                    annotationView.asView().isFocusable = focusable
                }
        // Tracking the subscription lets onDestroyViews cancel it, so a view that was torn down
        // does not get its focusability changed later.
        disposable.addTo(uiContextDisposable)

        // Only rendered views count toward the memory limit, so only they are tracked;
        // recycleAnnotationView must remove them with the same test.
        if (isRenderedAnnotationView(annotationView)) {
            // Add annotation view to cached annotation views
            renderedAnnotationViews.add(annotationView)
        }
        return annotationView
    }

    /**
     * Goes through every registered listener in the collection's order, passing the annotation
     * together with its text field.
     */
    private fun notifyEditTextViewCreated(
        annotation: Annotation,
        editText: EditText
    ) {
        for (listener in listeners) {
            listener.onAnnotationEditTextViewCreated(annotation, editText)
        }
    }

    /**
     * Checks if annotation view should be focusable.
     *
     * @param document the PDF document object annotation is on.
     * @param annotation the annotation.
     */
    private fun shouldBeFocusable(document: PdfDocument, annotation: Annotation): Single<Boolean> {
        // Runs the license and editability checks on the document's metadata scheduler, and the
        // caller moves the result to the main thread; the Single emits false, not an error, when
        // editing is not allowed.
        return Single
            .fromCallable {
                // Editable only if both the presentation rules and the feature set allow editing
                // this annotation with the current configuration.
                val annotationEditable =
                    PresentationUtils.isAnnotationEditable(annotation) &&
                        Modules.getFeatures()
                            .canEditAnnotation(configuration, annotation)
                val formEditable =
                    Modules.getFeatures().hasFormsLicenseAndIsEnabled(configuration)
                // Widgets additionally need forms to be licensed and enabled, and must be backed
                // by an interactive form element; every other annotation depends on
                // annotationEditable alone.
                if (annotation is WidgetAnnotation) {
                    annotationEditable && formEditable && isFocusableWidgetAnnotation(annotation)
                } else {
                    annotationEditable
                }
            }
            .subscribeOn(document.asInternalDocument().getMetadataScheduler(3))
    }

    /**
     * Decides focusability from the widget's form element: a push button counts only if it has an
     * action, a signature never counts, and any other form type counts.
     */
    private fun isFocusableWidgetAnnotation(widgetAnnotation: WidgetAnnotation): Boolean {
        // If there is no form element, there's nothing interactive about it.
        val formElement = widgetAnnotation.formElement ?: return false

        // Forms that are push buttons but not have an assigned action are not focusable nor interactive.
        if (formElement.type === FormType.PUSHBUTTON) {
            // The cast is safe because the form type was just checked to be PUSHBUTTON.
            val pushButton = formElement as PushButtonFormElement
            return pushButton.action != null
        } else if (formElement.type !== FormType.SIGNATURE) {
            return true
        }

        return false
    }

    /**
     * Recycles given annotation view so it can be displayed again in the future.
     *
     * @param annotationView annotation view to recycle
     */
    @UiThread
    override fun recycleAnnotationView(annotationView: AnnotationView<*>) {
        (annotationView.asView().parent as ViewGroup?)?.removeView(annotationView.asView())
        // A when statement runs only the first branch that matches, so the callout check has to
        // come before the ScalableFreeTextAnnotationView check, or callout views would land in the
        // plain free text pool; a view of none of these classes is not pooled.
        when (annotationView) {
            is IconAnnotationView -> iconAnnotationViewRecycler.recycle(annotationView)
            is SoundAnnotationView -> soundAnnotationViewRecycler.recycle(annotationView)
            is FreeTextCalloutAnnotationView -> freeTextCalloutViewRecycler.recycle(annotationView)
            is ScalableFreeTextAnnotationView -> freeTextAnnotationViewRecycler.recycle(annotationView)
            is ShapeAnnotationView -> shapeAnnotationViewRecycler.recycle(annotationView)
            is RenderedMarkupAnnotationView -> markupAnnotationViewRecycler.recycle(annotationView)
            is RenderedRedactionAnnotationView -> renderedRedactionAnnotationViewRecycler.recycle(annotationView)
            is RenderedAnnotationView -> renderedAnnotationViewRecycler.recycle(annotationView)
        }
        // Keeps the memory accounting in step with createAnnotationView; if this removal is
        // skipped, recycled views would keep counting against the overlay memory limit.
        if (isRenderedAnnotationView(annotationView)) {
            renderedAnnotationViews.remove(annotationView)
        }
    }

    /**
     * Annotations that will not get a rendered view are always allowed; rendered ones are allowed
     * only while current usage is under the limit, so a limit of 10 MB with 12 MB in use blocks a
     * new rendered view but not a sound or icon view. The new view's own size is not counted in
     * this check.
     */
    override fun canCreateViewForAnnotation(annotation: Annotation): Boolean {
        return !hasRenderedAnnotationView(annotation) ||
            (overlayViewsMemoryUsage < Modules.getRenderingPolicy().getOverlayViewsMemoryLimit())
    }

    /**
     * Only affects views created or checked later; views already handed out keep their class until
     * the caller checks compatibility and recreates them.
     */
    override fun setAnnotationOverlayRenderStrategy(overlayRenderStrategy: AnnotationOverlayRenderStrategy?) {
        if (overlayRenderStrategy != null) {
            annotationOverlayRenderStrategy = overlayRenderStrategy
        } else {
            annotationOverlayRenderStrategy = DEFAULT_ANNOTATION_OVERLAY_RENDER_STRATEGY
        }
    }

    /**
     * Checks if annotation view and annotation render strategy are compatible for given annotation.
     *
     * @param annotationView annotation view to check for compatibility.
     * @return True if annotation view is compatible with annotation render strategy, false otherwise.
     */
    override fun isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView: AnnotationView<*>): Boolean {
        // A view without a bound annotation is reported as incompatible, so the caller should not
        // reuse it.
        val annotation = annotationView.annotation
        if (annotation == null) {
            // If there is no annotation, there is nothing to do
            return false
        }

        // Re-reads the strategy now, so a change to the strategy object since creation shows up as
        // a mismatch for the types whose view class depends on it.
        val annotationRenderStrategy = getOverlayRenderStrategy(annotation)

        // Check overlay render strategy compatibility with each annotation type
        when (annotation.type) {
            AnnotationType.SOUND -> {
                // Must mirror the branch choice in createAnnotationView: both strategies yield
                // the specialized view.
                return if (annotationRenderStrategy === Strategy.AP_STREAM_RENDERING) {
                    annotationView is SoundAnnotationView
                } else {
                    annotationView is SoundAnnotationView
                }
            }
            // Text markup and redaction map to one view class under either strategy, matching
            // createAnnotationView.
            AnnotationType.HIGHLIGHT,
            AnnotationType.STRIKEOUT,
            AnnotationType.UNDERLINE,
            AnnotationType.SQUIGGLY -> return annotationView is RenderedMarkupAnnotationView
            AnnotationType.REDACT -> return annotationView is RenderedRedactionAnnotationView
            // Each pair below mirrors createAnnotationView: AP_STREAM_RENDERING expects the
            // generic rendered view, and any other strategy expects the specialized class.
            AnnotationType.NOTE,
            AnnotationType.FILE -> {
                return if (annotationRenderStrategy === Strategy.AP_STREAM_RENDERING) {
                    annotationView is RenderedAnnotationView
                } else {
                    annotationView is IconAnnotationView
                }
            }
            AnnotationType.FREETEXT -> {
                return if (annotationRenderStrategy === Strategy.AP_STREAM_RENDERING) {
                    annotationView is RenderedAnnotationView
                } else {
                    // Callout views also pass this check, because they are a subtype of
                    // ScalableFreeTextAnnotationView.
                    annotationView is ScalableFreeTextAnnotationView
                }
            }
            AnnotationType.LINE,
            AnnotationType.POLYGON,
            AnnotationType.POLYLINE,
            AnnotationType.CIRCLE,
            AnnotationType.SQUARE,
            AnnotationType.INK -> {
                return if (annotationRenderStrategy === Strategy.AP_STREAM_RENDERING) {
                    annotationView is RenderedAnnotationView
                } else {
                    annotationView is ShapeAnnotationView
                }
            }
            else -> {}
        }
        // Types that no branch lists are always reported as compatible.
        return true
    }

    /**
     * clear() rather than dispose() keeps the container usable, so views created after this call
     * can still register focus work.
     */
    override fun onDestroyViews() {
        uiContextDisposable.clear()
    }

    /**
     * Delegates to whichever strategy object is current at the moment of the call, so results
     * follow setAnnotationOverlayRenderStrategy immediately.
     */
    private fun getOverlayRenderStrategy(annotation: Annotation): Strategy {
        return annotationOverlayRenderStrategy.getOverlayRenderStrategy(annotation)
    }

    /**
     * Decides which views count toward overlay memory and are tracked in renderedAnnotationViews;
     * both createAnnotationView and recycleAnnotationView rely on the same answer.
     */
    protected fun isRenderedAnnotationView(annotationView: AnnotationView<*>): Boolean {
        return annotationView is RenderedAnnotationView || annotationView is ShapeAnnotationView
    }

    override fun addAnnotationViewsListener(listener: AnnotationViewsListener) {
        listeners.add(listener)
    }

    override fun removeAnnotationViewsListener(listener: AnnotationViewsListener) {
        listeners.remove(listener)
    }

    /**
     * Shared constants and the rule used to decide whether an annotation is subject to the overlay
     * memory limit.
     */
    companion object {
        /**
         * Maximum number of recycled annotation views that are kept inside the pool, per annotation view type.
         */
        const val MAX_NUMBER_OF_RECYCLED_ANNOTATION_VIEWS_PER_TYPE = 3

        /**
         * Default annotation overlay render strategy.
         */
        val DEFAULT_ANNOTATION_OVERLAY_RENDER_STRATEGY: AnnotationOverlayRenderStrategy =
            AnnotationOverlayRenderStrategy { Strategy.PLATFORM_RENDERING }

        /**
         * True when the annotation has an appearance stream generator, because
         * createAnnotationView then always builds a RenderedAnnotationView; otherwise
         * OverlayModeUtils decides from the annotation type.
         */
        private fun hasRenderedAnnotationView(annotation: Annotation): Boolean {
            return annotation.appearanceStreamGenerator != null ||
                OverlayModeUtils.hasRenderedAnnotationView(annotation.type)
        }
    }
}
