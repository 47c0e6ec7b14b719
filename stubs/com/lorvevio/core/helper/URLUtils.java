// Stand-in for the com.lorvevio SDK (not served): splits an upload URL into its endpoint and query pairs.
package com.lorvevio.core.helper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class URLUtils {
    public static String getEndpointFromStringParams(String params) {
        int q = params.indexOf('?');
        return q < 0 ? params : params.substring(0, q);
    }

    public static Map<String, String> parse(URI uri) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        String query = uri.getRawQuery();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
