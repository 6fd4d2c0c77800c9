/*
 * Keeps drawable overlays for the rendered link annotations of the bound page and passes taps and
 * long presses on annotations to listeners. Binding a page, or an update to an annotation on that
 * page, starts an asynchronous load. That load stores the page's full annotation list for hit
 * detection and swaps in new drawables on the main thread. Drawing and view updates walk the
 * drawables while holding a lock on their list. The gesture receiver finds the touched drawable by
 * its enlarged screen rectangle and falls back to the hit detector for annotations that have no
 * drawable, while recycling disposes a pending load and empties the drawables.
 */
package com.pspdfkit.internal.views.page.subview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.annotations.AnnotationDrawable;
import com.pspdfkit.internal.annotations.drawing.LinkAnnotationDrawable;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.PageView;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.media.MediaUri;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class holds the view instances for any link annotations that are visible to the page. It also
 * handles link clicking.
 */
final public class AnnotationsSubview extends PageView.Subview implements AnnotationProvider.OnAnnotationUpdatedListener {

    /**
     * Its own monitor guards this list. The load's subscriber replaces its contents, and draw,
     * updateView, recycle and the touch lookup read it, each inside a synchronized block.
     */
    @NonNull
    final List<AnnotationDrawable> annotationDrawables = new ArrayList<>();

    @NonNull
    private final ActionResolver actionResolver;
    @NonNull
    private final OnAnnotationClickListener onAnnotationClickListener;
    @NonNull
    private final OnAnnotationLongPressListener onAnnotationLongPressListener;
    /**
     * Created once per subview and handed out by getGestureReceiver. It keeps the currently
     * pressed drawable between down, up and cancel events.
     */
    @NonNull
    private final GestureReceiver gestureReceiver = new AnnotationSubviewGestureReceiver();
    /**
     * Read once from the configuration. When false, a link whose URI action parses as a video URI
     * gets no drawable.
     */
    private final boolean isVideoPlaybackEnabled;

    /**
     * Copied from the configuration, so isRendered tests against the types that were excluded when
     * this subview was built.
     */
    @NonNull
    private final ArrayList<AnnotationType> excludedAnnotationTypes;

    /**
     * Handle of the pending load. It is disposed before each new load and on recycle, so a stale
     * result cannot replace the drawables.
     */
    private Disposable annotationsDisposable;

    /**
     * The page's raw annotation list. It is null until a load delivers it and is reset to null
     * when each load starts, so getTouchedAnnotation reports no hit in between.
     */
    @Nullable private List<Annotation> annotations;

    private final AnnotationHitDetector annotationHitDetector;

    /**
     * Scratch matrix shared by updateView and the gesture handlers. Each user refreshes it from
     * the page view before reading it.
     */
    private final Matrix pageToViewMatrix = new Matrix();

    /**
     * Receives taps on rendered annotations. Returning true stops the drawable's own tap handling.
     */
    public interface OnAnnotationClickListener {
        boolean onAnnotationClicked(@NonNull AnnotationsSubview subview,
                                    @NonNull Annotation annotation,
                                    MotionEvent event,
                                    @NonNull PointF pdfCoordinates,
                                    @NonNull PointF viewCoordinates);
    }

    /**
     * Receives long presses on rendered annotations. Its result becomes the gesture receiver's
     * onLongPress result.
     */
    public interface OnAnnotationLongPressListener {
        boolean onAnnotationLongPress(@NonNull AnnotationsSubview subview,
                                      @NonNull Annotation annotation,
                                      MotionEvent event,
                                      @NonNull PointF pdfCoordinates,
                                      @NonNull PointF viewCoordinates);
    }

    public AnnotationsSubview(@NonNull PageView parentView, @NonNull ActionResolver actionResolver,
                              @NonNull OnAnnotationClickListener onAnnotationClickListener,
                              @NonNull OnAnnotationLongPressListener onAnnotationLongPressListener, @NonNull PdfConfiguration config,
                              @NonNull AnnotationHitDetector annotationHitDetector) {
        super(parentView);
        this.actionResolver = actionResolver;
        this.onAnnotationClickListener = onAnnotationClickListener;
        this.onAnnotationLongPressListener = onAnnotationLongPressListener;
        this.isVideoPlaybackEnabled = config.isVideoPlaybackEnabled();
        this.excludedAnnotationTypes = new ArrayList<>(config.getExcludedAnnotationTypes());
        this.annotationHitDetector = annotationHitDetector;
    }

    @Override
    public void bind(@NonNull PageLayout.State state) {
        // loadAnnotations throws when state is unset, so it is called only after the parent bind.
        super.bind(state);

        loadAnnotations();
    }

    @Override
    public void recycle() {
        super.recycle();

        // Cancel any on-going annotations requests.
        annotationsDisposable = RxJavaUtils.safelyDispose(annotationsDisposable);

        // Cleared under the same lock that drawing and touch lookup use, so they see either the
        // old list or an empty one.
        synchronized (annotationDrawables) {
            annotationDrawables.clear();
        }
    }

    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {
        // Not handled.
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        // Updates on other pages, or updates that arrive while no page is bound, are ignored.
        // Otherwise the whole page list is reloaded rather than the single changed drawable being
        // patched.
        if (state == null || state.getPageIndex() != annotation.getPageIndex()) {
            return;
        }

        loadAnnotations();
    }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {
        // Not handled.
    }

    @Override
    public void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder,
                                          @NonNull List<Annotation> newOrder) {
        // Not handled.
    }

    @Override public boolean draw(Canvas canvas) {
        synchronized (annotationDrawables) {
            // An empty list returns false without touching the canvas, which tells the caller
            // nothing was painted.
            if (annotationDrawables.size() > 0) {
                for (final AnnotationDrawable annotation : annotationDrawables) {
                    annotation.draw(pageView.getContext(), canvas);
                }
                return true;
            }
            return false;
        }
    }

    @Override public void updateView() {
        synchronized (annotationDrawables) {
            // The matrix is fetched once per update and shared by all drawables. The screen
            // rectangles they derive from it are what getTouchedAnnotationDrawable tests touches
            // against.
            pageView.getPdfToPageViewTransformation(pageToViewMatrix);
            for (final AnnotationDrawable annotation : annotationDrawables) {
                annotation.updateDisplay(pageToViewMatrix);
            }
        }
    }

    /**
     * Loads the annotations from the document asynchronously
     */
    private void loadAnnotations() {
        // Precondition: a page must be bound, since the document and page index come from state.
        if (state == null) {
            throw new IllegalStateException("Trying to load the annotations in " + AnnotationsSubview.this.getClass().getSimpleName() +
                    " while the State is not initialized, meaning that the view was " +
                    "never bound to the page, or already recycled.");
        }

        // Temporarily set the annotations to null so that hit testing is not done against
        // the old page contents while the new annotations are loading.
        annotations = null;

        // The chain runs in order: the raw page list is stored for hit testing before filtering,
        // then only rendered link annotations are kept, mapped to drawables and delivered as one
        // list on the main thread. Any earlier load is disposed first, so it cannot finish
        // afterwards and overwrite the drawables.
        annotationsDisposable = RxJavaUtils.safelyDispose(annotationsDisposable);
        annotationsDisposable = state
                .getDocument()
                .getAnnotationProvider()
                .getAnnotationsAsync(state.getPageIndex())
                .doOnNext(annotations -> {
                    // Runs for each page list the provider emits, before flattening, so the hit
                    // detector also knows annotations that never get a drawable.
                    AnnotationsSubview.this.annotations = annotations;
                    annotationHitDetector.setTouchableAnnotations(annotations);
                })
                .flatMap(Observable::fromIterable)
                .filter(annotation -> {
                    // Only keep annotations that will be rendered by the renderer.
                    if (!isRendered(annotation)) {
                        return false;
                    }

                    if (annotation.getType() == AnnotationType.LINK) {
                        final LinkAnnotation linkAnnotation = (LinkAnnotation) annotation;
                        // A link is kept when video playback is enabled, when its action is not a
                        // UriAction, when its URI is null, or when the URI does not parse as a
                        // video URI. For example, with playback disabled, a link to a video URI is
                        // dropped. It is then neither drawn nor found by
                        // getTouchedAnnotationDrawable, but the hit detector can still report it.
                        return isVideoPlaybackEnabled ||
                                (!(linkAnnotation.getAction() instanceof UriAction)) ||
                                ((UriAction) linkAnnotation.getAction()).getUri() == null || !(MediaUri.parse(((UriAction) linkAnnotation.getAction()).getUri()).isVideoUri());
                    }
                    // Every type other than LINK is dropped here.
                    return false;
                })
                .map(annotation -> {
                    // Map the incoming annotations into their drawables.
                    if (annotation.getType() == AnnotationType.LINK) {
                        return new LinkAnnotationDrawable((LinkAnnotation) annotation, actionResolver);
                    } else {
                        return new AnnotationDrawable(annotation);
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    PdfLog.d("PSPDFKit.PdfView", "Link annotations retrieved.");

                    // The list is swapped in one step under the lock, so draw and touch lookup see
                    // either the old set or the new one, never a mix.
                    synchronized (annotationDrawables) {
                        annotationDrawables.clear();
                        annotationDrawables.addAll(items);
                    }
                    // updateView gives the new drawables their screen positions before the
                    // invalidate draws them.
                    updateView();
                    pageView.invalidate();
                }, throwable -> PdfLog.e("PSPDFKit.PdfView", throwable, "Exception while retrieving link annotations."));
    }

    /**
     * Returns the gesture receiver for this {@link Subview}.
     *
     * @return The gesture receiver for this subview.
     */
    @NonNull
    public GestureReceiver getGestureReceiver() {
        return gestureReceiver;
    }

    /**
     * A simple gesture receiver that handles processing of touch interactions.
     */
    private class AnnotationSubviewGestureReceiver extends SimpleGestureReceiver {
        /**
         * A pressed annotation wider than 128 dp and taller than 64 dp gets its highlight 100 ms
         * late. At density 2, a 300 by 150 px rectangle exceeds 256 by 128 px and waits 100 ms,
         * while a 300 by 100 px one fails the height test and redraws at once.
         */
        private static final long LARGER_AREA_HIGHLIGHT_DELAY_MS = 100L;
        private static final int SMALL_AREA_WIDTH_DP = 128;
        private static final int SMALL_AREA_HEIGHT_DP = 64;

        // We keep a reference to the currently touched annotation so that we do not have to
        // constantly query that information from the list.
        private AnnotationDrawable touchedAnnotationDrawable;

        /**
         * Uses the hit detector over the full page list rather than the drawables, so annotations
         * without a drawable also claim taps.
         */
        @Override public boolean isInterestedInTap(MotionEvent ev) {
            // Interested only if the touched position contains an annotation.
            return getTouchedAnnotation(ev) != null;
        }

        /**
         * Depends on onDown having found a drawable under the finger, so a press on an annotation
         * without a drawable is not claimed here.
         */
        @Override
        public boolean isInterestedInLongPress(MotionEvent ev) {
            // We are only interested in long press events when we have actually selected an annotation.
            return touchedAnnotationDrawable != null;
        }

        @Override public void onDown(MotionEvent downEvent) {
            // In case we tapped on annotations then first we need to reset `touchedAnnotationDrawable` tap handling.
            if (touchedAnnotationDrawable != null) {
                touchedAnnotationDrawable.onTouchReset();
            }

            // The lookup uses each drawable's screen rectangle as last computed from a matrix.
            touchedAnnotationDrawable = getTouchedAnnotationDrawable(downEvent);

            if (touchedAnnotationDrawable != null) {
                touchedAnnotationDrawable.onTouchDown();

                // If the annotation is large on the screen, delay the highlight a bit.
                pageView.getPdfToPageViewTransformation(pageToViewMatrix);
                // The page position is refreshed with the current matrix before its screen
                // rectangle is read, so the size test below uses current pixel sizes.
                touchedAnnotationDrawable.getPagePosition().updatePageRect(pageToViewMatrix);
                boolean largerTouchedArea = touchedAnnotationDrawable.getPagePosition().getScreenRect().height() > ViewUtils
                        .dpToPx(pageView.getContext(), SMALL_AREA_HEIGHT_DP)
                        && touchedAnnotationDrawable.getPagePosition().getScreenRect().width() > ViewUtils
                        .dpToPx(pageView.getContext(), SMALL_AREA_WIDTH_DP);
                pageView.postInvalidateDelayed(largerTouchedArea ? LARGER_AREA_HIGHLIGHT_DELAY_MS : 0);
            }
        }

        @Override public void onUp(MotionEvent upEvent) {
            if (touchedAnnotationDrawable != null) {
                // Clearing the pressed drawable after touch-up makes isInterestedInLongPress false
                // until the next onDown finds one, and postInvalidate redraws without the
                // highlight.
                touchedAnnotationDrawable.onTouchUp();
                touchedAnnotationDrawable = null;
                pageView.postInvalidate();
            }
        }

        @Override public void onCancel(MotionEvent cancelEvent) {
            if (touchedAnnotationDrawable != null) {
                // Cancel resets the drawable instead of signalling touch-up, then redraws to drop
                // the highlight.
                touchedAnnotationDrawable.onTouchReset();
                touchedAnnotationDrawable = null;
                pageView.postInvalidate();
            }
        }

        @Override public boolean onTap(MotionEvent ev) {
            // Check what annotation we've touched and then forward it to the `onAnnotationClicked` callback.
            final AnnotationDrawable tappedAnnotationDrawable = getTouchedAnnotationDrawable(ev);
            // A drawable hit takes precedence. Otherwise the hit detector is asked, so taps on
            // annotations without drawables still reach the listener.
            final Annotation tappedAnnotation = tappedAnnotationDrawable != null ? tappedAnnotationDrawable.getAnnotation() : getTouchedAnnotation(ev);
            if (tappedAnnotation != null) {
                PointF viewCoordinate = new PointF(ev.getX(), ev.getY());
                PointF docPosition = new PointF(viewCoordinate.x, viewCoordinate.y);
                pageView.getPdfToPageViewTransformation(pageToViewMatrix);
                // docPosition starts as a copy of the view point and is converted in place to PDF
                // coordinates, while viewCoordinate keeps the original.
                TransformationUtils.convertViewPointToPdfPoint(docPosition, pageToViewMatrix);

                boolean handled = false;
                // Annotations of excluded types, or ones not rendered, are never reported to the
                // listener, but a drawable still gets onTap below.
                if (isRendered(tappedAnnotation)) {
                    handled = onAnnotationClickListener.onAnnotationClicked(AnnotationsSubview.this, tappedAnnotation, ev, docPosition, viewCoordinate);
                }

                // If the tap wasn't handled by the listener, let the drawable handle it.
                if (!handled && tappedAnnotationDrawable != null) {
                    tappedAnnotationDrawable.onTap();
                }
            }
            return false;
        }

        @Override public boolean onLongPress(MotionEvent ev) {
            // Check what annotation we've long pressed and then forward it to the `onLongPress` callback.
            final AnnotationDrawable longPressedAnnotationDrawable = getTouchedAnnotationDrawable(ev);
            final Annotation longPressedAnnotation = longPressedAnnotationDrawable != null ? longPressedAnnotationDrawable.getAnnotation() : getTouchedAnnotation(ev);

            if (longPressedAnnotation != null) {
                PointF viewCoordinates = new PointF(ev.getX(), ev.getY());
                PointF docPosition = new PointF(viewCoordinates.x, viewCoordinates.y);

                pageView.getPdfToPageViewTransformation(pageToViewMatrix);
                TransformationUtils.convertViewPointToPdfPoint(docPosition, pageToViewMatrix);

                if (isRendered(longPressedAnnotation)) {
                    // The listener's answer is returned directly. When no rendered annotation lies
                    // under the finger, the method returns false.
                    return onAnnotationLongPressListener.onAnnotationLongPress(
                            AnnotationsSubview.this,
                            longPressedAnnotation,
                            ev,
                            docPosition,
                            viewCoordinates);
                }
            }
            return false;
        }

        /**
         * Fetches the AnnotationDrawable that has been touched by a given event.
         * This method is private and can only be used internally, by this touch event receiver.
         */
        @Nullable
        private AnnotationDrawable getTouchedAnnotationDrawable(MotionEvent ev) {
            synchronized (annotationDrawables) {
                AnnotationDrawable touchedAnnotationDrawable = null;

                // The first match in list order wins, so where links overlap, the one loaded
                // earlier receives the touch.
                final Iterator<AnnotationDrawable> iterator = annotationDrawables.listIterator();
                while (iterator.hasNext()) {
                    final AnnotationDrawable linkAnnotationDrawable = iterator.next();

                    // For accessibility reasons we grow the actual touch area.
                    final RectF drawableScreenPos = linkAnnotationDrawable.getPagePosition().getScreenRect();
                    final Rect drawableTouchRect = ViewUtils.ensureTouchableRect(pageView.getContext(), drawableScreenPos);

                    // Coordinates are truncated for the integer Rect test. For example, an x of
                    // 10.9 is tested as 10.
                    if (drawableTouchRect.contains((int) ev.getX(), (int) ev.getY())) {
                        touchedAnnotationDrawable = linkAnnotationDrawable;
                        break;
                    }
                }
                return touchedAnnotationDrawable;
            }
        }

        @Nullable
        private Annotation getTouchedAnnotation(MotionEvent ev) {
            Annotation annotation = null;

            // While a load is in flight this field is null, so no hit is reported even though the
            // detector may still hold the previous list.
            if (annotations != null) {
                pageView.getPdfToPageViewTransformation(pageToViewMatrix);
                annotation = annotationHitDetector.getTouchedAnnotation(ev, pageToViewMatrix);
            }

            return annotation;
        }
    }

    private boolean isRendered(@NonNull Annotation annotation) {
        // Both checks must pass: the type is not in the configured exclusions, and the
        // presentation utility reports the annotation as rendered. The load filter and both tap
        // and long-press dispatch use this.
        return !excludedAnnotationTypes.contains(annotation.getType()) && PresentationUtils.isAnnotationRendered(annotation);
    }
}
