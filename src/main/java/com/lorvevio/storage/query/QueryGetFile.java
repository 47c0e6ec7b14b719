/*
 * Fetches one file's record with a GET on blobs/<id>, the id taken from the wrapped LorvevioFile.
 */
package com.lorvevio.storage.query;

import com.lorvevio.core.RestMethod;
import com.lorvevio.core.rest.RestRequest;
import com.lorvevio.storage.model.LorvevioFile;

public class QueryGetFile extends QueryBaseFile {

    public QueryGetFile(LorvevioFile file) {
        super(file);
    }

    @Override
    public String getUrl() {
        // file is the field held by QueryBaseFile.
        return buildQueryUrl("blobs", file.getId());
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }
}
