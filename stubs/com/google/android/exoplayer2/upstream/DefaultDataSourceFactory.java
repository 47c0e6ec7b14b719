// Stand-in for ExoPlayer 2 (not served at this API): http(s) through the given factory; file, asset and content URIs read locally.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final DataSource.Factory baseFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, DataSource.Factory baseDataSourceFactory) {
        // The bandwidth meter is ignored here; ExoPlayer passes it to the local sources so their
        // transfers are reported too.
        this.context = context.getApplicationContext();
        this.baseFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new Source();
    }

    private final class Source implements DataSource {
        private DataSource http;
        private InputStream in;
        private Uri uri;

        @Override
        public long open(DataSpec spec) throws IOException {
            uri = spec.uri;
            String scheme = uri.getScheme();
            String path = uri.getPath();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                http = baseFactory.createDataSource();
                return http.open(spec);
            } else if ("asset".equals(scheme) || (path != null && path.startsWith("/android_asset/"))) {
                in = context.getAssets().open(path.replaceFirst("^/(android_asset/)?", ""));
            } else if ("content".equals(scheme)) {
                in = context.getContentResolver().openInputStream(uri);
                if (in == null) throw new IOException("Cannot open " + uri);
            } else {
                // Unknown schemes are read as files here; ExoPlayer sends them to the base source.
                File file = new File(path != null ? path : uri.toString());
                in = new FileInputStream(file);
                return file.length();
            }
            return C.LENGTH_UNSET;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            return http != null ? http.read(buffer, offset, readLength) : in.read(buffer, offset, readLength);
        }

        @Override
        public Uri getUri() {
            return http != null ? http.getUri() : uri;
        }

        @Override
        public void close() throws IOException {
            try {
                if (http != null) http.close();
                if (in != null) in.close();
            } finally {
                http = null;
                in = null;
            }
        }
    }
}
