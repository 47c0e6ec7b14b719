/*
 * Contract for a media player. Callers hand it InitParams and a surface placeholder, prepare
 * playback, then drive it with play, pause, seek and stop, and receive status, error and info
 * events through the three listener setters. Tracks are exposed as string arrays addressed by
 * index, and speed is stepped up or down rather than set directly.
 */
package com.minoza.player.interfaces;

import android.view.ViewGroup;

import com.minoza.player.BaseConfiguration;
import com.minoza.player.enums.PlaybackStatus;
import com.minoza.player.model.InitParams;
import com.minoza.player.model.PlayerRestrictions;

public interface IMediaPlayer {
    void prepareContentPlayback();

    void play();

    void pause();

    void stop();

    void suspendPlayer();

    void restorePlayer();

    void release();

    void seekTo(long position);

    long getPosition();

    long getDuration();

    int getMaxVolumeLevel();

    int getVolumeLevel();

    void setVolumeLevel(int volume);

    PlaybackStatus getPlaybackStatus();

    void setSurfacePlaceholder(ViewGroup surfacePlaceholder);

    void setInitParams(InitParams initParams);

    void setPlayerStatusListener(IPlayerStatusListener statusListener);

    void setPlayerErrorListener(IPlayerErrorListener errorListener);

    void setPlayerInfoListener(IPlayerInfoListener infoListener);

    void setPlayerRestrictions(PlayerRestrictions playerRestrictions);

    PlayerRestrictions getPlayerRestrictions();

    BaseConfiguration getPlayerConfig();

    void setLogToFileEnabled(boolean logToFileEnabled);

    /**
     * This overload supplies the init parameters in the same call instead of through setInitParams
     * first.
     */
    void prepareContentPlayback(InitParams initParams);

    //////////////////////////////
    // Tracks selection methods //
    //////////////////////////////

    boolean isTracksSelectionAllowed();

    String[] getAudioTracks();

    String[] getSubtitleTracks();

    String[] getVideoTracks();

    // Currently selected tracks
    int getSelectedAudioTrack();
    /**
     * The index refers to a position in the array returned by getAudioTracks.
     */
    void setSelectedAudioTrack(int selectedIndex);
    int getSelectedSubtitleTrack();
    void setSelectedSubtitleTrack(int selectedIndex);
    int getSelectedVideoTrack();
    void setSelectedVideoTrack(int selectedIndex);

    ////////////////////////////////////
    // Playback speed management API  //
    ////////////////////////////////////

    void increasePlaybackSpeed();
    void decreasePlaybackSpeed();
    float getPlayerSpeed();
}
