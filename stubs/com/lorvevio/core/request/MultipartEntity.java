// Stand-in for the com.lorvevio SDK (not served): a multipart/form-data body of fields and one file.
package com.lorvevio.core.request;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultipartEntity {
    private final String boundary = "lorvevio" + System.nanoTime();
    private final Map<String, Object> params = new LinkedHashMap<>();
    private String fileName;
    private File file;

    public void addParam(Map<String, Object> params) {
        this.params.putAll(params);
    }

    public void addFilePart(String name, File file) {
        this.fileName = name;
        this.file = file;
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeTo(OutputStream out) throws IOException {
        for (Map.Entry<String, Object> e : params.entrySet())
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n");
        if (file != null) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileName + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            try (InputStream in = new FileInputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }
}
