package com.minoza.player.model;

/**
 * DRM wrapper message describing how the content license is to be handled.
 */
public class DrmMessage {
    /**
     * DRM wrapper message version
     */
    public String version;
    /**
     * Communication key id.
     */
    public String comKeyId;
    /**
     * Specify if persistent license is needed or not.
     */
    public boolean persistent;
    /**
     * Specify if keys should be updated on each request or not.
     */
    public boolean keysBasedOnRequest;
}
