package com.minoza.player.model;

/**
 * Only contentUrl is required; fields left unset keep the defaults below.
 */
public class InitParams {

    public String contentUrl; // (in) REQUIRED. Contains URL of Content to prepare playback
    public String licenseServerUrl; // (in) (optional) Content license server URL
    public long startPosition = 0; // (in) (optional) Start playback from this position
    public boolean autoStart = false; // (in) (optional) Autostart playback after initialization completed
    public String axDrmMessage; // (in) Base64 DrmMessage
    public PlayerRestrictions playerRestrictions = null; // (in) Player restrictions, applicable for current content
    public String audioStream; // (in) (optional) Audio stream to play
    public String subtitleStream; // (in) (optional) Subtitle url
    /**
     * Read as given; no unit or default beyond zero is set here.
     */
    public long bitrate;

}
