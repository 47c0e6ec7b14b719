// Stand-in for Samsung MultiScreen's com.samsung.multiscreen.Channel: connects this phone to the
// stand-in TV in process and reports connect, ready, disconnect and errors on the main thread.
package com.samsung.multiscreen;

import com.samsung.multiscreen.util.RunUtil;

public class Channel {
    public interface OnConnectListener { void onConnect(Client client); }

    public interface OnDisconnectListener { void onDisconnect(Client client); }

    public interface OnClientConnectListener { void onClientConnect(Client client); }

    public interface OnClientDisconnectListener { void onClientDisconnect(Client client); }

    public interface OnErrorListener { void onError(Error error); }

    public interface OnReadyListener { void onReady(); }

    private static int clients;
    private final Service service;
    private final String id;
    private volatile Client me;
    private OnConnectListener onConnect;
    private OnDisconnectListener onDisconnect;
    private OnClientConnectListener onClientConnect;
    private OnClientDisconnectListener onClientDisconnect;
    private OnErrorListener onError;
    private OnReadyListener onReady;

    Channel(Service service, String id) {
        this.service = service;
        this.id = id;
    }

    public String getId() { return id; }

    public boolean isConnected() { return me != null; }

    public void setOnConnectListener(OnConnectListener l) { onConnect = l; }

    public void setOnDisconnectListener(OnDisconnectListener l) { onDisconnect = l; }

    public void setOnClientConnectListener(OnClientConnectListener l) { onClientConnect = l; }

    public void setOnClientDisconnectListener(OnClientDisconnectListener l) { onClientDisconnect = l; }

    public void setOnErrorListener(OnErrorListener l) { onError = l; }

    public void setOnReadyListener(OnReadyListener l) { onReady = l; }

    /** Checked before connecting; null when the channel can be opened. */
    String problem() {
        return id == null || id.isEmpty() ? "No channel id" : Service.isStandinTv(service.getUri()) ? null : "TV not reachable: " + service.getUri();
    }

    public void connect(final Result<Client> result) {
        final String problem = problem();
        RunUtil.runOnUI(() -> {
            if (problem != null) {
                Error e = new Error(problem);
                if (result != null) result.onError(e);
                if (onError != null) onError.onError(e);
                return;
            }
            // No connection is made: a local client is created, and connect, client-connect and
            // ready all fire at once. The SDK's channel opens a websocket to the TV and reports
            // each event as the TV sends it.
            synchronized (Channel.class) { me = new Client("client-" + (++clients), false); }
            if (result != null) result.onSuccess(me);
            if (onConnect != null) onConnect.onConnect(me);
            if (onClientConnect != null) onClientConnect.onClientConnect(new Client("tv-" + id, true));
            if (onReady != null) onReady.onReady();
        });
    }

    public void disconnect(final Result<Client> result) {
        RunUtil.runOnUI(() -> {
            Client was = me;
            if (was == null) {
                if (result != null) result.onError(new Error("Not connected"));
                return;
            }
            me = null;
            if (onDisconnect != null) onDisconnect.onDisconnect(was);
            if (result != null) result.onSuccess(was);
        });
    }
}
