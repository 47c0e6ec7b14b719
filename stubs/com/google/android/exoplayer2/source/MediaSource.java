// Stand-in for ExoPlayer 2 (not served at this API): media the stand-in player loads; reads the URI through the DataSource and reports the load.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Loads the whole URI on the caller's thread, passes the byte-counting stream to read(), and posts
 * start, completion or error to the listener. ExoPlayer's MediaSource is an interface that the
 * player prepares and that creates periods, which this class does not do.
 */
public abstract class MediaSource {
    protected final Uri uri;
    protected final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final Object eventListener;
    private volatile boolean canceled;
    /** Media duration in ms once loaded, or C.TIME_UNSET. */
    public volatile long durationMs = C.TIME_UNSET;

    protected MediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler, Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** Reads the media on the calling (loader) thread and returns its tracks. */
    public final TrackGroupArray load() throws IOException {
        DataSpec spec = new DataSpec(uri, DataSpec.FLAG_ALLOW_GZIP);
        long start = SystemClock.elapsedRealtime();
        report(spec, start, -1, null);
        Input in = null;
        try {
            in = new Input(spec);
            TrackGroupArray groups = read(in);
            report(spec, start, in.bytes, null);
            return groups;
        } catch (IOException e) {
            if (!canceled) report(spec, start, in == null ? 0 : in.bytes, e);
            throw e;
        } finally {
            Util.closeQuietly(in);
        }
    }

    public void cancel() {
        canceled = true;
    }

    protected abstract TrackGroupArray read(Input in) throws IOException;

    private void report(final DataSpec spec, final long start, final long bytes, final IOException error) {
        if (eventHandler == null || eventListener == null) return;
        final long now = SystemClock.elapsedRealtime();
        eventHandler.post(() -> {
            if (eventListener instanceof AdaptiveMediaSourceEventListener) {
                AdaptiveMediaSourceEventListener l = (AdaptiveMediaSourceEventListener) eventListener;
                // Data type, track type, format and media times are always passed as 0 or null,
                // where ExoPlayer reports the real values of the load.
                if (error != null) l.onLoadError(spec, 0, 0, null, 0, null, 0, 0, now, now - start, bytes, error, false);
                else if (bytes < 0) l.onLoadStarted(spec, 0, 0, null, 0, null, 0, 0, now);
                else l.onLoadCompleted(spec, 0, 0, null, 0, null, 0, 0, now, now - start, bytes);
            } else if (error != null && eventListener instanceof ExtractorMediaSource.EventListener) {
                ((ExtractorMediaSource.EventListener) eventListener).onLoadError(error);
            }
        });
    }

    /** The opened media (or a further URI) as a stream that counts its bytes and stops on cancel. */
    protected final class Input extends InputStream {
        private final DataSourceInputStream in;
        long bytes;

        Input(DataSpec spec) throws IOException {
            in = new DataSourceInputStream(dataSourceFactory.createDataSource(), spec);
            in.open();
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (canceled) throw new InterruptedIOException("Load canceled");
            int n = in.read(b, off, len);
            if (n > 0) bytes += n;
            return n;
        }

        @Override
        public long skip(long n) throws IOException {
            byte[] scratch = new byte[16384];
            long skipped = 0;
            for (int r; skipped < n && (r = read(scratch, 0, (int) Math.min(scratch.length, n - skipped))) != -1; ) skipped += r;
            return skipped;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }

        public String readText() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = read(buffer, 0, buffer.length)) != -1; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    protected Input open(Uri other) throws IOException {
        return new Input(new DataSpec(other, DataSpec.FLAG_ALLOW_GZIP));
    }
}
