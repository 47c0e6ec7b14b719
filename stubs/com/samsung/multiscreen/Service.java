// Stand-in for Samsung MultiScreen's com.samsung.multiscreen.Service: the stand-in TV, whose host is
// System property standin.tv.host (loopback only, default 127.0.0.1; "none"
// means the LAN has no TV).
package com.samsung.multiscreen;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.samsung.multiscreen.util.RunUtil;

import java.net.InetAddress;

public class Service {
    private final String id;
    private final String name;
    private final Uri uri;

    private Service(String host) {
        id = "uuid:standin-tv-" + host;
        name = System.getProperty("standin.tv.name", "Stand-in TV");
        uri = Uri.parse("http://" + host + ":8001/api/v2/");
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public Uri getUri() { return uri; }

    /** The stand-in TV, or null when the host setting is not a loopback address. */
    static Service standinTv() {
        String host = System.getProperty("standin.tv.host", "127.0.0.1");
        if (host.isEmpty() || host.equals("none")) return null;
        try {
            return InetAddress.getByName(host).isLoopbackAddress() ? new Service(host) : null;
        } catch (Exception e) {
            return null;
        }
    }

    static boolean isStandinTv(Uri uri) {
        Service tv = standinTv();
        return tv != null && uri != null && tv.uri.getHost().equals(uri.getHost());
    }

    public static Search search(Context context) { return new Search(); }

    public static void getByURI(final Uri uri, final long timeout, final Result<Service> result) {
        RunUtil.runInBackground(() -> {
            // No request goes out: only a URI whose host is the loopback TV succeeds. The SDK asks
            // the device at that URI for its info over HTTP.
            final Service tv = isStandinTv(uri) ? standinTv() : null;
            if (tv != null) RunUtil.runOnUI(() -> result.onSuccess(tv));
            else new Handler(Looper.getMainLooper()).postDelayed(() -> result.onError(new Error("No TV answered at " + uri)), timeout);
        });
    }

    public Application createApplication(Uri uri, String channelId) { return new Application(this, uri, channelId); }
}
