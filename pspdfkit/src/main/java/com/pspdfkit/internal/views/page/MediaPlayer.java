/*
 * Manages the media overlays on one page. It fetches the page's screen, rich media and link
 * annotations, wraps each one as a MediaContent, and creates a MediaView overlay for an item only
 * when that item must play, seek, report a position or show a cover. bind starts an asynchronous
 * fetch, and the first playback (restored state or autoplay, followed by covers) waits until the
 * fetch has completed, setState has been called and the page is visible; it then runs once for
 * each period the page is visible. activeMedia is the shared map from content to its view, where a
 * null value means the content is known but has no view on the page. Rendition and rich media
 * actions, taps from the gesture receiver and touch dispatch all resolve to MediaContent and then
 * go through play, stop, pause and seekTo.
 */
package com.pspdfkit.internal.views.page;

import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.MediaAnnotation;
import com.pspdfkit.annotations.RichMediaAnnotation;
import com.pspdfkit.annotations.ScreenAnnotation;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.RenditionAction;
import com.pspdfkit.annotations.actions.RichMediaExecuteAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.media.MediaContent;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.internal.views.document.media.MediaContentState;
import com.pspdfkit.internal.views.page.helpers.AnnotationHitDetector;
import com.pspdfkit.internal.views.page.helpers.EditableAnnotationHitDetector;
import com.pspdfkit.internal.views.utils.gestures.GestureReceiver;
import com.pspdfkit.internal.views.utils.gestures.SimpleGestureReceiver;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that handles the playback of video and other media (RichMedia, screen, etc...) embedded in PDF documents.
 */
public final class MediaPlayer implements Recyclable {

    private static final String LOG_TAG = "PSPDFKit.MediaAnnotation";

    /**
     * Types fetched for the page and accepted by setTouchableAnnotations; links are included
     * alongside screen and rich media annotations.
     */
    private static final EnumSet<AnnotationType> mediaAnnotationTypes =
            EnumSet.of(AnnotationType.SCREEN, AnnotationType.RICHMEDIA, AnnotationType.LINK);
    /**
     * Step used by SEEK (forward) and REWIND (backward): from a position of 12000 ms, SEEK goes to
     * 17000 and REWIND to 7000.
     */
    private static final int SEEK_REWIND_AMOUNT_MS = 5000;

    @NonNull private final PdfConfiguration pdfConfiguration;
    @NonNull private final PageLayout pageLayout;
    @Nullable private final PdfDocument pdfDocument;
    @NonNull private final ActionResolver actionResolver;
    /**
     * Keys are all media content known for the page, and a null value means no view is attached;
     * keeping the key lets later lookups create the view lazily.
     */
    @NonNull private final Map<MediaContent, MediaView> activeMedia = new HashMap<>();
    /**
     * Handle of the running annotation fetch, disposed through cancelAnnotationFetch before a new
     * fetch starts and whenever views are recycled.
     */
    @Nullable private Disposable fetchAnnotationsDisposable;
    @NonNull private final EditableAnnotationHitDetector annotationHitDetector;
    @NonNull private final GestureReceiver gestureReceiver;

    private boolean visible = false;
    @Nullable private MediaView.OnMediaPlaybackChangeListener listener;

    /**
     * These three flags gate runInitialActionsIfPending; isInitialActionPending starts true and is
     * set back to true whenever the page leaves view, so the initial actions run again when it
     * returns.
     */
    private boolean areAnnotationsFetched = false;
    private boolean isStateLoaded = false;
    private boolean isInitialActionPending = true;

    /**
     * Saved playback states to restore; stays null when setState only ever receives empty lists,
     * and is cleared by playVideosFromState after a match.
     */
    @Nullable private List<MediaContentState> states = null;

    MediaPlayer(
            @NonNull PageLayout pageLayout,
            @NonNull InternalPdfDocument pdfDocument,
            @NonNull PdfConfiguration pdfConfiguration,
            @NonNull ActionResolver actionResolver,
            @NonNull AnnotationHitDetector annotationHitDetector) {
        this.pageLayout = pageLayout;
        this.pdfConfiguration = pdfConfiguration;
        this.actionResolver = actionResolver;
        this.gestureReceiver = new VideoPlayerGestureReceiver();
        // The hit detector is wrapped so that only links and media annotations count as touched
        // for media taps.
        this.annotationHitDetector = new EditableAnnotationHitDetector(annotationHitDetector);
        this.annotationHitDetector.setAnnotationFilter(
                annotation -> annotation instanceof LinkAnnotation || annotation instanceof MediaAnnotation);
        this.pdfDocument = pdfDocument;
    }

    /**
     * Reads the index from the layout's current state; the action handlers check
     * pageLayout.hasState() before calling it.
     */
    public int getPageIndex() {
        return pageLayout.getState().getPageIndex();
    }

    /**
     * Loads the media annotations of the given page.
     */
    public void bind(@NonNull PageLayout.State state) {
        // Drops the previous page's media and starts the asynchronous fetch; nothing plays until
        // the fetch completes, setState has run and the page is visible.
        fetchVideoAnnotations(pdfDocument, state);
    }

    /**
     * Sets an optional listener that will be notified for playback progress and playback state changes.
     */
    public void setOnMediaPlaybackChangeListener(@Nullable MediaView.OnMediaPlaybackChangeListener listener) {
        this.listener = listener;

        // Views that already exist get the new listener right away; views created later take it in
        // addViewForMediaContent.
        for (MediaView mediaView : activeMedia.values()) {
            if (mediaView != null) {
                mediaView.setOnMediaPlaybackChangeListener(listener);
            }
        }
    }

    private void fetchVideoAnnotations(@NonNull PdfDocument pdfDocument,
                                       @NonNull PageLayout.State state) {
        // A new fetch starts with areAnnotationsFetched reset, whether or not the earlier fetch
        // had finished. This keeps initial actions from running against the previous page's media.
        recycleMediaViews();
        // recycleMediaViews leaves the keys in place with null values, so clearing is what removes
        // the previous page's content.
        activeMedia.clear();
        areAnnotationsFetched = false;

        // Requests one page (start index, count 1) and delivers results on the main thread; each
        // emitted annotation is only registered with a null view, so no overlay appears yet. On
        // error the failure is logged and areAnnotationsFetched stays false, so the initial
        // actions never run for this fetch.
        fetchAnnotationsDisposable =
                pdfDocument.getAnnotationProvider()
                        .getAllAnnotationsOfTypeAsync(mediaAnnotationTypes, state.getPageIndex(), 1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(() -> {
                            areAnnotationsFetched = true;
                            // When the page is not yet visible, the initial actions wait for
                            // onPageVisible instead.
                            if (visible) {
                                runInitialActionsIfPending();
                            }
                        })
                        .subscribe(
                                this::addMediaContentForAnnotation,
                                throwable -> PdfLog.e(LOG_TAG, throwable, "Error while retrieving video annotations.")
                        );
    }

    /**
     * Sets the state of the audio/video windows from the last time they were displayed.
     */
    public void setState(@NonNull List<MediaContentState> mediaContentStates) {
        // An empty list still marks the state as loaded, which lets autoplay run; it does not
        // replace states stored earlier.
        isStateLoaded = true;

        if (!mediaContentStates.isEmpty()) {
            states = mediaContentStates;
        }
    }

    private void runInitialActionsIfPending() {
        // All three gates must hold: for example, if the fetch completes while the page is hidden,
        // nothing runs until onPageVisible sets visible and calls this again.
        if (isStateLoaded && isInitialActionPending && areAnnotationsFetched) {
            if (states != null && !states.isEmpty()) {
                playVideosFromState();
            } else {
                playAutoplayVideos();
            }
            // Runs after playback has started, so covers are set up only for content that is not
            // playing at that point.
            setupCovers();
            // Cleared so that later calls do nothing until the page leaves view;
            // setTouchableAnnotations also ignores annotations while this is still true.
            isInitialActionPending = false;
        }
    }

    /**
     * Notifies the MediaPlayer that the page it's playing media for is visible to the user.
     */
    void onPageVisible() {
        visible = true;
        runInitialActionsIfPending();
    }

    /**
     * Notifies the MediaPlayer that the page it's playing media for is not visible to the user.
     */
    void onPageNotVisible() {
        // Only the first call after the page became visible acts; recycling also cancels a fetch
        // that is still running.
        if (visible) {
            recycleMediaViews();
            visible = false;
            isInitialActionPending = true;
        }
    }

    private void playAutoplayVideos() {
        // play creates each view on demand, so only autoplay content gets an overlay here.
        for (MediaContent mediaContent : activeMedia.keySet()) {
            if (mediaContent.autoplayEnabled()) {
                play(mediaContent);
            }
        }
    }

    private void playVideosFromState() {
        if (states == null || states.isEmpty()) {
            return;
        }

        // Saved entries are matched to content by page index and object number rather than by
        // object identity.
        for (MediaContentState mediaContentState : states) {
            for (MediaContent mediaContent : activeMedia.keySet()) {
                Annotation annotation = mediaContent.getMediaAnnotation();

                if (annotation.getPageIndex() == mediaContentState.getAnnotationPageIndex()
                        && annotation.getObjectNumber() == mediaContentState.getAnnotationObjNum()) {
                    if (mediaContentState.isPlaying()) {
                        play(mediaContent);
                    } else {
                        pause(mediaContent);
                    }

                    // The seek is applied after play or pause; an entry with offset 30000 resumes
                    // that media at 30 seconds.
                    seekTo(mediaContent, mediaContentState.getOffsetMs());
                    // Clearing the field does not stop the loops, which already hold the list's
                    // iterator, so every entry is still applied; the next initial run then falls
                    // back to autoplay.
                    states = null;
                }
            }
        }
    }

    private void setupCovers() {
        for (MediaContent mediaContent : activeMedia.keySet()) {
            // Only content with a cover mode that is not playing gets a view to show its cover.
            if (mediaContent.coverMode() != MediaContent.CoverMode.NONE && !mediaContent.isPlaying()) {
                showCover(mediaContent);
            }
        }
    }

    @Override
    public void recycle() {
        // Removes every view and forgets all content; a later bind fetches the page's annotations
        // again.
        recycleMediaViews();
        activeMedia.clear();
    }

    private void cancelAnnotationFetch() {
        // The callback handed to the helper resets areAnnotationsFetched.
        fetchAnnotationsDisposable = RxJavaUtils.safelyDispose(fetchAnnotationsDisposable, () -> areAnnotationsFetched = false);
    }

    private void recycleMediaViews() {
        cancelAnnotationFetch();
        // Replacing the value of an existing key is not a structural change to the HashMap, so the
        // put below does not break this keySet iteration.
        for (MediaContent mediaContent : activeMedia.keySet()) {
            final MediaView mediaView = activeMedia.get(mediaContent);

            if (mediaView != null) {
                mediaView.stop();
                // The view is stopped and detached from its content before it is removed from the
                // layout.
                mediaView.setMediaContent(null);
                activeMedia.put(mediaContent, null);
                pageLayout.removeView(mediaView);
            }
        }
    }

    void setTouchableAnnotations(@NonNull List<Annotation> touchableAnnotations) {
        // Adds media that becomes touchable after the initial actions have run; annotations
        // already known are skipped rather than played again, and new ones either autoplay or get
        // a cover.
        Observable.fromIterable(touchableAnnotations)
                .filter(annotation -> mediaAnnotationTypes.contains(annotation.getType()))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(annotation -> {
                    if (!isInitialActionPending) {
                        MediaContent activeMediaContent = getActiveMediaContentForAnnotation(annotation);
                        if (activeMediaContent != null) {
                            return;
                        }

                        MediaContent mediaContent = addMediaContentForAnnotation(annotation);

                        if (mediaContent != null) {
                            if (mediaContent.autoplayEnabled()) {
                                play(mediaContent);
                            } else {
                                showCover(mediaContent);
                            }
                        }
                    }
                });
    }

    @Nullable
    private MediaView addViewForMediaContent(@NonNull MediaContent mediaContent) {
        // Returns null when there is no document or video playback is disabled in the
        // configuration; every caller then does nothing for that content.
        if (pdfDocument != null && pdfConfiguration.isVideoPlaybackEnabled()) {
            MediaView mediaView = new MediaView(pageLayout.getContext(), pdfDocument);
            // The overlay is positioned from the annotation's bounding box, so it covers the
            // annotation's area on the page.
            mediaView.setLayoutParams(
                    new OverlayLayoutParams(mediaContent.getMediaAnnotation().getBoundingBox(), OverlayLayoutParams.SizingMode.LAYOUT));
            mediaView.setOnMediaPlaybackChangeListener(listener);
            mediaView.setMediaContent(mediaContent);
            // Replaces a null value for a known key, or adds a new key for content built by the
            // fallback in getMediaContentForAnnotation.
            activeMedia.put(mediaContent, mediaView);
            pageLayout.addView(mediaView);
            return mediaView;
        }
        return null;
    }

    private void removeViewForMediaContent(@Nullable MediaContent mediaContent) {
        // Identity comparison; the key stays in the map with a null value, so the content can get
        // a new view later.
        for (MediaContent mediaPlayer : activeMedia.keySet()) {
            if (mediaPlayer != mediaContent) continue;

            final MediaView mediaView = activeMedia.get(mediaContent);
            if (mediaView == null) continue;

            mediaView.stop();
            mediaView.setMediaContent(null);
            activeMedia.put(mediaContent, null);
            pageLayout.removeView(mediaView);
            break;
        }
    }

    private void showCover(@NonNull MediaContent mediaContent) {
        if (mediaContent.coverMode() != MediaContent.CoverMode.NONE) {
            // Called only for its side effect of creating and attaching the view.
            getMediaViewForMediaContent(mediaContent);
        }
    }

    /**
     * Play the given media if it was not playing already.
     */
    public void play(@NonNull MediaContent mediaContent) {
        // May create the view first; a view that is already playing is left alone.
        MediaView mediaView = getMediaViewForMediaContent(mediaContent);

        if (mediaView != null && !mediaView.isPlaying()) {
            mediaView.resume();
        }
    }

    /**
     * Start playing or stop playback of the given media.
     */
    public void playStop(@NonNull MediaContent mediaContent) {
        // If the content has no view yet, one is created here and playback then starts.
        MediaView mediaView = getMediaViewForMediaContent(mediaContent);
        if (mediaView != null) {
            if (mediaView.isPlaying()) {
                this.stop(mediaContent);
            } else {
                this.play(mediaContent);
            }
        }
    }

    /**
     * Stops playback of the given media, removing its view from the page unless it shows a cover.
     */
    public void stop(@NonNull MediaContent mediaContent) {
        // Without a cover the view is removed entirely; with a cover the view stays on the page,
        // stopped, and is created first if it was missing.
        if (mediaContent.coverMode() == MediaContent.CoverMode.NONE) {
            removeViewForMediaContent(mediaContent);
        } else {
            final MediaView mediaView = getMediaViewForMediaContent(mediaContent);
            if (mediaView != null) {
                mediaView.stop();
            }
        }
    }

    /**
     * Pauses a media content item if it is currently playing.
     */
    public void pause(@NonNull MediaContent mediaContent) {
        final MediaView mediaView = getMediaViewForMediaContent(mediaContent);
        if (mediaView != null && mediaView.isPlaying()) {
            mediaView.pause();
        }
    }

    /**
     * Seeks to a position in the given media.
     *
     * @param offsetMillis Seek offset in milliseconds.
     */
    public void seekTo(@NonNull MediaContent mediaContent, @IntRange(from = 0) int offsetMillis) {
        final MediaView mediaView = getMediaViewForMediaContent(mediaContent);
        if (mediaView != null) {
            mediaView.seekTo(offsetMillis);
        }
    }

    /**
     * Executes the given rendition action when its screen annotation is on this player's page.
     */
    public void executeRenditionAction(@NonNull RenditionAction renditionAction) {
        if (pdfDocument == null) return;

        // Annotations on other pages, or arriving while the layout has no state, are dropped, so
        // every player on screen can receive the same action.
        renditionAction.getScreenAnnotationAsync(pdfDocument)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(annotation -> pageLayout.hasState() && annotation.getPageIndex() == getPageIndex())
                .subscribe(annotation -> {
                    // Content not yet in activeMedia is built fresh and gets registered when its
                    // view is created.
                    MediaContent mediaContent = getMediaContentForAnnotation((ScreenAnnotation) annotation);
                    if (mediaContent == null) return;

                    switch (renditionAction.getRenditionActionType()) {
                        case PLAY:
                            play(mediaContent);
                            break;
                        case PLAY_STOP:
                            playStop(mediaContent);
                            break;
                        case PAUSE:
                            pause(mediaContent);
                            break;
                        // RESUME is handled the same as PLAY.
                        case RESUME:
                            play(mediaContent);
                            break;
                        case STOP:
                            stop(mediaContent);
                            break;
                        default:
                            // No action here.
                    }
                });
    }

    /**
     * Executes the given RichMedia execute action when its annotation is on this player's page.
     */
    public void executeRichMediaExecuteAction(@NonNull RichMediaExecuteAction richMediaExecuteAction) {
        if (pdfDocument == null) return;

        richMediaExecuteAction.getRichMediaAnnotationAsync(pdfDocument)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(annotation -> pageLayout.hasState() && annotation.getPageIndex() == getPageIndex())
                .subscribe(annotation -> {
                    MediaContent mediaContent = getMediaContentForAnnotation(
                            (RichMediaAnnotation) annotation);
                    if (mediaContent == null) return;

                    switch (richMediaExecuteAction.getRichMediaExecuteActionType()) {
                        case PAUSE:
                            pause(mediaContent);
                            break;
                        case SEEK:
                            // The current position is read from the view, which is created first
                            // if missing; at 12000 ms SEEK targets 17000.
                            seekTo(mediaContent, getCurrentMediaContentPosition(mediaContent) + SEEK_REWIND_AMOUNT_MS);
                            break;
                        case REWIND:
                            seekTo(mediaContent, getCurrentMediaContentPosition(mediaContent) - SEEK_REWIND_AMOUNT_MS);
                            break;
                        default:
                            // Every other action type starts playback.
                            play(mediaContent);
                            break;
                    }
                });
    }

    @Nullable
    private MediaContent getMediaContentForAnnotation(@NonNull Annotation annotation) {
        for (MediaContent mediaContent : activeMedia.keySet()) {
            // Uses identity against getMediaAnnotation, unlike getActiveMediaContentForAnnotation,
            // which uses equals on getAnnotation.
            if (mediaContent != null && mediaContent.getMediaAnnotation() == annotation) {
                return mediaContent;
            }
        }

        // The fallback content is returned without being stored in activeMedia.
        return MediaContent.fromAnnotation(annotation);
    }

    @Nullable
    private MediaContent addMediaContentForAnnotation(@NonNull Annotation annotation) {
        // Prevents duplicate entries when the same annotation arrives from both the page fetch and
        // setTouchableAnnotations.
        final MediaContent existingContent = getActiveMediaContentForAnnotation(annotation);

        if (existingContent != null) {
            return existingContent;
        }

        MediaContent mediaContent = MediaContent.fromAnnotation(annotation);
        if (mediaContent != null) {
            // Registered without a view; one is attached on first play, seek or cover.
            activeMedia.put(mediaContent, null);
        }

        return mediaContent;
    }

    @Nullable
    private MediaContent getActiveMediaContentForAnnotation(@NonNull Annotation annotation) {
        for (Map.Entry<MediaContent, MediaView> entry : activeMedia.entrySet()) {
            if (entry.getKey().getAnnotation().equals(annotation)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Nullable
    private MediaView getMediaViewForMediaContent(@NonNull MediaContent mediaContent) {
        // Identity match; content with no view, or content not in the map, leads to a new view
        // being created, so every caller of this method may add an overlay.
        for (MediaContent item : activeMedia.keySet()) {
            if (item == mediaContent) {
                MediaView mediaView = activeMedia.get(item);
                if (mediaView != null) {
                    return mediaView;
                }
            }
        }
        return this.addViewForMediaContent(mediaContent);
    }

    public int getCurrentMediaContentPosition(@NonNull MediaContent mediaContent) {
        MediaView mediaView = getMediaViewForMediaContent(mediaContent);
        if (mediaView != null) {
            return mediaView.getPosition();
        }
        // Returns 0 when no view can be created for the content.
        return 0;
    }

    @NonNull
    GestureReceiver getGestureReceiver() {
        return gestureReceiver;
    }

    boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        boolean handled = false;

        // Only views that exist are offered the event, and a view receives it only if the event
        // lies inside its bounds.
        for (MediaView mediaView : activeMedia.values()) {
            if (mediaView != null) {
                // Once a view has handled the event, it is not dispatched to the remaining views.
                handled = handled || ViewUtils.isInView(mediaView, ev) && ViewUtils.dispatchTouchToChildView(mediaView, ev);
            }
        }

        return handled;
    }

    private class VideoPlayerGestureReceiver extends SimpleGestureReceiver {

        /**
         * Reused between onDown and onTap so that no matrix is allocated per touch.
         */
        private final Matrix pdfToViewMatrix = new Matrix();
        /**
         * Recomputed on each down event; taps are claimed only when the down event landed on a
         * link or media annotation.
         */
        private boolean downEventOnAnnotation;

        @Override
        public boolean isInterestedInTap(final MotionEvent ev) {
            return this.downEventOnAnnotation;
        }

        @Override
        public void onDown(final MotionEvent downEvent) {
            // The detector was filtered in the constructor, so only links and media annotations
            // count; onTap reuses pdfToViewMatrix without calling the transformation again.
            Annotation touchedAnnotation =
                    annotationHitDetector.getTouchedAnnotation(downEvent,
                            pageLayout.getPdfToViewTransformation(pdfToViewMatrix),
                            true);
            downEventOnAnnotation = touchedAnnotation != null;
        }

        @Override
        public boolean onTap(final MotionEvent ev) {
            Annotation touchedAnnotation =
                    annotationHitDetector.getTouchedAnnotation(
                            ev, pdfToViewMatrix, true);

            // Touched widgets with an action run it through the resolver and consume the tap; any
            // other touched annotation that maps to media content starts playing.
            if (touchedAnnotation instanceof WidgetAnnotation) {
                Action action = ((WidgetAnnotation) touchedAnnotation).getAction();
                if (action != null) {
                    actionResolver.executeAction(action);
                    return true;
                }
            } else if (touchedAnnotation != null) {
                final MediaContent mediaContent = getMediaContentForAnnotation(touchedAnnotation);

                if (mediaContent != null) {
                    play(mediaContent);
                }
            }

            // Reports the tap as unhandled even after starting playback.
            return false;
        }
    };
}
