/*
 * Downloads a LorvevioFile's content as an InputStream by GET, either through blobs/<uid> or, for
 * a public file with a known public URL, from that URL. A ParserDownloadFile reads the response,
 * and the two-argument constructor adds a progress callback.
 */
package com.lorvevio.storage.query;

import com.lorvevio.core.LorvevioProgressCallback;
import com.lorvevio.core.RestMethod;
import com.lorvevio.core.parser.ParserDownloadFile;
import com.lorvevio.core.query.JsonQuery;
import com.lorvevio.core.rest.RestRequest;
import com.lorvevio.storage.model.LorvevioFile;

import java.io.InputStream;

public class QueryDownloadFile extends JsonQuery<InputStream> {

    private LorvevioFile file;
    private LorvevioProgressCallback progressCallback;

    public QueryDownloadFile(LorvevioFile file) {
        this.file = file;
        setParser(new ParserDownloadFile(this));
    }

    @Override
    public String getUrl() {
        // The uid, not the numeric id, keys this path; isPublic() is a nullable Boolean, so the
        // check below tests it for null before unboxing.
        String url = buildQueryUrl("blobs", file.getUid());
        // public files with a known public URL are fetched from it directly
        if (file.isPublic() != null && file.isPublic() && file.getPublicUrl() != null) {
            url = file.getPublicUrl();
        }
        return url;
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }

    @Override
    protected void setParams(RestRequest request) {
        super.setParams(request);
        // progressCallback stays null when the one-argument constructor is used.
        request.setProgressCallback(progressCallback);
    }

    /**
     * Chains to this(file) so the parser is set up in one place.
     */
    public QueryDownloadFile(LorvevioFile file, LorvevioProgressCallback progressCallback) {
        this(file);
        this.progressCallback = progressCallback;
    }

    @Override
    protected boolean isDownloadQuery() {
        return true;
    }
}
