// Stand-in for ExoPlayer 2 (not served at this API): a progressive file; reads it whole, taking tracks and duration from an MP4 header or else from its size.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the whole file on load: for an MP4 (first box ftyp) it parses moov for tracks and
 * duration, and when no track is found it guesses tracks from the file extension. The
 * extractorsFactory argument is ignored, whereas ExoPlayer's class sniffs the stream with the
 * factory's extractors and loads only what playback needs.
 */
public final class ExtractorMediaSource extends MediaSource {
    public interface EventListener {
        void onLoadError(IOException error);
    }

    private static final List<String> AUDIO_ONLY = Arrays.asList("mp3", "ogg", "m4a", "aac", "wav", "flac", "opus");
    // Assumed rates when the container gives no duration: 128 kbit/s for audio files, 2 Mbit/s for video files.
    private static final int AUDIO_BYTES_PER_S = 16000, VIDEO_BYTES_PER_S = 250000;

    private static final class Trak {
        String handler = "", language;
        int width, height;
    }

    private final List<Trak> traks = new ArrayList<>();
    private long headerDurationMs = -1;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        super(uri, dataSourceFactory, eventHandler, eventListener);
    }

    @Override
    protected TrackGroupArray read(Input in) throws IOException {
        String name = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment().toLowerCase();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        boolean audioOnly = AUDIO_ONLY.contains(ext);
        byte[] header = new byte[8];
        for (boolean first = true; readFully(in, header, 8); first = false) {
            ByteBuffer h = ByteBuffer.wrap(header);
            long size = h.getInt(0) & 0xFFFFFFFFL, body = size - 8;
            String type = new String(header, 4, 4, StandardCharsets.ISO_8859_1);
            if (first && !type.equals("ftyp")) break;
            if (size == 1) body = readFully(in, header, 8) ? ByteBuffer.wrap(header).getLong() - 16 : -1;
            if (size == 0 || body < 0) break;
            if (type.equals("moov") && body < (64 << 20)) {
                byte[] moov = new byte[(int) body];
                if (!readFully(in, moov, moov.length)) break;
                try { walk(ByteBuffer.wrap(moov), 0, moov.length, null); } catch (IndexOutOfBoundsException ignored) { }
            } else if (in.skip(body) < body) {
                break;
            }
        }
        in.skip(Long.MAX_VALUE);
        // The skip above reads the rest of the file, so in.bytes is its full size; with no mvhd
        // duration, a 4,000,000-byte .mp3 gives 4000000 * 1000 / 16000 = 250000 ms.
        durationMs = headerDurationMs >= 0 ? headerDurationMs : in.bytes * 1000 / (audioOnly ? AUDIO_BYTES_PER_S : VIDEO_BYTES_PER_S);
        int bitrate = durationMs > 0 ? (int) (in.bytes * 8000 / durationMs) : Format.NO_VALUE;

        List<TrackGroup> groups = new ArrayList<>();
        for (Trak t : traks) {
            int type = t.handler.equals("vide") ? C.TRACK_TYPE_VIDEO : t.handler.equals("soun") ? C.TRACK_TYPE_AUDIO
                    : Arrays.asList("text", "sbtl", "subt").contains(t.handler) ? C.TRACK_TYPE_TEXT : -1;
            if (type == C.TRACK_TYPE_VIDEO) groups.add(new TrackGroup(type, new Format("video/mp4", bitrate, t.width, t.height, null, null)));
            else if (type != -1) groups.add(new TrackGroup(type, new Format(type == C.TRACK_TYPE_AUDIO ? "audio/mp4" : "application/mp4", Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, t.language, null)));
        }
        if (groups.isEmpty()) {
            String mime = (audioOnly ? "audio/" : "video/") + ext;
            if (!audioOnly) groups.add(new TrackGroup(C.TRACK_TYPE_VIDEO, new Format(mime, bitrate, Format.NO_VALUE, Format.NO_VALUE, null, null)));
            groups.add(new TrackGroup(C.TRACK_TYPE_AUDIO, new Format(mime, audioOnly ? bitrate : Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null, null)));
        }
        return new TrackGroupArray(groups);
    }

    /** Reads the MP4 boxes under moov: duration (mvhd), and per track its handler, size and language. */
    private void walk(ByteBuffer b, int pos, int end, Trak trak) {
        while (pos + 8 <= end) {
            int size = b.getInt(pos), body = pos + 8;
            if (size < 8 || pos + size > end) return;
            String type = new String(new byte[]{b.get(pos + 4), b.get(pos + 5), b.get(pos + 6), b.get(pos + 7)}, StandardCharsets.ISO_8859_1);
            boolean v1 = b.get(body) == 1;
            if (type.equals("trak")) {
                Trak t = new Trak();
                walk(b, body, pos + size, t);
                traks.add(t);
            } else if (type.equals("mdia") || type.equals("minf")) {
                walk(b, body, pos + size, trak);
            } else if (type.equals("mvhd")) {
                long scale = b.getInt(body + (v1 ? 20 : 12)) & 0xFFFFFFFFL;
                long duration = v1 ? b.getLong(body + 24) : b.getInt(body + 16) & 0xFFFFFFFFL;
                if (scale > 0) headerDurationMs = duration * 1000 / scale;
            } else if (trak != null && type.equals("tkhd")) {
                trak.width = b.getInt(body + (v1 ? 88 : 76)) >>> 16;
                trak.height = b.getInt(body + (v1 ? 92 : 80)) >>> 16;
            } else if (trak != null && type.equals("hdlr")) {
                trak.handler = new String(new byte[]{b.get(body + 8), b.get(body + 9), b.get(body + 10), b.get(body + 11)}, StandardCharsets.ISO_8859_1);
            } else if (trak != null && type.equals("mdhd")) {
                int l = b.getShort(body + (v1 ? 32 : 20));
                trak.language = new String(new char[]{(char) (((l >> 10) & 31) + 0x60), (char) (((l >> 5) & 31) + 0x60), (char) ((l & 31) + 0x60)});
            }
            pos += size;
        }
    }

    private static boolean readFully(InputStream in, byte[] buffer, int length) throws IOException {
        for (int done = 0, n; done < length; done += n) {
            if ((n = in.read(buffer, done, length - done)) == -1) return false;
        }
        return true;
    }
}
