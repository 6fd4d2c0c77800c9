package com.pspdfkit.internal.views.document.media;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.media.MediaContent;
import com.pspdfkit.internal.views.page.MediaPlayer;
import com.pspdfkit.internal.views.page.MediaView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Limits how many media contents play at once and carries saved playback states over to page media
 * players as they attach.
 */
public class MediaPlayerManager implements MediaView.OnMediaPlaybackChangeListener {

    @Nullable
    private List<MediaContentState> states = null;

    @NonNull
    private final Set<MediaPlayer> activeMediaPlayers = new HashSet<>();

    @NonNull
    private final Deque<MediaContent> playedMediaContent;

    private final int maxNumberOfMediaInstances;

    public MediaPlayerManager(@NonNull Context context, @NonNull PdfConfiguration pdfConfiguration) {
        // On older API levels, or when multiple instances are disabled, only one content plays at
        // a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pdfConfiguration.isPlayingMultipleMediaInstancesEnabled()) {
            // If more than one MediaPlayer can be running at the same time at a given codec, the system returns an instance to each MediaPlayer.
            // On some devices there is a performance cap per multimedia codec. In that case, when two or more MediaPlayers run at the same time,
            // they might experience errors or performance issues. We select here a maximum number of instances that can run at the same time on every codec.
            int leastMaxNumberOfInstances = Integer.MAX_VALUE;
            final MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            for (MediaCodecInfo mediaCodecInstance : mediaCodecList.getCodecInfos()) {
                String[] supportedTypesArray = mediaCodecInstance.getSupportedTypes();
                for (String type : supportedTypesArray) {
                    int maxNumberOfInstances = mediaCodecInstance.getCapabilitiesForType(type).getMaxSupportedInstances();
                    // Uses the smallest per-type instance limit across all regular codecs, so any
                    // format can play that many at once. If no codec reports a type, the value
                    // stays at Integer.MAX_VALUE.
                    leastMaxNumberOfInstances = Math.min(leastMaxNumberOfInstances, maxNumberOfInstances);
                }
            }
            this.maxNumberOfMediaInstances = leastMaxNumberOfInstances;
        } else {
            this.maxNumberOfMediaInstances = 1;
        }

        this.playedMediaContent = new ArrayDeque<>(maxNumberOfMediaInstances);
    }

    /**
     * @return A {@link MediaContentState} for every played {@linkplain MediaContent} (playing or paused) whose page has an active {@linkplain MediaPlayer}.
     */
    @NonNull
    public List<MediaContentState> getState() {
        final List<MediaContentState> mediaContentStates = new ArrayList<>();

        for (MediaContent mediaContent : playedMediaContent) {
            // Content whose page has no attached player is left out of the saved state.
            MediaPlayer mediaPlayer = getMediaPlayerForPageIndex(mediaContent.getMediaAnnotation().getPageIndex());
            if (mediaPlayer != null) {
                mediaContentStates.add(new MediaContentState(
                        mediaContent.getMediaAnnotation().getPageIndex(),
                        mediaContent.getMediaAnnotation().getObjectNumber(),
                        mediaContent.isPlaying(),
                        mediaPlayer.getCurrentMediaContentPosition(mediaContent)));
            }
        }

        return mediaContentStates;
    }

    /**
     * Sets the specified states to the related media contents, if those media contents are provided through {@link #addMediaPlayer(MediaPlayer)}
     * and stores all given states.
     *
     * @param mediaContentStates A list with {@linkplain MediaContentState} to set to their related {@linkplain MediaPlayer}.
     */
    public void setState(@NonNull final List<MediaContentState> mediaContentStates) {
        // The stored list is consumed. States are removed from it as players claim them, so each
        // state is applied once, either now or when its page's player is added later.
        states = mediaContentStates;
        setStatesToMediaPlayers(mediaContentStates, activeMediaPlayers);
    }

    /**
     * Subscribe to MediaPlayer events and sets the related state to the {@linkplain MediaPlayer} that is related to the newly set {@linkplain MediaContent}.
     *
     * @param mediaPlayer A MediaPlayer to subscribe to.
     */
    public void addMediaPlayer(@NonNull MediaPlayer mediaPlayer) {
        mediaPlayer.setOnMediaPlaybackChangeListener(this);
        activeMediaPlayers.add(mediaPlayer);

        // Set the to {@link states} synced states to the added {@linkplain mediaPlayer}.
        final Set<MediaPlayer> mediaPlayers = new HashSet<>();
        mediaPlayers.add(mediaPlayer);
        setStatesToMediaPlayers(states, mediaPlayers);
    }

    private void setStatesToMediaPlayers(@Nullable List<MediaContentState> states, @NonNull Set<MediaPlayer> activeMediaPlayers) {
        if (states == null) {
            // A null list is replaced with an empty one, so every player still gets setState with
            // an empty list.
            states = new ArrayList<>();
        }

        // Set the to {@link states} synced states to the provided {@link activeMediaPlayers}.
        for (final MediaPlayer mediaPlayer : activeMediaPlayers) {
            final List<MediaContentState> statesForMediaPlayer = new ArrayList<>();
            for (final MediaContentState state : states) {
                if (state.getAnnotationPageIndex() == mediaPlayer.getPageIndex()) {
                    statesForMediaPlayer.add(state);
                }
            }

            // Removing claimed states here mutates the caller's list, which is the stored states
            // field when called from addMediaPlayer or setState.
            states.removeAll(statesForMediaPlayer);

            mediaPlayer.setState(statesForMediaPlayer);
        }
    }

    /**
     * Unsubscribes from {@linkplain MediaPlayer} events.
     *
     * @param mediaPlayer A MediaPlayer to unsubscribe from.
     */
    public void removeMediaPlayer(@NonNull MediaPlayer mediaPlayer) {
        mediaPlayer.setOnMediaPlaybackChangeListener(null);
        activeMediaPlayers.remove(mediaPlayer);
    }

    @Override
    public void onReady(@NonNull MediaContent mediaContent) {
    }

    /**
     * Adds a {@linkplain MediaContent} to the playing content history. If the current number of playing contents exceeds
     * {@link #maxNumberOfMediaInstances} then the first shown content will be stopped.
     *
     * @param mediaContent The {@link MediaContent} that started playing.
     * @param positionMs   The current playback position in milliseconds.
     */
    @Override
    public void onPlay(@NonNull MediaContent mediaContent, int positionMs) {
        mediaContent.setPlaying(true);
        // Resuming content that is already tracked keeps its original age in the queue.
        if (playedMediaContent.contains(mediaContent)) {
            return;
        }
        // All view pages that are onscreen will try to resume playback when they start, so we want to conserve
        // the last {@linkplain maxNumberOfMediaInstances} playing {@linkplain MediaContent} in order
        // to avoid overflows in the media output/codec capacity.
        playedMediaContent.addLast(mediaContent);
        // The oldest-started content is evicted and stopped, first in, first out. The new content
        // stays marked as playing.
        if (playedMediaContent.size() > maxNumberOfMediaInstances) {
            final MediaContent firstStartedMediaContent = playedMediaContent.removeFirst();
            final MediaPlayer mediaPlayer = getMediaPlayerForPageIndex(firstStartedMediaContent.getMediaAnnotation().getPageIndex());
            if (mediaPlayer != null) {
                mediaPlayer.stop(firstStartedMediaContent);
            }
        } else {
            mediaContent.setPlaying(true);
        }
    }

    /**
     * Sets the {@linkplain MediaContent#setPlaying(boolean)} state to false.
     *
     * @param mediaContent The {@link MediaContent} that paused playing.
     */
    @Override
    public void onPause(@NonNull MediaContent mediaContent, int positionMs) {
        mediaContent.setPlaying(false);
    }

    /**
     * Sets the {@linkplain MediaContent#setPlaying(boolean)} state to false and removes it from the playing content history.
     *
     * @param mediaContent The {@link MediaContent} that stopped playing.
     */
    @Override
    public void onStop(@NonNull MediaContent mediaContent) {
        mediaContent.setPlaying(false);
        // Stopping frees a slot so later onPlay calls do not evict other content.
        playedMediaContent.remove(mediaContent);
    }

    @Nullable
    private MediaPlayer getMediaPlayerForPageIndex(int pageIndex) {
        for (MediaPlayer mediaPlayer : activeMediaPlayers) {
            // Returns the first player on the page. One player per page is assumed.
            if (mediaPlayer != null && mediaPlayer.getPageIndex() == pageIndex) {
                return mediaPlayer;
            }
        }
        return null;
    }
}
