// Stand-in for ExoPlayer 2 (not served at this API): parses a SmoothStreaming manifest (duration, ProtectionHeader, StreamIndex/QualityLevel).
package com.google.android.exoplayer2.source.smoothstreaming.manifest;

import android.net.Uri;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.util.Util;

import org.w3c.dom.Element;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SsManifestParser {

    public SsManifest parse(Uri uri, InputStream inputStream) throws IOException {
        Element media = Util.parseXml(inputStream);
        if (!media.getNodeName().endsWith("SmoothStreamingMedia")) throw new IOException("Not a SmoothStreaming manifest: " + uri);
        try {
            return parse(media);
        } catch (IllegalArgumentException e) {
            throw new IOException("Malformed SmoothStreaming manifest: " + uri, e);
        }
    }

    private SsManifest parse(Element media) {
        SsManifest.ProtectionElement protection = null;
        for (Element p : Util.children(media, "Protection")) {
            for (Element header : Util.children(p, "ProtectionHeader")) {
                UUID uuid = UUID.fromString(header.getAttribute("SystemID").replaceAll("[{}]", ""));
                protection = new SsManifest.ProtectionElement(uuid, Base64.decode(header.getTextContent().trim(), Base64.DEFAULT));
            }
        }
        List<TrackGroup> streams = new ArrayList<>();
        for (Element s : Util.children(media, "StreamIndex")) {
            String kind = s.getAttribute("Type");
            int type = kind.equals("video") ? C.TRACK_TYPE_VIDEO : kind.equals("audio") ? C.TRACK_TYPE_AUDIO : C.TRACK_TYPE_TEXT;
            List<Format> formats = new ArrayList<>();
            for (Element q : Util.children(s, "QualityLevel")) {
                // Each quality level gets a generic MIME type from the stream type here; ExoPlayer
                // derives it from the level's FourCC codec attribute instead.
                formats.add(new Format(kind.equals("text") ? "application/mp4" : kind + "/mp4", Util.intAttr(q, "Bitrate", Format.NO_VALUE),
                        Util.intAttr(q, "MaxWidth", Util.intAttr(s, "MaxWidth", Format.NO_VALUE)), Util.intAttr(q, "MaxHeight", Util.intAttr(s, "MaxHeight", Format.NO_VALUE)),
                        s.hasAttribute("Language") ? s.getAttribute("Language") : null, protection));
            }
            if (!formats.isEmpty()) streams.add(new TrackGroup(type, formats.toArray(new Format[0])));
        }
        long timescale = media.hasAttribute("TimeScale") ? Long.parseLong(media.getAttribute("TimeScale")) : 10_000_000L;
        long duration = media.hasAttribute("Duration") ? Long.parseLong(media.getAttribute("Duration")) : 0;
        // Duration is kept in milliseconds here, while ExoPlayer's manifest holds it in
        // microseconds.
        return new SsManifest(protection, duration > 0 ? duration * 1000 / timescale : C.TIME_UNSET, streams.toArray(new TrackGroup[0]));
    }
}
