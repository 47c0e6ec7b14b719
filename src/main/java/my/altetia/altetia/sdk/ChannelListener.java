/*
 * Gives every channel connect, disconnect, client, error and ready callback an empty body, so
 * subclasses override only the events they need and one object can be registered for all six
 * listener types.
 */
package my.altetia.altetia.sdk;

import com.samsung.multiscreen.Channel;
import com.samsung.multiscreen.Client;

public abstract class ChannelListener implements Channel.OnConnectListener,
                                                 Channel.OnDisconnectListener,
                                                 Channel.OnClientConnectListener,
                                                 Channel.OnClientDisconnectListener,
                                                 Channel.OnErrorListener,
                                                 Channel.OnReadyListener
{
    @Override
    public void onConnect(Client client) { }

    @Override
    public void onDisconnect(Client client) { }

    @Override
    public void onClientConnect(Client client) { }

    @Override
    public void onClientDisconnect(Client client) { }

    /**
     * The fully qualified name keeps the SDK's Error type apart from java.lang.Error, which would
     * otherwise be in scope.
     */
    @Override
    public void onError(com.samsung.multiscreen.Error error) { }

    @Override
    public void onReady() { }
}
