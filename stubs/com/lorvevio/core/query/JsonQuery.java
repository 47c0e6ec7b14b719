// Stand-in for the com.lorvevio SDK (not served): a REST query on the service host, run through RestRequest.
package com.lorvevio.core.query;

import com.lorvevio.core.exception.ResponseException;
import com.lorvevio.core.parser.ResponseParser;
import com.lorvevio.core.rest.RestRequest;
import com.lorvevio.core.server.Performer;

import java.util.Map;

public abstract class JsonQuery<T> implements Performer<T> {
    private ResponseParser parser = new ResponseParser();
    private T originalObject;

    public abstract String getUrl();

    protected abstract void setMethod(RestRequest request);

    protected void setParams(RestRequest request) {
    }

    protected boolean isDownloadQuery() {
        return false;
    }

    protected String buildQueryUrl(Object... parts) {
        StringBuilder url = new StringBuilder("https://").append(System.getProperty("altetia.server", "localhost")).append("/lorvevio");
        for (Object part : parts) url.append('/').append(part);
        return url.toString();
    }

    public void setParser(ResponseParser parser) {
        this.parser = parser;
    }

    public ResponseParser getParser() {
        return parser;
    }

    public void setOriginalObject(T originalObject) {
        this.originalObject = originalObject;
    }

    protected void putValue(Map<String, Object> params, String key, Object value) {
        if (value != null) params.put(key, value);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T perform() throws ResponseException {
        RestRequest request = new RestRequest(getUrl(), isDownloadQuery());
        setMethod(request);
        setParams(request);
        return (T) parser.parse(request.execute(), originalObject);
    }
}
