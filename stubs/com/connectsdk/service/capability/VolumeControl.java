// Stand-in for Connect SDK's com.connectsdk.service.capability.VolumeControl (members the app calls).
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface VolumeControl {
    interface VolumeListener extends ResponseListener<Float> {}

    VolumeControl getVolumeControl();

    void setVolume(float volume, ResponseListener<Object> listener);

    void getVolume(VolumeListener listener);
}
