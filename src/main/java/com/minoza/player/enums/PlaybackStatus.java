package com.minoza.player.enums;

/**
 * Playback status enum
 */
public enum PlaybackStatus {
    /**
     * Initialized and ready to call prepare() method
     */
    UNKNOWN,
    /**
     * Prepare method called and DRM configuration in progress
     */
    PREPARING,
    /**
     * After DRM configuration was finished
     */
    PREPARED,
    /**
     * Playback is in progress (buffering, playing)
     */
    PLAYING,
    /**
     * Playback is paused by application
     */
    PAUSED_BY_APP,
    /**
     * Playback is paused by user (either through player UI or device control buttons)
     */
    PAUSED_BY_USER,
    /**
     * Playback stopped completely - prepare method should be called again to start playback
     */
    STOPPED;

    /**
     * A pause by the app and a pause by the user both count as paused.
     */
    public boolean isPaused() {
        return equals(PAUSED_BY_APP) || equals(PAUSED_BY_USER);
    }
    public boolean isPlaying() {
        return equals(PLAYING);
    }

    public boolean isPrepared() {
        // True for PREPARED, PLAYING and both paused states. Any new constant counts as prepared
        // unless it is excluded here.
        return !equals(UNKNOWN) && !equals(PREPARING) && !equals(STOPPED);
    }

    public boolean isPreparing() {
        return equals(PREPARING);
    }
}
