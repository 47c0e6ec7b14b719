/*
 * Mutable player state: saved position, surface and preparation readiness, track lists with
 * selected indexes, buffering, speed, and current and previous status.
 */
package com.minoza.player.model;

import com.minoza.player.enums.PlaybackStatus;

public class PlayerModel {
    public long savedPosition = 0;

    public boolean surfaceReady;
    public boolean playerPrepared;
    public String[] audioTracks;
    public String[] subtitleTracks;
    public String[] videoTracks;

    public int selectedAudioIndex = 0;
    /**
     * A value of -1 marks no selection for subtitles and video, while audio starts at the first
     * track.
     */
    public int selectedSubtitleIndex = -1;
    public int selectedVideoIndex = -1;

    public boolean tracksInitParamsApplied = false;

    public boolean isBuffering = false;
    public float playerSpeed = 1.f;
    public PlaybackStatus playbackStatus = PlaybackStatus.UNKNOWN;
    public PlaybackStatus prevPlaybackStatus = PlaybackStatus.UNKNOWN;

}
