/*
 * Issues a DELETE to blobs/<id> for the given file; the Void result type carries no value back.
 */
package com.lorvevio.storage.query;

import com.lorvevio.core.RestMethod;
import com.lorvevio.core.query.JsonQuery;
import com.lorvevio.core.rest.RestRequest;
import com.lorvevio.storage.model.LorvevioFile;

public class QueryDeleteFile extends JsonQuery<Void> {

    /**
     * Only its id is read, when the URL is built.
     */
    private LorvevioFile file;

    public QueryDeleteFile(LorvevioFile file) {
        this.file = file;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("blobs", file.getId());
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.DELETE);
    }
}
