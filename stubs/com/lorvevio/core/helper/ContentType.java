// Stand-in for the com.lorvevio SDK (not served): content type of a file from its name, null when unknown.
package com.lorvevio.core.helper;

import java.io.File;
import java.net.URLConnection;

public class ContentType {
    public static String getContentType(File file) {
        return URLConnection.guessContentTypeFromName(file.getName());
    }
}
