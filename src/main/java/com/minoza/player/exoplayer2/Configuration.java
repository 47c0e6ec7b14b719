/*
 * Turns on offline playback and speed change over the base defaults, and keeps static renderer
 * indices that every instance shares.
 */
package com.minoza.player.exoplayer2;

import com.minoza.player.BaseConfiguration;
import com.minoza.player.interfaces.IConfiguration;

public class Configuration extends BaseConfiguration implements IConfiguration {

    @Override
    public boolean isOfflinePlaybackSupported() {
        return true;
    }

    @Override
    public boolean isSpeedChangeSupported() {
        return true;
    }


    // -1 marks a value that has not been set yet
    static int audioRendererIndex = -1;
    static int videoRendererIndex = -1;
    static int subtitleRendererIndex = -1;
}
