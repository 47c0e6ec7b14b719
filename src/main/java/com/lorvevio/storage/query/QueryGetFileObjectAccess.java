/*
 * Sends a POST to blobs/<fileId>/getblobobjectbyid to get object-access data for a file. The
 * LorvevioFileObjectAccess passed in supplies the file id and is registered as the original
 * object, and the parser is told to read the response as a LorvevioFileObjectAccessWrap.
 */
package com.lorvevio.storage.query;

import com.lorvevio.core.RestMethod;
import com.lorvevio.core.query.JsonQuery;
import com.lorvevio.core.rest.RestRequest;
import com.lorvevio.storage.model.LorvevioFileObjectAccess;
import com.lorvevio.storage.model.LorvevioFileObjectAccessWrap;

public class QueryGetFileObjectAccess extends JsonQuery<LorvevioFileObjectAccess> {

    private LorvevioFileObjectAccess fileObjectAccess;

    public QueryGetFileObjectAccess(LorvevioFileObjectAccess fileObjectAccess) {
        this.fileObjectAccess = fileObjectAccess;
        // The same object is kept both in the field that getUrl reads and as the base class's
        // original object.
        setOriginalObject(fileObjectAccess);
        initParser();
    }

    private void initParser() {
        // The response is deserialized as LorvevioFileObjectAccessWrap, not directly as the
        // result type.
        getParser().setDeserializer(LorvevioFileObjectAccessWrap.class);
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("blobs", fileObjectAccess.getFileId(), "getblobobjectbyid");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.POST);
    }
}
