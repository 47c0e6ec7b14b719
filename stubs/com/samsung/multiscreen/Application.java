// Stand-in for Samsung MultiScreen's com.samsung.multiscreen.Application: the web app launched on the
// stand-in TV when its channel connects.
package com.samsung.multiscreen;

import android.net.Uri;

public class Application extends Channel {
    private final Uri uri;

    Application(Service service, Uri uri, String channelId) {
        super(service, channelId);
        this.uri = uri;
    }

    public Uri getUri() { return uri; }

    @Override
    String problem() {
        return uri == null ? "No web app to launch" : super.problem();
    }
}
