// Stand-in for the com.lorvevio SDK (not served): DELETE session.
package com.lorvevio.auth.session;

import com.lorvevio.core.RestMethod;
import com.lorvevio.core.query.JsonQuery;
import com.lorvevio.core.rest.RestRequest;

public class QueryDeleteSession extends JsonQuery<Void> {
    @Override
    public String getUrl() {
        return buildQueryUrl("session");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.DELETE);
    }
}
