// Stand-in for Samsung MultiScreen's com.samsung.multiscreen.Client: one end of a channel.
package com.samsung.multiscreen;

public class Client {
    private final String id;
    private final boolean host;

    Client(String id, boolean host) {
        this.id = id;
        this.host = host;
    }

    public String getId() { return id; }

    public boolean isHost() { return host; }
}
