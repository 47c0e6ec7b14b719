/*
 * Receives informational player events: debug name/value pairs, track and bitrate changes,
 * subtitle text, video size, track availability, speed changes and dim-lock status.
 */
package com.minoza.player.interfaces;

public interface IPlayerInfoListener {
    void onDebugInfo(String name, String info);
    void onPlayerVideoTrackChanged(int bitrate);
    void onVideoBitrateChanged(int videoBitrate);
    void onPlayerAudioTrackChanged(int bitrate);
    void onPlayerSubtitlesTrackChanged(int bitrate);
    void onSubtitleUpdate(String text);
    void onVideoSizeChanged(float width, float height);
    void onTracksInfoAvailable();
    void onPlaybackSpeedChanged(float speed);
    void onDimLockStatusChanged(boolean isLocked);
}
