package com.minoza.player;

import com.minoza.player.enums.PlaybackStatus;
import com.minoza.player.interfaces.IPlayerErrorListener;
import com.minoza.player.interfaces.IPlayerInfoListener;
import com.minoza.player.interfaces.IPlayerStatusListener;

/**
 * Base class which can be extended to handle player events such as critical or minor player errors.
 */
public class BaseEventHandler {

    protected IPlayerStatusListener mPlayerStatusListener;
    protected IPlayerErrorListener  mPlayerErrorListener;
    protected IPlayerInfoListener   mPlayerInfoListener;

    /**
     * Never reset in this class, so only the first critical error of an instance is ever reported.
     */
    private boolean                 criticalErrorReported;


    /**
     * Clears the external listeners.
     *
     */
    public void dispose() {
        // The critical-error flag is left set. Every forwarding method checks its listener for
        // null, so events after this call are silently dropped.
        mPlayerInfoListener = null;
        mPlayerErrorListener = null;
        mPlayerStatusListener = null;
    }

    /**
     * Reports a buffering situation changes.
     *
     * @param bufferingInProgress indicates a buffering situation changes
     */
    public void onBufferingStatusChanged(boolean bufferingInProgress) {
        // Listeners may be null if never set or after dispose(), so each forwarder drops the event
        // instead of throwing.
        if (mPlayerStatusListener != null) {
            mPlayerStatusListener.onBufferingStatusChanged(bufferingInProgress);
        }
    }

    /**
     * Reports a status of the dimLock mode.
     *
     * @param dimLock dimLock status
     */
    public void onDimLockStatusChanged(boolean dimLock) {
        if (mPlayerInfoListener != null) {
            mPlayerInfoListener.onDimLockStatusChanged(dimLock);
        }
    }

    /**
     * Reports an audio track index of the currently used audio track.
     *
     * @param language index of the audio track
     */
    public void onPlayerAudioTrackChanged(int language) {
        if (mPlayerInfoListener != null) {
            mPlayerInfoListener.onPlayerAudioTrackChanged(language);
        }
    }

    /**
     * Reports the playback status of the player.
     *
     * @param playbackStatus Playback status of the player
     */
    public void onPlayerStatusChanged(PlaybackStatus playbackStatus) {
        if(mPlayerStatusListener != null) {
            mPlayerStatusListener.onPlayerStatusChanged(playbackStatus);
        }
    }

    /**
     * Reports the currently used subtitles track.
     *
     * @param subtitle subtitle id of the currently used subtitle
     */
    public void onPlayerSubtitlesTrackChanged(int subtitle) {
        if (mPlayerInfoListener != null) {
            mPlayerInfoListener.onPlayerSubtitlesTrackChanged(subtitle);
        }
    }

    /**
     * Reports an index of the currently used video track.
     *
     * @param videoTrack index of video track
     */
    public void onPlayerVideoTrackChanged(int videoTrack) {
        if(mPlayerInfoListener != null) {
            mPlayerInfoListener.onPlayerVideoTrackChanged(videoTrack);
        }
    }

    /**
     * Sends debug info to the external listeners.
     *
     * @param name debug info id
     * @param value debug info value
     */
    public void setDebugInfoSafe(String name, String value) {
        if (mPlayerInfoListener != null) {
            mPlayerInfoListener.onDebugInfo(name, value);
        }
    }

    /**
     * Reports a critical player error if the error wasn't sent earlier.
     *
     * @param errorCode critical player error code
     * @param errorMessage critical player error message
     */
    public void setPlayerCriticalErrorSafe(int errorCode, String errorMessage) {
        // Repeat critical errors return here without reaching the listener, whatever their code.
        if (criticalErrorReported) {
            return;
        }
        // The flag is set before the listener check, so a critical error raised with no error
        // listener attached is lost and still blocks all later ones.
        criticalErrorReported = true;

        if (mPlayerErrorListener != null) {
            mPlayerErrorListener.onPlayerCriticalError(errorCode, errorMessage);
        }
    }

    /**
     * Stores an external error listener for the purpose of sending states informing about error
     * conditions to external listeners.
     *
     * @param listener player error listener
     */
    public void setPlayerErrorListener(IPlayerErrorListener listener) {
        mPlayerErrorListener = listener;
    }

    /**
     * Stores an external info listener for the purpose of sending informational states to external
     * listeners.
     *
     * @param listener player info listener
     */
    public void setPlayerInfoListener(IPlayerInfoListener listener) {
        mPlayerInfoListener = listener;
    }

    /**
     * Reports a minor player error to external listener.
     *
     * @param errorCode minor player error code
     * @param errorMessage minor player error message
     */
    public void setPlayerMinorErrorSafe(int errorCode, String errorMessage) {
        // Minor errors are not deduplicated; each call is forwarded.
        if (mPlayerErrorListener != null) {
            mPlayerErrorListener.onPlayerMinorError(errorCode, errorMessage);
        }
    }

    /**
     * Stores an external status listener for the purpose of sending playback and buffering states
     * to external listeners.
     *
     * @param listener player status listener
     */
    public void setPlayerStatusListener(IPlayerStatusListener listener) {
        mPlayerStatusListener = listener;
    }
}
