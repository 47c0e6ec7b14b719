/*
 * Receives player errors, split into critical and minor, each with a code and a message.
 */
package com.minoza.player.interfaces;

public interface IPlayerErrorListener {
    void onPlayerCriticalError(int errorCode, String errorMsg);
    void onPlayerMinorError(int errorCode, String errorMsg);
}
