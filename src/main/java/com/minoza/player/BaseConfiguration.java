/*
 * Supplies default player settings: no permissions, no offline playback, no speed change, and
 * restrictions that stay null until set.
 */
package com.minoza.player;

import android.util.Pair;

import com.minoza.player.model.PlayerRestrictions;

import java.util.ArrayList;
import java.util.List;

public class BaseConfiguration {
    private PlayerRestrictions playerRestrictions = null;

    public List<Pair<String, String>> getPermissions() {
        // Each call builds a fresh empty list, so adding to it changes nothing for later callers.
        return new ArrayList<>();
    }

    public PlayerRestrictions getPlayerRestrictions() {
        return playerRestrictions;
    }

    public void setPlayerRestrictions(PlayerRestrictions playerRestrictions) {
        this.playerRestrictions = playerRestrictions;
    }

    public boolean isOfflinePlaybackSupported() {
        return false;
    }

    public boolean isSpeedChangeSupported() {
        return false;
    }

}
