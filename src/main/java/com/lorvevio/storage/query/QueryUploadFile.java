/*
 * Uploads a local file as a multipart POST whose endpoint and form fields both come from one
 * params string. getUrl derives the endpoint from that string, while setParams parses its query
 * into the request parameters, passes them to a MultipartEntity and appends the file as the "file"
 * part. Preparation failures surface as IllegalArgumentException, which perform turns into a
 * ResponseException.
 */
package com.lorvevio.storage.query;

import com.lorvevio.core.LorvevioProgressCallback;
import com.lorvevio.core.RestMethod;
import com.lorvevio.core.exception.ResponseException;
import com.lorvevio.core.helper.Lo;
import com.lorvevio.core.helper.URLUtils;
import com.lorvevio.core.query.JsonQuery;
import com.lorvevio.core.request.MultipartEntity;
import com.lorvevio.core.rest.RestRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Map;

public class QueryUploadFile extends JsonQuery<Void> {
    private File file;
    /**
     * A URI string read twice: once for the endpoint and once for the form fields.
     */
    private String params;
    private LorvevioProgressCallback progressCallback;

    public QueryUploadFile(File file, String params) {
        this.file = file;
        this.params = params;
    }

    @Override
    public String getUrl() {
        return URLUtils.getEndpointFromStringParams(params);
    }

    @Override
    public Void perform() throws ResponseException {
        try {
            // Only IllegalArgumentException is converted; its message becomes the single entry in
            // the ResponseException's list.
            return super.perform();
        } catch (IllegalArgumentException e) {
            // Reported through the caller's error path instead of ending its thread.
            throw new ResponseException(Collections.singletonList(e.getMessage()));
        }
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.POST);
    }

    @Override
    protected void setParams(RestRequest request) {
        Map<String, Object> parameters = request.getParameters();
        MultipartEntity multipartEntity = null;

        try {
            multipartEntity = new MultipartEntity();
            // The parsed query parameters are merged into the request's map first, so addParam
            // receives them together with any parameters already there.
            parameters.putAll(URLUtils.parse(new URI(params)));
            multipartEntity.addParam(parameters);
            multipartEntity.addFilePart("file", file);
        } catch (UnsupportedEncodingException | URISyntaxException e) {
            Lo.g("Error has occurred during parse URI");
            e.printStackTrace();
            // The cause is kept so the parse error stays attached to the rethrown exception.
            throw new IllegalArgumentException("Upload parameters could not be prepared", e);
        }

        if (progressCallback != null) {
            request.setProgressCallback(progressCallback);
        }

        request.setMultiPartRest(multipartEntity);
    }


    public QueryUploadFile(File file, String params, LorvevioProgressCallback progressCallback) {
        this(file, params);

        this.progressCallback = progressCallback;
    }
}
