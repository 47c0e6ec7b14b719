/*
 * Updates a file record with a PUT on blobs/<id>, sending its content type and name and, when
 * given, a new blob number and a progress callback. Four constructors choose which of these extras
 * are set; without them there is no new blob (-1) and no callback.
 */
package com.lorvevio.storage.query;

import com.lorvevio.core.LorvevioProgressCallback;
import com.lorvevio.core.RestMethod;
import com.lorvevio.core.rest.RestRequest;
import com.lorvevio.storage.model.LorvevioFile;

import java.util.Map;

public class QueryUpdateFile extends QueryBaseFile {

    /**
     * Only the two constructors that take an int set this.
     */
    private int newBlob = -1;
    private LorvevioProgressCallback progressCallback;

    public QueryUpdateFile(LorvevioFile file) {
        super(file);
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("blobs", file.getId());
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.PUT);
    }

    @Override
    protected void setParams(RestRequest request) {
        Map<String, Object> parameters = request.getParameters();
        putValue(parameters,"blob[content_type]", file.getContentType());
        putValue(parameters,"blob[name]", file.getName());
        // -1 means no new blob was given
        if (newBlob != -1) {
            putValue(parameters,"blob[new]", newBlob);
        }

        // Unlike the download queries, the callback is attached only when one was given.
        if (progressCallback != null) {
            request.setProgressCallback(progressCallback);
        }
    }

    public QueryUpdateFile(LorvevioFile file, int newBlob) {
        super(file);
        this.newBlob = newBlob;
    }

    /**
     * For example, new QueryUpdateFile(f, 7, cb) sends blob[new]=7 and attaches cb.
     */
    public QueryUpdateFile(LorvevioFile file, int newBlob, LorvevioProgressCallback progressCallback) {
        this(file, newBlob);

        this.progressCallback = progressCallback;
    }

    public QueryUpdateFile(LorvevioFile file, LorvevioProgressCallback progressCallback) {
        super(file);

        this.progressCallback = progressCallback;
    }
}
