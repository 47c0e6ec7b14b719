// Stand-in for ExoPlayer 2 (not served at this API): helpers (user agent, content type, closing, small XML reading).
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.exoplayer2.C;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {}

    public static String getUserAgent(Context context, String applicationName) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        // Ends with a fixed library tag, where ExoPlayer appends its own version number after
        // ExoPlayerLib/.
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/stand-in";
    }

    public static int inferContentType(String fileName) {
        if (fileName == null) return C.TYPE_OTHER;
        // Uses the default locale, unlike ExoPlayer, which lowercases with Locale.US, so under a
        // Turkish locale a name ending in .ISM becomes .ısm and is not typed as SmoothStreaming.
        String name = fileName.toLowerCase();
        if (name.endsWith(".mpd")) return C.TYPE_DASH;
        if (name.endsWith(".m3u8")) return C.TYPE_HLS;
        if (name.matches(".*\\.isml?(/manifest(\\(.+\\))?)?")) return C.TYPE_SS;
        return C.TYPE_OTHER;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** The root element of an XML document (manifests). */
    public static Element parseXml(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try { factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (Exception ignored) { }
            return factory.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Malformed manifest: " + e.getMessage(), e);
        }
    }

    /** Child elements with the given local name. */
    public static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().substring(n.getNodeName().indexOf(':') + 1).equals(name)) found.add((Element) n);
        }
        return found;
    }

    /** An integer attribute, or fallback when absent or not a number. */
    public static int intAttr(Element element, String name, int fallback) {
        try {
            return Integer.parseInt(element.getAttribute(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
