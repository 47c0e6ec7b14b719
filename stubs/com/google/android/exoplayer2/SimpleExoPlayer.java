// Stand-in for ExoPlayer 2 (not served at this API): a player with no renderer. It reads the media through the source's DataSource on a
// loader thread, then keeps the playback clock on the creating thread's looper and reports states, tracks, video size and cues.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
        void onRenderedFirstFrame();
    }

    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final Handler handler = new Handler();
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private final DefaultTrackSelector trackSelector;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private VideoListener videoListener;
    private TextRenderer.Output textOutput;
    private MediaSource source;
    private TrackGroupArray trackGroups;
    private Format videoFormat;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
    private int state = STATE_IDLE, generation;
    private boolean playWhenReady, loaded;
    private long durationMs = C.TIME_UNSET, positionMs, clockBase;
    private final Runnable ended = () -> {
        syncPosition();
        positionMs = durationMs;
        setState(STATE_ENDED);
    };

    SimpleExoPlayer(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector) {
        this.drmSessionManager = renderersFactory.drmSessionManager;
        this.trackSelector = trackSelector;
        trackSelector.init(this::onSelectionsInvalidated);
    }

    public void addListener(EventListener listener) { listeners.addIfAbsent(listener); }

    public void removeListener(EventListener listener) { listeners.remove(listener); }

    public void setVideoListener(VideoListener listener) { videoListener = listener; }

    public void setTextOutput(TextRenderer.Output output) { textOutput = output; }

    /**
     * Ignored: no frame is ever drawn, whereas ExoPlayer renders video onto the given surface.
     */
    public void setVideoSurface(Surface surface) { }

    public int getRendererType(int index) { return RENDERER_TYPES[index]; }

    public Format getVideoFormat() { return videoFormat; }

    public long getDuration() { return durationMs; }

    public PlaybackParameters getPlaybackParameters() { return playbackParameters; }

    /**
     * Position is elapsed wall time times speed, not decoded media, so once READY it never stalls
     * for data; e.g. positionMs 1000, 1500 ms elapsed at speed 2 gives 4000, capped at the
     * duration.
     */
    public long getCurrentPosition() {
        long position = positionMs;
        if (state == STATE_READY && playWhenReady) position += (long) ((SystemClock.elapsedRealtime() - clockBase) * playbackParameters.speed);
        return durationMs >= 0 ? Math.min(position, durationMs) : position;
    }

    public void prepare(final MediaSource mediaSource) {
        reset();
        source = mediaSource;
        final int load = ++generation;
        setState(STATE_BUFFERING);
        for (EventListener l : listeners) l.onLoadingChanged(true);
        new Thread(() -> {
            try {
                TrackGroupArray groups = mediaSource.load();
                if (isProtected(groups)) {
                    if (drmSessionManager == null) throw ExoPlaybackException.createForRenderer(new IllegalStateException("Media requires a DrmSessionManager"));
                    try {
                        drmSessionManager.acquireKeys();
                    } catch (Exception e) {
                        throw ExoPlaybackException.createForRenderer(e);
                    }
                }
                handler.post(() -> { if (load == generation) onLoaded(groups, mediaSource.durationMs); });
            } catch (Exception e) {
                final ExoPlaybackException error = e instanceof ExoPlaybackException ? (ExoPlaybackException) e : e instanceof IOException
                        ? ExoPlaybackException.createForSource((IOException) e) : ExoPlaybackException.createForUnexpected(e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e));
                handler.post(() -> { if (load == generation) onFailed(error); });
            }
        }, "ExoPlayerStandIn:Loader").start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        syncPosition();
        this.playWhenReady = playWhenReady;
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
        scheduleEnd();
    }

    public void seekTo(long positionMs) {
        syncPosition();
        this.positionMs = Math.max(0, durationMs >= 0 ? Math.min(positionMs, durationMs) : positionMs);
        if (!loaded) return;
        for (EventListener l : listeners) l.onPositionDiscontinuity();
        if (textOutput != null) textOutput.onCues(Collections.emptyList());
        // Buffers for one looper turn only, without loading data as ExoPlayer would; landing at or
        // past the duration ends playback at once.
        setState(STATE_BUFFERING);
        final int load = generation;
        handler.post(() -> {
            if (load != generation || state != STATE_BUFFERING) return;
            setState(positionMs >= durationMs && durationMs >= 0 ? STATE_ENDED : STATE_READY);
        });
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        syncPosition();
        playbackParameters = parameters != null ? parameters : new PlaybackParameters(1f, 1f);
        for (EventListener l : listeners) l.onPlaybackParametersChanged(playbackParameters);
        scheduleEnd();
    }

    public void stop() {
        reset();
        setState(STATE_IDLE);
    }

    public void release() {
        reset();
        state = STATE_IDLE;
        listeners.clear();
        videoListener = null;
        textOutput = null;
        trackSelector.init(null);
    }

    private void reset() {
        syncPosition();
        generation++;
        handler.removeCallbacksAndMessages(null);
        if (source != null) source.cancel();
        source = null;
        loaded = false;
        trackGroups = null;
    }

    private void onLoaded(TrackGroupArray groups, long durationMs) {
        loaded = true;
        trackGroups = groups;
        this.durationMs = durationMs;
        positionMs = durationMs >= 0 ? Math.min(positionMs, durationMs) : positionMs;
        for (EventListener l : listeners) l.onLoadingChanged(false);
        for (EventListener l : listeners) l.onTimelineChanged(new Timeline(durationMs), null);
        TrackSelectionArray selections = trackSelector.selectTracks(RENDERER_TYPES, groups);
        onSelections(selections);
        setState(STATE_READY);
        // Reported as soon as a video track is selected, though no frame is decoded or drawn.
        if (selections.get(0) != null && videoListener != null) videoListener.onRenderedFirstFrame();
    }

    private static boolean isProtected(TrackGroupArray groups) {
        for (int g = 0; g < groups.length; g++) {
            for (int t = 0; t < groups.get(g).length; t++) if (groups.get(g).getFormat(t).drmInitData != null) return true;
        }
        return false;
    }

    private void onFailed(ExoPlaybackException error) {
        loaded = false;
        for (EventListener l : listeners) l.onLoadingChanged(false);
        for (EventListener l : listeners) l.onPlayerError(error);
        setState(STATE_IDLE);
    }

    private void onSelectionsInvalidated() {
        if (loaded) onSelections(trackSelector.selectTracks());
    }

    private void onSelections(TrackSelectionArray selections) {
        for (EventListener l : listeners) l.onTracksChanged(trackGroups, selections);
        if (textOutput != null) textOutput.onCues(Collections.emptyList());
        TrackSelection video = selections.get(0);
        Format format = video == null ? null : video.getFormat(video.getSelectedIndex());
        if (format != null && format.width <= 0) format = null;
        boolean sizeChanged = format != null && (videoFormat == null || videoFormat.width != format.width || videoFormat.height != format.height);
        videoFormat = format;
        // Size comes from the selected Format, with rotation 0 and ratio 1, not from decoded
        // frames as in ExoPlayer; a width of 0 or less reports nothing.
        if (sizeChanged && videoListener != null) videoListener.onVideoSizeChanged(format.width, format.height, 0, 1f);
    }

    private void setState(int newState) {
        syncPosition();
        if (state == newState) return;
        state = newState;
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
        scheduleEnd();
    }

    /** Folds the time played so far into positionMs and restarts the clock from now. */
    private void syncPosition() {
        positionMs = getCurrentPosition();
        clockBase = SystemClock.elapsedRealtime();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(ended);
        if (state == STATE_READY && playWhenReady && durationMs >= 0 && playbackParameters.speed > 0) {
            // ENDED comes from this timer, not the end of the media: duration 10000, position 4000
            // and speed 2 give a 3000 ms delay.
            handler.postDelayed(ended, (long) Math.ceil((durationMs - positionMs) / playbackParameters.speed));
        }
    }
}
