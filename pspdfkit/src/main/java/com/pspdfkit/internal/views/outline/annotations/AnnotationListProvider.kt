package com.pspdfkit.internal.views.outline.annotations

import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.safelyDispose
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Collections
import java.util.EnumSet
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fetches all annotations from the document asynchronously. To react to the annotations being found the [AnnotationProviderListener] should be implemented.
 *
 * @param listedAnnotationTypes - A set of enums representing types of annotation that should be listed.
 * @param adapter - The recycler view adapter of the annotation list
 * @property annotations - The list from which the [adapter] is populated with.
 * @param listener - Returns fetched annotations as well as status of the process being finished.
 * @param onEditRecordedListener - An SDK listener called to notify that a [com.pspdfkit.internal.undo.BaseEdit] has been recorded.
 */
class AnnotationListProvider(
    var listedAnnotationTypes: EnumSet<AnnotationType>,
    private val adapter: AnnotationRecyclerAdapter,
    private val listener: AnnotationProviderListener,
    internal val onEditRecordedListener: OnEditRecordedListener?
) {

    companion object {
        /** Maximum number of pages to check for annotations. */
        private const val MAX_PAGES_TO_CHECK = 2_000
    }

    /**
     * True if list items can be reordered.
     */
    var annotationListReorderingEnabled = true

    private val annotations = mutableListOf<ListItem>()
    private var annotationFetchDisposable: Disposable? = null

    /**
     * Document that this provider is getting annotations from.
     */
    var document: InternalPdfDocument? = null

    /**
     * The current configuration.
     */
    var configuration: PdfConfiguration? = null

    /**
     * Gets a list of all annotations found in the document.
     */
    fun refreshAnnotations() {
        // Does nothing while no document is set, leaving existing items untouched.
        document?.apply {
            // Dispose of any pending requests.
            annotationFetchDisposable = annotationFetchDisposable.safelyDispose()
            // Clear current items and label them as loading so we can display a progress view.
            annotations.clear()
            adapter.clearItems()
            adapter.isFetchingAnnotationsInProgress = true

            // Report loading annotation status to consumer.
            listener.onAnnotationsUpdated(emptyList(), true)

            // Warn the user that we are not checking all the pages.
            if (pageCount > MAX_PAGES_TO_CHECK) {
                // Pages past this limit are never scanned, so the list is partial for very large
                // documents.
                PdfLog.w("PSPDFKit", "Only loading annotations from first $MAX_PAGES_TO_CHECK pages into annotation list.")
            }

            // And re-fetch all them.
            annotationFetchDisposable = Observable.range(0, min(pageCount, MAX_PAGES_TO_CHECK))
                .concatMapSingle { pageIndex -> getAnnotationListItemsForPage(this, pageIndex) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Inform the user that we have finished loading.
                    adapter.isFetchingAnnotationsInProgress = false
                    // Runs on completion, error and dispose alike, so the loading flag is always
                    // cleared. It also runs when a new refresh disposes the old fetch, reporting
                    // the already-cleared list once as not loading.
                    listener.onAnnotationsUpdated(annotations, false)
                    // A null disposable is the signal used elsewhere that no fetch is running.
                    annotationFetchDisposable = null
                }
                // Do not emit empty lists.
                .filter { pageAnnotations -> pageAnnotations.isNotEmpty() }
                // Add the annotations of each page to the display as soon as they are found.
                .subscribe {
                    // Each page batch is appended to both the backing list and the adapter so the
                    // two stay in the same order for index-based swaps.
                    annotations.addAll(it)
                    adapter.addItems(it)
                    listener.onAnnotationsUpdated(annotations, true)
                }
        }
    }

    private fun getAnnotationListItemsForPage(document: PdfDocument, pageIndex: Int): Single<List<ListItem>> {
        return document.annotationProvider
            .getAnnotationsAsync(pageIndex)
            .flatMap {
                // Emit the page's annotations in reverse order.
                it.reverse()
                // Flattening into single annotations lets the type and rendering filter apply per
                // item; toList() gathers them back so each page still arrives as one batch.
                Observable.fromIterable(it)
            }
            // Filter out annotations based on the type and whether they are rendered.
            .filter { listedAnnotationTypes.contains(it.type) && PresentationUtils.isAnnotationRendered(it) }
            .map { annotation ->
                when (annotation) {
                    is WidgetAnnotation -> {
                        val formElement = annotation.formElement
                        if (formElement != null) {
                            // Widgets with a form element become form rows, which are reset rather
                            // than deleted on removal.
                            ListItem.FormListItem(annotation, formElement, annotationListReorderingEnabled)
                        } else {
                            // A widget with no linked form element is listed and deleted like a
                            // plain annotation.
                            ListItem.AnnotationListItem(annotation, annotationListReorderingEnabled)
                        }
                    }
                    else -> {
                        ListItem.AnnotationListItem(annotation, annotationListReorderingEnabled)
                    }
                }
            }.toList()
    }

    /**
     * Swaps two item annotation in the annotation list and the corresponding z index.
     *
     * @param annotation The first annotation to be swaped.
     * @param destinationAnnotation The annotation that will be replaced.
     * @param moveDirection Direction of the move operation. 1 to move forward, -1 to move backwards.
     */
    fun onAnnotationSwap(
        annotation: ListItem,
        destinationAnnotation: ListItem,
        moveDirection: Int
    ) {
        // Without a configuration the swap is silently skipped rather than treated as a failure.
        if (!annotation.canBeReordered(configuration ?: return)) {
            throw IllegalStateException("Annotations can't be reordered.")
        }

        // Section headers and other non-annotation rows have no z index to move, so they are
        // rejected before any list or document change.
        if (annotation !is ListItem.AnnotationListItem && annotation !is ListItem.FormListItem) {
            throw IllegalStateException("Only list items that are annotations can be swapped.")
        }

        swapZIndex(annotation, destinationAnnotation, moveDirection)
    }

    private fun swapZIndex(annotationItem: ListItem, destinationAnnotationItem: ListItem, moveDirection: Int) {
        document?.apply {
            // Get the indices of both items.
            val oldPosition = annotations.indexOf(annotationItem)
            val newPosition = annotations.indexOf(destinationAnnotationItem)

            // Get the annotation objects.
            val annotation = annotationItem.getAnnotation()
            // The destination z index is read from the item one step past the destination in the
            // move direction, so newPosition + moveDirection must be a valid index of annotations;
            // at either end of the list this throws. With moveDirection 1, newPosition 2 reads
            // annotations[3].
            val destinationAnnotation = annotations[newPosition + moveDirection].getAnnotation()

            // Only move the z index if both annotations are available.
            if (annotation != null && destinationAnnotation != null) {
                // Get the destination annotation zIndex and move the annotation there.
                annotationProvider.getZIndexAsync(destinationAnnotation)
                    .flatMapCompletable { newZIndex ->
                        annotationProvider.moveAnnotationAsync(annotation, newZIndex + moveDirection)
                    }
                    .subscribe()
            }

            // Swap the items in the annotation list.
            if (oldPosition < newPosition) {
                // Bubbles the item forward one slot per swap until it sits at newPosition. Moving
                // from 1 to 4 swaps 1↔2, 2↔3, 3↔4. An item missing from the list gives index -1
                // and the loops shift the wrong range.
                for (index in oldPosition until newPosition) {
                    Collections.swap(annotations, index, index + 1)
                }
            } else {
                // Walks the item backwards one slot per swap, so items between keep their relative
                // order. Moving from 5 to 2 swaps 5↔4, 4↔3, 3↔2, leaving the item at 2.
                for (index in oldPosition downTo newPosition + 1) {
                    Collections.swap(annotations, index, index - 1)
                }
            }
        }
    }

    /** Stops any running requests. */
    fun stopAnnotationUpdate() {
        annotationFetchDisposable = annotationFetchDisposable.safelyDispose()
        listener.onAnnotationsUpdated(annotations, false)
    }

    /**
     * Removes a single [ListItem] from the list
     *
     * @param item A [ListItem] that should be removed
     */
    fun removeItem(item: ListItem) {
        internalRemove(item)

        adapter.setListItems(annotations)

        // Loading state is derived from whether a fetch is still active.
        listener.onAnnotationsUpdated(annotations, annotationFetchDisposable != null)
    }

    /** Removes all items from the list */
    fun removeAllItems() {
        // Without a configuration nothing is removed and listeners are not notified.
        val configuration = configuration ?: return
        // Make sure we only remove the annotations that can be edited.
        val itemsToRemove = annotations.filter { it.canBeEdited(configuration) }

        // Form rows are reset rather than removed, since deleting the widget would remove the
        // field from the form.
        val itemsToDelete = itemsToRemove.filterIsInstance<ListItem.FormListItem>()
        val annotationsToDelete = itemsToRemove.filterIsInstance<ListItem.AnnotationListItem>()

        // Document work runs off the calling thread while the in-memory list is updated right
        // away. The list may therefore show items gone before the document changes are done.
        CoroutineScope(Dispatchers.Default).launch {
            // Reset all form elements.
            itemsToDelete.forEach { clearFormElement(it) }

            document?.annotationProvider?.apply {
                // Grouping all deletions into one compound edit lets them be undone as a single
                // step.
                createCompoundEditForAction(onEditRecordedListener) {
                    // Delete all annotations.
                    annotationsToDelete.forEach { removeAnnotationFromPage(it.getAnnotation()) }
                }
            }
        }

        // Remove items from the list.
        annotations.removeAll(itemsToRemove)
        adapter.setListItems(annotations)

        listener.onAnnotationsUpdated(annotations, annotationFetchDisposable != null)
    }

    /** Removes a single [ListItem] from the list */
    private fun internalRemove(item: ListItem) {
        // Without a configuration the item stays in the list, yet removeItem still refreshes the
        // adapter and notifies.
        val configuration = configuration ?: return

        // Make sure the annotation is not locked before removing it.
        if (item.canBeEdited(configuration)) {
            when (item) {
                is ListItem.AnnotationListItem -> {
                    deleteAnnotation(item)
                }
                is ListItem.FormListItem -> {
                    clearFormElement(item)
                }
                else -> {
                    // Rows that are neither annotations nor form elements are left in the list.
                    return
                }
            }

            // Locked items stay in the list; only edited ones are dropped.
            annotations.remove(item)
        }
    }

    /**
     * Removes an annotation from its page in the document.
     *
     * @param annotation - The [ListItem.AnnotationListItem] that should be deleted.
     */
    private fun deleteAnnotation(annotation: ListItem.AnnotationListItem) {
        document?.annotationProvider?.removeAnnotationFromPage(annotation.getAnnotation())
    }

    /**
     * Resets the form field of the given form element in the document.
     *
     * @param formElement - The [ListItem.FormListItem] containing the widget annotation linked to the form that will be reset.
     */
    private fun clearFormElement(formElement: ListItem.FormListItem) {
        formElement.formElement.formField.reset()
    }

    /**
     * A listener for when annotations have been fetched.
     */
    interface AnnotationProviderListener {

        /**
         * Called when the listed annotations or the loading state change.
         */
        fun onAnnotationsUpdated(annotations: List<ListItem>, isLoadingAnnotations: Boolean)
    }
}
