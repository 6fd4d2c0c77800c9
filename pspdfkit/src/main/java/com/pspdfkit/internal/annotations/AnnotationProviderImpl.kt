/*
 * Keeps the Annotation objects of each page, built from the native annotation manager's
 * annotations, and routes adds, removals, z-order moves and property writes back to the native
 * side. A page is loaded lazily by loadPage into pageAnnotations and stays cached until
 * invalidateCache or refreshCachedAnnotationsForPages drops it. Reads and all structural edits
 * hold this object's monitor. Remove and move notify listeners after leaving it, while add
 * notifies while still holding it. Each Async method runs its blocking counterpart on the
 * document's metadata scheduler. While createCompoundEditForAction runs on a thread, adds and
 * removes on that thread are also recorded as undoable edits.
 */
package com.pspdfkit.internal.annotations

import android.graphics.RectF
import com.google.flatbuffers.FlatBufferBuilder
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationProvider.OnAnnotationUpdatedListener
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.CircleAnnotation
import com.pspdfkit.annotations.FileAnnotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.HighlightAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LinkAnnotation
import com.pspdfkit.annotations.NoteAnnotation
import com.pspdfkit.annotations.PolygonAnnotation
import com.pspdfkit.annotations.PolylineAnnotation
import com.pspdfkit.annotations.RedactionAnnotation
import com.pspdfkit.annotations.RichMediaAnnotation
import com.pspdfkit.annotations.ScreenAnnotation
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.annotations.SquareAnnotation
import com.pspdfkit.annotations.SquigglyAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.annotations.StrikeOutAnnotation
import com.pspdfkit.annotations.UnderlineAnnotation
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.annotations.note.AnnotationReviewSummary
import com.pspdfkit.annotations.note.AnnotationStateChange
import com.pspdfkit.annotations.note.AuthorState
import com.pspdfkit.document.providers.DataProvider
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.forms.FormField
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.core.NativeConverters
import com.pspdfkit.internal.jni.NativeAnnotation
import com.pspdfkit.internal.jni.NativeAnnotationManager
import com.pspdfkit.internal.jni.NativeResourceManager
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.undo.CompoundEdit
import com.pspdfkit.internal.undo.Edit
import com.pspdfkit.internal.undo.annotations.AnnotationAddRemoveEdit
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.io.OutputStream
import java.util.EnumSet
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The annotations of a document. Each page's annotations are read from the native annotation
 * manager once and then kept here in z-order; changes go to the native side as flatbuffers.
 */
open class AnnotationProviderImpl(protected val document: InternalPdfDocument) : InternalAnnotationProvider {

    /**
     * The native manager that all annotation creation, removal, reordering and property writes go
     * through.
     */
    private val nativeAnnotationManager: NativeAnnotationManager = document.nativeDocument.getAnnotationManager()
    private val nativeResourceManager: NativeResourceManager = document.nativeDocument.getResourceManager()
    /**
     * Sized by NATIVE_ANNOTATION_CACHE_SIZE; attach passes each native annotation through it
     * before handing the result to the annotation.
     */
    private val nativeAnnotationCache = NativeAnnotationCache.createInstance(NATIVE_ANNOTATION_CACHE_SIZE)
    private val appearanceStreamProvider = AppearanceStreamProvider()

    /** The annotations of the loaded pages, in z-order (the first is drawn first). */
    private val pageAnnotations = HashMap<Int, MutableList<Annotation>>()
    /**
     * Copy-on-write, so the notify methods can iterate while listeners are added or removed, even
     * outside this object's lock.
     */
    private val listeners = CopyOnWriteArrayList<OnAnnotationUpdatedListener>()

    /** State changes of reviewed annotations, by annotation UUID, oldest first. */
    private val stateChanges = HashMap<String, MutableList<AnnotationStateChange>>()

    /**
     * Set by add, remove, move, appendAnnotationState, setProperties and notifyAnnotationUpdated,
     * and cleared only by markAnnotationsAsSavedToDisk; property changes not yet written to native
     * are checked separately by hasUnsavedChanges().
     */
    private var hasUnsavedChanges = false

    /** The edits of the action that [createCompoundEditForAction] records on this thread, or null. */
    private val recordedEdits = ThreadLocal<MutableList<Edit>?>()

    /**
     * Returns a copy, so callers can iterate or change it without touching the cached list or
     * holding the lock; the first call for a page loads it from native.
     */
    @Synchronized
    override fun getAnnotations(pageIndex: Int): List<Annotation> = ArrayList(loadPage(pageIndex))

    /**
     * The page load runs on the metadata scheduler rather than on the subscribing thread.
     */
    override fun getAnnotationsAsync(pageIndex: Int): Observable<List<Annotation>> =
        Observable.fromCallable { getAnnotations(pageIndex) }.subscribeOn(document.getMetadataScheduler(5))

    /**
     * Visits pages startPageIndex through startPageIndex + pageCount - 1 in order, keeping z-order
     * within each page; for example start 2 and count 3 visit pages 2, 3 and 4, and a count of 0
     * emits nothing.
     */
    override fun getAllAnnotationsOfTypeAsync(types: EnumSet<AnnotationType>, startPageIndex: Int, pageCount: Int): Observable<Annotation> =
        Observable.range(startPageIndex, pageCount)
            .concatMapIterable { getAnnotations(it) }
            .filter { types.contains(it.type) }
            .subscribeOn(document.getMetadataScheduler(5))

    @Synchronized
    override fun getAnnotation(pageIndex: Int, uuid: String): Annotation? =
        loadPage(pageIndex).firstOrNull { it.internal.uuid == uuid }

    override fun getAnnotationAsync(pageIndex: Int, uuid: String): Maybe<Annotation> =
        Maybe.fromCallable { getAnnotation(pageIndex, uuid) }.subscribeOn(document.getMetadataScheduler(5))

    /** The annotation of the page with the PDF object number, or null. */
    @Synchronized
    fun getAnnotation(pageIndex: Int, objectNumber: Int): Annotation? =
        loadPage(pageIndex).firstOrNull { it.objectNumber == objectNumber }

    fun getAnnotationAsync(pageIndex: Int, objectNumber: Int): Maybe<Annotation> =
        Maybe.fromCallable { getAnnotation(pageIndex, objectNumber) }.subscribeOn(document.getMetadataScheduler(5))

    /** The widgets of the form field, on all pages, matched by their object numbers. */
    override fun getWidgetAnnotations(formField: FormField): List<WidgetAnnotation> {
        // Widget ids are compared as longs, so object numbers are widened before the lookup; every
        // page of the document is loaded, each under its own lock acquisition.
        val widgetIds = formField.internal.nativeFormField.widgetIds.toSet()
        return (0 until document.pageCount).flatMap { getAnnotations(it) }
            .filterIsInstance<WidgetAnnotation>()
            .filter { it.objectNumber.toLong() in widgetIds }
    }

    /**
     * With no object id and no order, the overload below places the annotation on top of the
     * page's z-order.
     */
    override fun addAnnotationToPage(annotation: Annotation) = addAnnotationToPage(annotation, null, null)

    @Synchronized
    override fun addAnnotationToPage(annotation: Annotation, objectId: Int?, orderInPage: Int?) {
        // The license is checked before any state changes, so a refused call leaves the page
        // untouched.
        checkEditingLicense()
        require(!annotation.isAttached) { "The annotation is already attached to a document." }
        val pageIndex = annotation.pageIndex
        require(pageIndex in 0 until document.pageCount) { "Invalid page index $pageIndex for the annotation." }
        val annotations = loadPage(pageIndex)
        // A requested order is clamped into 0..size; on a page with 3 annotations, 10 becomes 3
        // (the top) and -1 becomes 0, and null also means the top.
        val zIndex = orderInPage?.coerceIn(0, annotations.size) ?: annotations.size
        // The native annotation is created at the same z-index used for the cached list below, so
        // both orders stay in step.
        val nativeAnnotation = nativeAnnotationManager.createAnnotation(
            pageIndex, NativeConverters.annotationTypeToNativeAnnotationType(annotation.type), objectId, zIndex
        )
        // Attaching first gives the annotation its native counterpart, which the synchronization
        // two lines down then writes to.
        attach(annotation, nativeAnnotation)
        // All properties are written to the new native annotation.
        annotation.internal.setProperties(AnnotationPropertyMap(annotation.internal.properties))
        annotation.internal.synchronizeToNativeObjectIfAttached()
        // Inserted before listeners hear of it, so they already see the annotation at its final
        // place.
        annotations.add(zIndex, annotation)
        // Recorded only while createCompoundEditForAction runs on this thread; otherwise the
        // ThreadLocal is null and nothing is kept.
        recordedEdits.get()?.add(AnnotationAddRemoveEdit(annotation, zIndex, true))
        hasUnsavedChanges = true
        // Unlike remove and move, listeners are called here while this object's lock is still
        // held.
        notifyAnnotationCreated(annotation)
    }

    override fun addAnnotationToPageAsync(annotation: Annotation): Completable =
        Completable.fromAction { addAnnotationToPage(annotation) }.subscribeOn(document.getMetadataScheduler(5))

    override fun removeAnnotationFromPage(annotation: Annotation) {
        // Only the bookkeeping runs under the lock; listeners and the removal of replies come
        // after it is released.
        val removed = synchronized(this) {
            checkEditingLicense()
            val nativeAnnotation = annotation.internal.nativeAnnotation
            // An annotation that is unattached or belongs to another document is ignored; this
            // return leaves the whole method, so no listener is notified.
            if (nativeAnnotation == null || annotation.internal.internalDocument !== document) return
            // Replies go along with the annotation they reply to.
            val replies = getFlattenedAnnotationReplies(annotation, false)
            val pageAnnotations = loadPage(annotation.pageIndex)
            // The index is taken before removal so that an undo can reinsert the annotation at the
            // same place; it is -1 if the page list does not hold the annotation.
            recordedEdits.get()?.add(AnnotationAddRemoveEdit(annotation, pageAnnotations.indexOf(annotation), false))
            pageAnnotations.remove(annotation)
            nativeAnnotationManager.removeAnnotation(nativeAnnotation)
            annotation.internal.detachFromDocument()
            // The annotation's review history is dropped along with it.
            stateChanges.remove(annotation.internal.uuid)
            hasUnsavedChanges = true
            replies
        }
        notifyAnnotationRemoved(annotation)
        // Each reply is removed through this same method, so it is license-checked, recorded and
        // announced just like the parent.
        removed.forEach { removeAnnotationFromPage(it) }
    }

    override fun removeAnnotationFromPageAsync(annotation: Annotation): Completable =
        Completable.fromAction { removeAnnotationFromPage(annotation) }.subscribeOn(document.getMetadataScheduler(5))

    @Synchronized
    override fun getZIndex(annotation: Annotation): Int {
        require(annotation.isAttached) { "The annotation is not attached to a document." }
        // Gives -1 when the annotation is attached but not in this provider's list for its page,
        // for example when it belongs to another document.
        return loadPage(annotation.pageIndex).indexOf(annotation)
    }

    override fun getZIndexAsync(annotation: Annotation): Single<Int> =
        Single.fromCallable { getZIndex(annotation) }.subscribeOn(document.getMetadataScheduler(5))

    override fun moveAnnotation(pageIndex: Int, fromZIndex: Int, toZIndex: Int) {
        // Works on a snapshot and releases the lock before the move, so the other overload checks
        // the chosen annotation again under the lock.
        val annotations = getAnnotations(pageIndex)
        require(fromZIndex in annotations.indices) { "Invalid z-index $fromZIndex on page $pageIndex." }
        moveAnnotation(annotations[fromZIndex], toZIndex)
    }

    override fun moveAnnotation(annotation: Annotation, toZIndex: Int) {
        val pageIndex = annotation.pageIndex
        val (oldOrder, newOrder) = synchronized(this) {
            checkEditingLicense()
            val annotations = loadPage(pageIndex)
            require(annotation in annotations) { "The annotation is not on page $pageIndex of this document." }
            // The target must be an existing position, 0..size-1, unlike add, which clamps; moving
            // to the current index returns before anything changes and notifies no one.
            require(toZIndex in annotations.indices) { "Invalid z-index $toZIndex on page $pageIndex." }
            // The order before the move, which listeners receive as the old order.
            val oldOrder = ArrayList(annotations)
            if (annotations.indexOf(annotation) == toZIndex) return
            // The index counts after the annotation is taken out: on [A, B, C], moving A to 2
            // gives [B, C, A].
            annotations.remove(annotation)
            annotations.add(toZIndex, annotation)
            // Annotations reach the page list only through attach, so a native counterpart is
            // expected here.
            nativeAnnotationManager.moveAnnotation(annotation.internal.nativeAnnotation!!, toZIndex)
            hasUnsavedChanges = true
            oldOrder to ArrayList(annotations)
        }
        // Called outside the lock with both full orders of the page.
        notifyAnnotationZOrderChanged(pageIndex, oldOrder, newOrder)
    }

    override fun moveAnnotationAsync(annotation: Annotation, toZIndex: Int): Completable =
        Completable.fromAction { moveAnnotation(annotation, toZIndex) }.subscribeOn(document.getMetadataScheduler(5))

    override fun getFlattenedAnnotationReplies(annotation: Annotation): List<Annotation> =
        getFlattenedAnnotationReplies(annotation, false)

    /** The replies to [annotation] and, in turn, their replies, in page order. */
    @Synchronized
    override fun getFlattenedAnnotationReplies(annotation: Annotation, includeReplyTo: Boolean): List<Annotation> {
        val annotations = loadPage(annotation.pageIndex)
        val result = ArrayList<Annotation>()
        if (includeReplyTo) result.add(annotation)
        // Breadth-first over the reply tree: each reply found is queued so its own replies are
        // searched as well, so A <- B <- C gives [B, C], or [A, B, C] with includeReplyTo. The
        // check against the result stops a reply from being added twice and ends cycles among
        // replies. Only the annotation's own page is searched.
        val parents = ArrayDeque(listOf(annotation))
        while (parents.isNotEmpty()) {
            val parent = parents.removeFirst()
            for (candidate in annotations) {
                // IN_REPLY_TO_UUID is property key 21, compared with the parent's UUID.
                if (candidate.internal.properties.getString(IN_REPLY_TO_UUID) == parent.internal.uuid && candidate !in result) {
                    result.add(candidate)
                    parents.add(candidate)
                }
            }
        }
        return result
    }

    override fun getFlattenedAnnotationRepliesAsync(annotation: Annotation): Single<List<Annotation>> =
        Single.fromCallable { getFlattenedAnnotationReplies(annotation) }.subscribeOn(document.getMetadataScheduler(5))

    /** The latest state of each reviewer; null when nobody reviewed the annotation. */
    @Synchronized
    override fun getReviewSummary(annotation: Annotation, currentUser: String?): AnnotationReviewSummary? {
        // An annotation with no recorded state change has no summary.
        val changes = stateChanges[annotation.internal.uuid] ?: return null
        val latest = LinkedHashMap<String, AuthorState>()
        // Changes are applied oldest first, so each author ends with their latest state; a stable
        // sort keeps the append order for equal dates.
        changes.sortedBy { it.creationDate }.forEach { latest[it.author] = it.authorState }
        val names = HashMap<AuthorState, List<String>>()
        // Authors whose latest state is NONE are left out of the per-state lists, and each list
        // keeps the authors in the order they first appear.
        latest.entries.filter { it.value != AuthorState.NONE }.groupBy({ it.value }, { it.key }).forEach { (state, authors) -> names[state] = authors }
        // The current user's state comes from the full map, so it is NONE when that user never
        // reviewed the annotation or is null.
        return AnnotationReviewSummary(names, latest[currentUser] ?: AuthorState.NONE)
    }

    @Synchronized
    override fun appendAnnotationState(annotation: Annotation, stateChange: AnnotationStateChange) {
        require(annotation.isAttached) { "The annotation is not attached to a document." }
        // Appended without sorting; getReviewSummary sorts by date when it reads the history.
        stateChanges.getOrPut(annotation.internal.uuid) { ArrayList() }.add(stateChange)
        hasUnsavedChanges = true
    }

    /** Runs the action; its annotation changes reach the listeners as they happen. */
    override fun createCompoundEditForAction(action: Runnable) {
        action.run()
    }

    /** Runs the action; the annotations it adds and removes reach [onEditRecordedListener] as one edit. */
    fun createCompoundEditForAction(onEditRecordedListener: OnEditRecordedListener?, action: Runnable) {
        val edits = ArrayList<Edit>()
        // A fresh list is installed for the action and the previous one is restored in finally, so
        // nested calls record into their own list and an exception in the action still restores
        // the outer one.
        val previousEdits = recordedEdits.get()
        recordedEdits.set(edits)
        try {
            createCompoundEditForAction(action)
        } finally {
            recordedEdits.set(previousEdits)
        }
        // An action that added or removed nothing reports no edit, and an action that throws
        // reports nothing, because this line is not reached.
        if (edits.isNotEmpty()) onEditRecordedListener?.onEditRecorded(CompoundEdit(edits))
    }

    override fun addOnAnnotationUpdatedListener(listener: OnAnnotationUpdatedListener) {
        // addIfAbsent registers a listener only once, even if it is added twice.
        listeners.addIfAbsent(listener)
    }

    override fun removeOnAnnotationUpdatedListener(listener: OnAnnotationUpdatedListener) {
        listeners.remove(listener)
    }

    /**
     * The native side keeps the full properties of an annotation: the complete set is written,
     * whatever part of it changed.
     */
    @Synchronized
    override fun setProperties(annotation: NativeAnnotation, metadata: ByteArray, properties: ByteArray): RectF? {
        // A native annotation with no platform annotation behind it gets the metadata as passed
        // in, with no bounding box.
        val platformAnnotation = (annotation.platformAnnotation as? PlatformAnnotationHolder)?.annotation
            ?: return nativeAnnotationManager.setProperties(annotation, metadata, null)
        val allProperties = AnnotationPropertyMap()
        // Every current property is copied as dirty into an empty map, so the writer's output
        // carries the complete set, as the native side expects.
        allProperties.setPropertiesDirty(platformAnnotation.internal.properties)
        val builder = FlatBufferBuilder()
        builder.finish(AnnotationFlatbufferWriter.readFrom(allProperties).writeUpdatedPropertiesTo(builder))
        hasUnsavedChanges = true
        // The platform annotation's bounding box goes along with the bytes, and the rectangle that
        // native returns is passed back unchanged.
        return nativeAnnotationManager.setProperties(annotation, builder.sizedByteArray(), platformAnnotation.boundingBox)
    }

    override fun notifyAnnotationCreated(annotation: Annotation) {
        listeners.forEach { it.onAnnotationCreated(annotation) }
    }

    override fun notifyAnnotationUpdated(annotation: Annotation) {
        // Marks unsaved changes before the annotation and then the listeners are told.
        hasUnsavedChanges = true
        annotation.internal.notifyAnnotationUpdated()
        listeners.forEach { it.onAnnotationUpdated(annotation) }
    }

    override fun notifyAnnotationRemoved(annotation: Annotation) {
        listeners.forEach { it.onAnnotationRemoved(annotation) }
    }

    override fun notifyAnnotationZOrderChanged(pageIndex: Int, oldAnnotations: List<Annotation>, newAnnotations: List<Annotation>) {
        listeners.forEach { it.onAnnotationZOrderChanged(pageIndex, oldAnnotations, newAnnotations) }
    }

    override fun getNativeAnnotationManager(): NativeAnnotationManager = nativeAnnotationManager

    override fun getNativeResourceManager(): NativeResourceManager = nativeResourceManager

    @Synchronized
    override fun invalidateCache() {
        // Only the cached lists are dropped; pages reload from native on their next access, and
        // annotations already handed out are not detached here.
        pageAnnotations.clear()
    }

    @Synchronized
    override fun refreshCachedAnnotationsForPages(pageIndexes: Set<Int>): List<Annotation> {
        pageIndexes.forEach { pageAnnotations.remove(it) }
        // Each page is dropped and then reloaded, and the fresh annotations come back in ascending
        // page order, each page in z-order.
        return pageIndexes.sorted().flatMap { loadPage(it) }
    }

    override fun getAppearanceStreamProvider(): AppearanceStreamProvider = appearanceStreamProvider

    @Synchronized
    override fun syncDirtyChangesToCore(pageIndex: Int) {
        // A page that was never loaded has no list and is skipped.
        pageAnnotations[pageIndex]?.forEach { it.internal.synchronizeToNativeObjectIfAttached(true) }
    }

    @Synchronized
    override fun syncDirtyChangesToCore() {
        pageAnnotations.keys.toList().forEach { syncDirtyChangesToCore(it) }
    }

    @Synchronized
    override fun markAnnotationsAsSavedToDisk() {
        hasUnsavedChanges = false
        pageAnnotations.values.forEach { annotations -> annotations.forEach { it.internal.properties.clearModified() } }
    }

    @Synchronized
    override fun needsSyncingToCore(): Boolean = pageAnnotations.values.any { annotations -> annotations.any { it.internal.properties.isDirty } }

    /** Whether annotations changed since the document was opened or last saved. */
    @Synchronized
    fun hasUnsavedChanges(): Boolean = hasUnsavedChanges || needsSyncingToCore()

    /**
     * Reuses the annotation the native one was made for while it is alive; otherwise makes one of
     * the native annotation's type from its properties. Types without an annotation class give null.
     */
    override fun createAnnotationForNativeAnnotation(nativeAnnotation: NativeAnnotation?, shouldAttachInstantJsonBinaryAttachment: Boolean): Annotation? {
        if (nativeAnnotation == null) return null
        (nativeAnnotation.platformAnnotation as? PlatformAnnotationHolder)?.annotation?.let { return it }
        val properties = AnnotationPropertyMap()
        // The properties are read from native first, so the annotation's constructor gets them
        // complete.
        properties.synchronizeFromNative(nativeAnnotationManager, nativeAnnotation)
        val annotation = createAnnotation(
            NativeConverters.nativeAnnotationTypeToAnnotationType(nativeAnnotation.annotationType), properties
        ) ?: return null
        attach(annotation, nativeAnnotation)
        return annotation
    }

    /**
     * Hooks for subclasses: this class never holds back a synchronization and does nothing before
     * attaching.
     */
    override fun onBeforeSynchronizeToNativeObject(annotation: Annotation): Boolean = true

    override fun beforeAttachingNativeAnnotation(annotation: Annotation, nativeAnnotation: NativeAnnotation, document: InternalPdfDocument) = Unit

    /** Instant JSON attachments are kept by the server-synced documents only. */
    override fun hasBinaryInstantJsonAttachment(annotation: Annotation): Boolean = false

    override fun fetchBinaryInstantJsonAttachment(annotation: Annotation, outputStream: OutputStream): String? = null

    override fun attachBinaryInstantJsonAttachment(annotation: Annotation, binaryDataProvider: DataProvider, extension: String?) {
        throw UnsupportedOperationException("Instant JSON attachments need a server-synced document.")
    }

    private fun attach(annotation: Annotation, nativeAnnotation: NativeAnnotation) {
        // The subclass hook runs before the annotation is linked to this document and its native
        // object.
        beforeAttachingNativeAnnotation(annotation, nativeAnnotation, document)
        annotation.internal.attachToDocument(document, nativeAnnotationCache.putNativeAnnotation(nativeAnnotation, nativeAnnotationManager))
    }

    /**
     * Every caller holds this object's lock, as the unsynchronized HashMap requires; a page is
     * read from native only once until its entry is dropped.
     */
    private fun loadPage(pageIndex: Int): MutableList<Annotation> = pageAnnotations.getOrPut(pageIndex) {
        // mapNotNullTo leaves out native annotations whose type createAnnotation does not handle.
        nativeAnnotationManager.getAnnotations(pageIndex).mapNotNullTo(ArrayList()) { createAnnotationForNativeAnnotation(it, false) }
    }

    private fun checkEditingLicense() {
        // A license with either annotation editing or signatures allows the edits guarded here.
        if (!Modules.getFeatures().canEditAnnotationsOrSignaturesWithLicense()) {
            throw InvalidPSPDFKitLicenseException("Your license does not allow annotation editing.")
        }
    }

    /**
     * Types not listed here yield null, so loadPage leaves them out.
     */
    private fun createAnnotation(type: AnnotationType, properties: AnnotationPropertyMap): Annotation? = when (type) {
        AnnotationType.NOTE -> NoteAnnotation(properties, false)
        AnnotationType.LINK -> LinkAnnotation(properties, false)
        AnnotationType.FREETEXT -> FreeTextAnnotation(properties, false)
        AnnotationType.LINE -> LineAnnotation(properties, false)
        AnnotationType.SQUARE -> SquareAnnotation(properties, false)
        AnnotationType.CIRCLE -> CircleAnnotation(properties, false)
        AnnotationType.POLYGON -> PolygonAnnotation(properties, false)
        AnnotationType.POLYLINE -> PolylineAnnotation(properties, false)
        AnnotationType.HIGHLIGHT -> HighlightAnnotation(properties, false)
        AnnotationType.UNDERLINE -> UnderlineAnnotation(properties, false)
        AnnotationType.SQUIGGLY -> SquigglyAnnotation(properties, false)
        AnnotationType.STRIKEOUT -> StrikeOutAnnotation(properties, false)
        AnnotationType.STAMP -> StampAnnotation(properties, false)
        AnnotationType.INK -> InkAnnotation(properties, false)
        AnnotationType.FILE -> FileAnnotation(properties, false)
        AnnotationType.SOUND -> SoundAnnotation(properties, false)
        AnnotationType.WIDGET -> WidgetAnnotation(properties, false)
        AnnotationType.SCREEN -> ScreenAnnotation(properties, false)
        AnnotationType.REDACT -> RedactionAnnotation(properties, false)
        AnnotationType.RICHMEDIA -> RichMediaAnnotation(properties, false)
        else -> null
    }

    private companion object {
        /**
         * The size passed to NativeAnnotationCache.createInstance.
         */
        const val NATIVE_ANNOTATION_CACHE_SIZE = 1000

        /** Property key of the UUID of the annotation replied to. */
        const val IN_REPLY_TO_UUID = 21
    }
}
