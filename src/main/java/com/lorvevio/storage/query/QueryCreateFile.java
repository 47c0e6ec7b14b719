/*
 * Builds a POST to the "blobs" endpoint that creates a file record from a LorvevioFile, sending
 * its content type, name and public flag as blob[...] form parameters.
 */
package com.lorvevio.storage.query;

import com.lorvevio.core.RestMethod;
import com.lorvevio.core.rest.RestRequest;
import com.lorvevio.storage.model.LorvevioFile;

import java.util.Map;

public class QueryCreateFile extends QueryBaseFile {

    public QueryCreateFile(LorvevioFile file) {
        super(file);
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("blobs");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.POST);
    }

    @Override
    protected void setParams(RestRequest request) {
        // Values go straight into the map held by the request, so nothing is returned; putValue is
        // the inherited helper.
        Map<String, Object> parameters = request.getParameters();
        putValue(parameters,"blob[content_type]", file.getContentType());
        putValue(parameters,"blob[name]", file.getName());
        putValue(parameters,"blob[public]", file.isPublic());
    }
}
