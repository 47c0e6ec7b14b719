/*
 * Video resolution cap; building one always enables restrictResolution, so any instance means its
 * width and height limits apply.
 */
package com.minoza.player.model;

public class PlayerRestrictions {
    public boolean restrictResolution = false;
    public int maxWidth;
    public int maxHeight;

    public PlayerRestrictions(int maxVideoWidth, int maxVideoHeight) {
        this.restrictResolution = true;
        this.maxWidth = maxVideoWidth;
        this.maxHeight = maxVideoHeight;
    }
}
