// Stand-in for Connect SDK's com.connectsdk.service.capability.MediaControl (members the app calls).
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface MediaControl {
    String PlayState_Subscribe = "MediaControl.PlayState.Subscribe";

    enum PlayStateStatus { Unknown, Idle, Playing, Paused, Buffering, Finished }

    interface PlayStateListener extends ResponseListener<PlayStateStatus> {}

    interface PositionListener extends ResponseListener<Long> {}

    interface DurationListener extends ResponseListener<Long> {}

    MediaControl getMediaControl();

    void play(ResponseListener<Object> listener);

    void pause(ResponseListener<Object> listener);

    void stop(ResponseListener<Object> listener);

    void rewind(ResponseListener<Object> listener);

    void fastForward(ResponseListener<Object> listener);

    void seek(long position, ResponseListener<Object> listener);

    void getDuration(DurationListener listener);

    void getPosition(PositionListener listener);

    void getPlayState(PlayStateListener listener);

    /**
     * Returns nothing in this stub, unlike Connect SDK, where it returns a ServiceSubscription for
     * ending the subscription.
     */
    void subscribePlayState(PlayStateListener listener);
}
