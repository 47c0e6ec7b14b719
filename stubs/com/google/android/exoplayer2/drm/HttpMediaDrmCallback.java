// Stand-in for ExoPlayer 2 (not served at this API): posts key requests to the licence server with the set properties.
package com.google.android.exoplayer2.drm;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Posts a key request with the set header properties and returns the whole answer; the uuid is
 * ignored and defaultUrl is always used, whereas ExoPlayer's class prefers the URL carried by the
 * key request.
 */
public final class HttpMediaDrmCallback {
    private final String defaultUrl;
    private final HttpDataSource.Factory dataSourceFactory;
    private final Map<String, String> keyRequestProperties = new HashMap<>();

    public HttpMediaDrmCallback(String defaultUrl, HttpDataSource.Factory dataSourceFactory) {
        this.defaultUrl = defaultUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    public void setKeyRequestProperty(String name, String value) {
        synchronized (keyRequestProperties) { keyRequestProperties.put(name, value); }
    }

    /** Posts the key request and returns the licence server's answer. */
    public byte[] executeKeyRequest(UUID uuid, byte[] request) throws IOException {
        HttpDataSource dataSource = dataSourceFactory.createDataSource();
        dataSource.setRequestProperty("Content-Type", "application/octet-stream");
        synchronized (keyRequestProperties) {
            for (Map.Entry<String, String> p : keyRequestProperties.entrySet()) dataSource.setRequestProperty(p.getKey(), p.getValue());
        }
        DataSourceInputStream in = new DataSourceInputStream(dataSource, new DataSpec(Uri.parse(defaultUrl), request, 0));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer, 0, buffer.length)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            Util.closeQuietly(in);
        }
    }
}
