/*
 * Receives playback status transitions, changes in buffering state, and a notice when playback
 * finishes.
 */
package com.minoza.player.interfaces;

import com.minoza.player.enums.PlaybackStatus;

public interface IPlayerStatusListener {
    void onPlayerStatusChanged(PlaybackStatus playbackStatus);
    void onBufferingStatusChanged(boolean buffering);
    void onPlayerDidFinish();
}
