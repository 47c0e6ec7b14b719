// Stand-in for the com.lorvevio SDK (not served): a session's local media: the microphone track, muted through AudioManager.
package com.lorvevio.videochat;

import android.content.Context;
import android.media.AudioManager;

public abstract class BaseSession {
    MediaStreamManager mediaStreamManager;

    public MediaStreamManager getMediaStreamManager() {
        return mediaStreamManager;
    }

    public static class MediaStreamManager {
        private final LocalAudioTrack localAudioTrack;

        MediaStreamManager(Context context) {
            localAudioTrack = new LocalAudioTrack((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        }

        public LocalAudioTrack getLocalAudioTrack() {
            return localAudioTrack;
        }
    }

    public static class LocalAudioTrack {
        private final AudioManager audioManager;

        LocalAudioTrack(AudioManager audioManager) {
            this.audioManager = audioManager;
        }

        public boolean setEnabled(boolean enabled) {
            // setMicrophoneMute mutes the whole device microphone, not one track, and the result
            // here is always true.
            audioManager.setMicrophoneMute(!enabled);
            return true;
        }
    }
}
