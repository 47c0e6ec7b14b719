// Stand-in for the com.lorvevio SDK (not served): PUT blobs/<id>/complete with the uploaded size.
package com.lorvevio.storage.query;

import com.lorvevio.core.RestMethod;
import com.lorvevio.core.query.JsonQuery;
import com.lorvevio.core.rest.RestRequest;

public class QueryDeclareFileUploaded extends JsonQuery<Void> {
    private final int fileId, size;

    public QueryDeclareFileUploaded(int fileId, int size) {
        this.fileId = fileId;
        this.size = size;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("blobs", fileId, "complete");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.PUT);
    }

    @Override
    protected void setParams(RestRequest request) {
        putValue(request.getParameters(), "blob[size]", size);
    }
}
