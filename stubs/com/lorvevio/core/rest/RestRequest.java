// Stand-in for the com.lorvevio SDK (not served): one HTTP exchange of a query.
package com.lorvevio.core.rest;

import com.lorvevio.core.LorvevioProgressCallback;
import com.lorvevio.core.RestMethod;
import com.lorvevio.core.exception.ResponseException;
import com.lorvevio.core.request.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RestRequest {
    private final String url;
    private final boolean download;
    private RestMethod method = RestMethod.GET;
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    private LorvevioProgressCallback progressCallback;
    private MultipartEntity multipart;

    public RestRequest(String url, boolean download) {
        this.url = url;
        this.download = download;
    }

    public void setMethod(RestMethod method) {
        this.method = method;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setProgressCallback(LorvevioProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setMultiPartRest(MultipartEntity multipart) {
        this.multipart = multipart;
    }

    public byte[] execute() throws ResponseException {
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, Object> e : parameters.entrySet())
                query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            boolean inUrl = multipart == null && (method == RestMethod.GET || method == RestMethod.DELETE);
            String target = inUrl && query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url;
            HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
            c.setRequestMethod(method.name());
            c.setRequestProperty("Accept", download ? "*/*" : "application/json");
            if (!inUrl) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", multipart != null ? multipart.getContentType() : "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    if (multipart != null) multipart.writeTo(out);
                    else out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                in.close();
            }
            if (code >= 400) throw new ResponseException(Collections.singletonList(code + " " + body.toString("UTF-8")));
            return body.toByteArray();
        } catch (IOException e) {
            throw new ResponseException(Collections.singletonList(String.valueOf(e)));
        }
    }
}
