// Stand-in for ExoPlayer 2 (not served at this API): HTTP(S) through HttpURLConnection, with the request properties set.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String userAgent;
    private final DefaultBandwidthMeter meter;

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
        this.meter = listener;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new Source();
    }

    private final class Source implements HttpDataSource {
        private final Map<String, String> properties = new HashMap<>();
        private HttpURLConnection connection;
        private InputStream in;
        private DataSpec dataSpec;
        private long openedAt, bytesRead;

        @Override
        public void setRequestProperty(String name, String value) {
            properties.put(name, value);
        }

        @Override
        public long open(DataSpec spec) throws IOException {
            dataSpec = spec;
            openedAt = SystemClock.elapsedRealtime();
            bytesRead = 0;
            try {
                connection = (HttpURLConnection) new URL(spec.uri.toString()).openConnection();
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                connection.setRequestProperty("User-Agent", userAgent);
                // Without the flag this stub sends no Accept-Encoding header, unlike ExoPlayer,
                // which asks for identity so the body is not compressed.
                if ((spec.flags & DataSpec.FLAG_ALLOW_GZIP) != 0) connection.setRequestProperty("Accept-Encoding", "gzip");
                for (Map.Entry<String, String> p : properties.entrySet()) connection.setRequestProperty(p.getKey(), p.getValue());
                if (spec.postBody != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) { out.write(spec.postBody); }
                }
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    connection.disconnect();
                    connection = null;
                    throw new InvalidResponseCodeException(code, spec);
                }
                in = connection.getInputStream();
                boolean gzip = "gzip".equalsIgnoreCase(connection.getContentEncoding());
                if (gzip) in = new GZIPInputStream(in);
                return gzip ? -1 : connection.getContentLengthLong();
            } catch (HttpDataSourceException e) {
                throw e;
            } catch (IOException e) {
                throw new HttpDataSourceException(e, spec);
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            try {
                int n = in.read(buffer, offset, readLength);
                if (n > 0) bytesRead += n;
                return n;
            } catch (IOException e) {
                throw new HttpDataSourceException(e, dataSpec);
            }
        }

        @Override
        public Uri getUri() {
            return connection == null ? null : Uri.parse(connection.getURL().toString());
        }

        @Override
        public void close() throws IOException {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                throw new HttpDataSourceException(e, dataSpec);
            } finally {
                // The transfer is reported once, on close, here; ExoPlayer's source reports bytes
                // to its listener as they are read.
                if (meter != null && bytesRead > 0) meter.onTransfer(bytesRead, SystemClock.elapsedRealtime() - openedAt);
                if (connection != null) connection.disconnect();
                in = null;
                connection = null;
            }
        }
    }
}
