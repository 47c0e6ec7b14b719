// Stand-in for Connect SDK's com.connectsdk.discovery.DiscoveryManager. The LAN holds one stand-in TV
// at System property standin.tv.host (loopback only, default 127.0.0.1; "none"
// means the LAN has no TV); start() finds it and tells the listeners on the main thread.
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.command.ServiceCommandError;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryManager {
    public enum PairingLevel { OFF, ON }

    private static DiscoveryManager instance;
    private final Context context;
    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, ConnectableDevice> devices = new LinkedHashMap<>();
    private PairingLevel pairingLevel = PairingLevel.OFF;
    private volatile boolean running;

    private DiscoveryManager(Context context) { this.context = context; }

    public static synchronized void init(Context context) {
        if (instance == null)
            instance = new DiscoveryManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) throw new IllegalStateException("Call DiscoveryManager.init(Context) first");
        return instance;
    }

    /** The stand-in TV's type is the only one there is, and it is always known. */
    public void registerDefaultDeviceTypes() {}

    /**
     * The level is only stored and nothing here reads it, whereas in Connect SDK the level decides
     * whether services that need pairing are used.
     */
    public void setPairingLevel(PairingLevel pairingLevel) { this.pairingLevel = pairingLevel; }

    public void addListener(DiscoveryManagerListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(DiscoveryManagerListener listener) { listeners.remove(listener); }

    public synchronized List<ConnectableDevice> getAllDevices() { return new ArrayList<>(devices.values()); }

    public void start() {
        if (running) return;
        running = true;
        new Thread(() -> {
            String host = System.getProperty("standin.tv.host", "127.0.0.1");
            if (host.isEmpty() || host.equals("none")) return;
            try {
                if (!InetAddress.getByName(host).isLoopbackAddress())
                    throw new IllegalArgumentException("standin.tv.host must be a loopback address: " + host);
                final ConnectableDevice device;
                synchronized (this) {
                    ConnectableDevice d = devices.get(host);
                    if (d == null) devices.put(host, d = new ConnectableDevice(host, System.getProperty("standin.tv.name", "Stand-in TV")));
                    device = d;
                }
                Util.runOnUI(() -> {
                    if (!running) return;
                    for (DiscoveryManagerListener l : listeners) l.onDeviceAdded(this, device);
                });
            } catch (Exception e) {
                Util.runOnUI(() -> {
                    for (DiscoveryManagerListener l : listeners) l.onDiscoveryFailed(this, new ServiceCommandError(0, e.toString()));
                });
            }
        }, "standin-discovery").start();
    }

    /**
     * This only clears the flag, unlike Connect SDK, which stops its discovery providers: a find
     * still queued is dropped, found devices stay listed, and a later start searches again.
     */
    public void stop() { running = false; }
}
