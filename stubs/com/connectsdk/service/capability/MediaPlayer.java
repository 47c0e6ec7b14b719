// Stand-in for Connect SDK's com.connectsdk.service.capability.MediaPlayer (members the app calls).
package com.connectsdk.service.capability;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

public interface MediaPlayer {
    class MediaLaunchObject {
        public LaunchSession launchSession;
        public MediaControl mediaControl;

        public MediaLaunchObject(LaunchSession launchSession, MediaControl mediaControl) {
            this.launchSession = launchSession;
            this.mediaControl = mediaControl;
        }
    }

    interface LaunchListener extends ResponseListener<MediaLaunchObject> {}

    MediaPlayer getMediaPlayer();

    void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener);

    void displayImage(MediaInfo mediaInfo, LaunchListener listener);

    void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener);
}
