/*
 * Lists files page by page with a GET on blobs, relying on PagedQuery for paging and on a
 * PagedRequestBuilder supplied by the caller.
 */
package com.lorvevio.storage.query;

import com.lorvevio.core.RestMethod;
import com.lorvevio.core.helper.StringifyArrayList;
import com.lorvevio.core.query.PagedQuery;
import com.lorvevio.core.request.PagedRequestBuilder;
import com.lorvevio.core.rest.RestRequest;
import com.lorvevio.storage.model.LorvevioFile;
import com.lorvevio.storage.model.LorvevioFilePaged;
import com.lorvevio.users.deserializer.StringifyArrayListDeserializer;

public class QueryGetFiles extends PagedQuery<LorvevioFile> {

    public QueryGetFiles(PagedRequestBuilder requestBuilder) {
        // The builder is stored in the inherited requestBuilder field rather than passed to a
        // super constructor; the deserializer for StringifyArrayList fields is the one from the
        // users package.
        this.requestBuilder = requestBuilder;
        // The response is parsed as LorvevioFilePaged, and StringifyArrayList fields are read
        // with their own deserializer.
        getParser().initParser(LorvevioFilePaged.class, StringifyArrayList.class, new StringifyArrayListDeserializer());
    }



    @Override
    public String getUrl() {
        return buildQueryUrl("blobs");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }
}
