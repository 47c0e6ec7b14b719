// Stand-in for ExoPlayer 2 (not served at this API): loads and parses a DASH MPD (periods, adaptation sets, representations, content protection).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;

import org.w3c.dom.Element;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DashUtil {
    /**
     * Only days, hours, minutes and seconds are accepted, so a value with years or months such as
     * P1Y gives C.TIME_UNSET, whereas ExoPlayer's xs:duration parsing accepts both.
     */
    private static final Pattern DURATION = Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?)?");

    private DashUtil() {}

    public static DashManifest loadManifest(DataSource dataSource, String manifestUri) throws IOException {
        DataSourceInputStream in = new DataSourceInputStream(dataSource, new DataSpec(Uri.parse(manifestUri), DataSpec.FLAG_ALLOW_GZIP));
        try {
            in.open();
            return parse(in);
        } finally {
            Util.closeQuietly(in);
        }
    }

    static DashManifest parse(InputStream in) throws IOException {
        Element mpd = Util.parseXml(in);
        List<Period> periods = new ArrayList<>();
        for (Element p : Util.children(mpd, "Period")) {
            List<AdaptationSet> sets = new ArrayList<>();
            for (Element a : Util.children(p, "AdaptationSet")) {
                String setMime = a.getAttribute("mimeType"), contentType = a.getAttribute("contentType");
                Object setProtection = protection(a);
                List<Representation> representations = new ArrayList<>();
                for (Element r : Util.children(a, "Representation")) {
                    String mime = r.hasAttribute("mimeType") ? r.getAttribute("mimeType") : setMime;
                    if (contentType.isEmpty()) contentType = mime.contains("/") ? mime.substring(0, mime.indexOf('/')) : "";
                    Object protection = protection(r);
                    representations.add(new Representation(new Format(mime, Util.intAttr(r, "bandwidth", Format.NO_VALUE),
                            Util.intAttr(r, "width", Util.intAttr(a, "width", Format.NO_VALUE)), Util.intAttr(r, "height", Util.intAttr(a, "height", Format.NO_VALUE)),
                            a.hasAttribute("lang") ? a.getAttribute("lang") : null, protection != null ? protection : setProtection)));
                }
                // Anything that is not video or audio becomes a text track here, where ExoPlayer's
                // parser reports an unknown type.
                int type = contentType.equals("video") ? C.TRACK_TYPE_VIDEO : contentType.equals("audio") ? C.TRACK_TYPE_AUDIO : C.TRACK_TYPE_TEXT;
                sets.add(new AdaptationSet(type, representations));
            }
            periods.add(new Period(sets));
        }
        return new DashManifest(parseDuration(mpd.getAttribute("mediaPresentationDuration")), periods);
    }

    /** The schemes of the element's ContentProtection children, or null when it has none. */
    private static Object protection(Element element) {
        // Keeps only the scheme URIs, where ExoPlayer's parser builds DRM init data from each
        // ContentProtection's scheme and PSSH data.
        List<String> schemes = new ArrayList<>();
        for (Element cp : Util.children(element, "ContentProtection")) schemes.add(cp.getAttribute("schemeIdUri"));
        return schemes.isEmpty() ? null : schemes;
    }

    private static long parseDuration(String value) {
        Matcher m = DURATION.matcher(value.trim());
        if (value.isEmpty() || !m.matches()) return C.TIME_UNSET;
        double seconds = (m.group(1) != null ? Long.parseLong(m.group(1)) * 86400 : 0) + (m.group(2) != null ? Long.parseLong(m.group(2)) * 3600 : 0)
                + (m.group(3) != null ? Long.parseLong(m.group(3)) * 60 : 0) + (m.group(4) != null ? Double.parseDouble(m.group(4)) : 0);
        return (long) (seconds * 1000);
    }
}
