/*
 * Downloads a file's content by numeric id with a GET on blobs/<id>/download and yields it as an
 * InputStream. A ParserDownloadFile is set as the parser, and the progress callback given at
 * construction is attached to the request.
 */
package com.lorvevio.storage.query;

import com.lorvevio.core.LorvevioProgressCallback;
import com.lorvevio.core.RestMethod;
import com.lorvevio.core.parser.ParserDownloadFile;
import com.lorvevio.core.query.JsonQuery;
import com.lorvevio.core.rest.RestRequest;

import java.io.InputStream;

public class QueryDirectDownloadFile extends JsonQuery<InputStream> {

    private final int fileId;
    private final LorvevioProgressCallback progressCallback;

    public QueryDirectDownloadFile(int fileId, LorvevioProgressCallback progressCallback) {
        this.fileId = fileId;
        this.progressCallback = progressCallback;
        // Set in the constructor so the download parser is in place before the query runs.
        setParser(new ParserDownloadFile(this));
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("blobs", fileId, "download");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }

    @Override
    protected void setParams(RestRequest request) {
        super.setParams(request);
        // Runs after the base parameters are set; the callback is passed on even when it is null.
        request.setProgressCallback(progressCallback);
    }

    /**
     * Marks this query as a download for the base JsonQuery.
     */
    @Override
    protected boolean isDownloadQuery() {
        return true;
    }
}
