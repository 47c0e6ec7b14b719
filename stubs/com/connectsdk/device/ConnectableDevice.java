// Stand-in for Connect SDK's com.connectsdk.device.ConnectableDevice: the stand-in TV found on the LAN.
package com.connectsdk.device;

import com.connectsdk.core.Util;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectableDevice {
    private final String ipAddress;
    private final String friendlyName;
    private final DeviceService service;
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;

    public ConnectableDevice(String ipAddress, String friendlyName) {
        this.ipAddress = ipAddress;
        this.friendlyName = friendlyName;
        this.service = new DeviceService("StandinTV");
    }

    public String getIpAddress() { return ipAddress; }

    public String getFriendlyName() { return friendlyName; }

    public String getModelName() { return "Stand-in TV"; }

    public String getConnectedServiceNames() { return connected ? service.getServiceName() : null; }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Connecting never fails or asks for pairing here: every listener just gets onDeviceReady on
     * the main thread, whereas Connect SDK's connect opens the device's services.
     */
    public void connect() {
        Util.runOnUI(() -> {
            connected = true;
            for (ConnectableDeviceListener l : listeners) l.onDeviceReady(this);
        });
    }

    public boolean hasCapability(String capability) { return DeviceService.CAPABILITIES.contains(capability); }

    public <T> T getCapability(Class<T> controllerClass) {
        return controllerClass.isInstance(service) ? controllerClass.cast(service) : null;
    }

    public MediaPlayer getMediaPlayer() { return service; }

    public VolumeControl getVolumeControl() { return service; }

    @Override
    public String toString() { return friendlyName; }
}
