/*
 * Capabilities a player configuration reports: offline playback, speed changes, and required
 * permissions as string pairs.
 */
package com.minoza.player.interfaces;

import android.util.Pair;

import java.util.List;

public interface IConfiguration {
    boolean isOfflinePlaybackSupported();

    boolean isSpeedChangeSupported();

    List<Pair<String, String>> getPermissions();
}
