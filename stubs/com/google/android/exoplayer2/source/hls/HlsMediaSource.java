// Stand-in for ExoPlayer 2 (not served at this API): an HLS stream; reads the playlist (and a master's first variant) for tracks and duration.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the playlist and, for a master, its first variant's media playlist; when that playlist has
 * #EXT-X-ENDLIST, the duration is the sum of its #EXTINF values, so 10 + 10 + 4.5 s gives 24500
 * ms.
 */
public final class HlsMediaSource extends MediaSource {
    private static final String MIME = "application/x-mpegURL";

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri, dataSourceFactory, eventHandler, eventListener);
    }

    @Override
    protected TrackGroupArray read(Input in) throws IOException {
        String playlist = in.readText();
        if (!playlist.startsWith("#EXTM3U")) throw new IOException("Not an HLS playlist: " + uri);
        List<Format> variants = new ArrayList<>(), audio = new ArrayList<>(), text = new ArrayList<>();
        String firstVariant = null;
        String[] lines = playlist.split("\\r?\\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                Matcher size = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)").matcher(line), rate = Pattern.compile("(?<![-A-Z])BANDWIDTH=(\\d+)").matcher(line);
                boolean sized = size.find();
                variants.add(new Format(MIME, rate.find() ? Integer.parseInt(rate.group(1)) : Format.NO_VALUE, sized ? Integer.parseInt(size.group(1)) : Format.NO_VALUE,
                        sized ? Integer.parseInt(size.group(2)) : Format.NO_VALUE, null, null));
                if (firstVariant == null && i + 1 < lines.length) firstVariant = lines[i + 1].trim();
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Matcher lang = Pattern.compile("LANGUAGE=\"([^\"]*)\"").matcher(line);
                Format f = new Format(MIME, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, lang.find() ? lang.group(1) : null, null);
                if (line.contains("TYPE=AUDIO")) audio.add(f);
                else if (line.contains("TYPE=SUBTITLES")) text.add(f);
            }
        }
        if (firstVariant != null) {
            Input media = open(Uri.parse(java.net.URI.create(uri.toString()).resolve(firstVariant).toString()));
            try { playlist = media.readText(); } finally { Util.closeQuietly(media); }
        }
        if (playlist.contains("#EXT-X-ENDLIST")) {
            double seconds = 0;
            for (Matcher m = Pattern.compile("#EXTINF:\\s*(\\d+(?:\\.\\d+)?)").matcher(playlist); m.find(); ) seconds += Double.parseDouble(m.group(1));
            durationMs = (long) (seconds * 1000);
        }
        List<TrackGroup> groups = new ArrayList<>();
        if (variants.isEmpty()) variants.add(new Format(MIME, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null, null));
        // All variants go into one video group with the playlist MIME type, even for audio-only
        // streams, whereas ExoPlayer's HLS source takes track formats from the loaded segments.
        groups.add(new TrackGroup(C.TRACK_TYPE_VIDEO, variants.toArray(new Format[0])));
        if (!audio.isEmpty()) groups.add(new TrackGroup(C.TRACK_TYPE_AUDIO, audio.toArray(new Format[0])));
        if (!text.isEmpty()) groups.add(new TrackGroup(C.TRACK_TYPE_TEXT, text.toArray(new Format[0])));
        return new TrackGroupArray(groups);
    }
}
