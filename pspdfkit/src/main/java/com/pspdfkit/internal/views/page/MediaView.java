/*
 * Shows a VideoView that fills this frame and reports its playback to a single listener.
 * setMediaContent resolves the media's playable URI asynchronously and gives it to the video view.
 * The prepared callback then reports readiness and starts playback through resume when autoplay is
 * on. resume, pause and stop drive the video view and report each change, with the current
 * position where there is one.
 */
package com.pspdfkit.internal.views.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.media.MediaContent;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Plays the video of a media annotation over its rectangle on the page.
 */
@SuppressLint("ViewConstructor")
public class MediaView extends FrameLayout {

    /** Told when playback of the shown media changes. */
    public interface OnMediaPlaybackChangeListener {
        void onReady(@NonNull MediaContent mediaContent);

        void onPlay(@NonNull MediaContent mediaContent, int positionMs);

        void onPause(@NonNull MediaContent mediaContent, int positionMs);

        void onStop(@NonNull MediaContent mediaContent);
    }

    /**
     * Needed to resolve the media's playable URI.
     */
    @NonNull private final PdfDocument document;
    @NonNull private final VideoView videoView;
    @Nullable private MediaContent mediaContent;
    @Nullable private OnMediaPlaybackChangeListener listener;
    /**
     * The pending URI lookup. It is disposed whenever new content is set, so a slow earlier lookup
     * can't load a stale video.
     */
    @Nullable private Disposable uriDisposable;

    public MediaView(@NonNull Context context, @NonNull PdfDocument document) {
        super(context);
        this.document = document;
        videoView = new VideoView(context);
        addView(videoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoView.setOnPreparedListener(player -> {
            // Media that was cleared before the video finished preparing is neither reported nor
            // started.
            if (mediaContent == null) return;
            if (listener != null) listener.onReady(mediaContent);
            // Autoplay goes through resume, so the listener also hears onPlay.
            if (mediaContent.autoplayEnabled()) resume();
        });
        // Reaching the end is reported like an explicit stop.
        videoView.setOnCompletionListener(player -> {
            if (mediaContent != null && listener != null) listener.onStop(mediaContent);
        });
    }

    public void setOnMediaPlaybackChangeListener(@Nullable OnMediaPlaybackChangeListener listener) {
        this.listener = listener;
    }

    /** Loads the media's video; null stops and clears the view. */
    public void setMediaContent(@Nullable MediaContent mediaContent) {
        // The old lookup is disposed before the content is replaced, including when it is cleared
        // to null.
        uriDisposable = RxJavaUtils.safelyDispose(uriDisposable);
        this.mediaContent = mediaContent;
        if (mediaContent == null) {
            videoView.stopPlayback();
            return;
        }
        // Passing null removes the playback controls when the media disables them.
        videoView.setMediaController(mediaContent.mediaControlsEnabled() ? new MediaController(getContext()) : null);
        uriDisposable = mediaContent.getPlayableUri(getContext(), document)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(uri -> {
                videoView.setVideoURI(uri);
                // Playback starts at the media's offset.
                if (mediaContent.getOffsetInMillis() > 0) videoView.seekTo(mediaContent.getOffsetInMillis());
            }, throwable -> PdfLog.e("PSPDFKit.MediaView", throwable, "Can't load media."));
    }

    public void resume() {
        videoView.start();
        // The position is read right after start, so it is the position playback resumes from.
        if (mediaContent != null && listener != null) listener.onPlay(mediaContent, videoView.getCurrentPosition());
    }

    public void pause() {
        videoView.pause();
        if (mediaContent != null && listener != null) listener.onPause(mediaContent, videoView.getCurrentPosition());
    }

    public void stop() {
        videoView.stopPlayback();
        if (mediaContent != null && listener != null) listener.onStop(mediaContent);
    }

    public void seekTo(@IntRange(from = 0) int offsetMillis) {
        // Negative offsets are clamped, so -500 seeks to 0.
        videoView.seekTo(Math.max(0, offsetMillis));
    }

    public int getPosition() {
        return videoView.getCurrentPosition();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }
}
