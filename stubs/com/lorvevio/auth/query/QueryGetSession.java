// Stand-in for the com.lorvevio SDK (not served): GET session, the current session.
package com.lorvevio.auth.query;

import com.lorvevio.auth.session.LorvevioSession;
import com.lorvevio.core.RestMethod;
import com.lorvevio.core.query.JsonQuery;
import com.lorvevio.core.rest.RestRequest;

public class QueryGetSession extends JsonQuery<LorvevioSession> {
    public QueryGetSession() {
        getParser().setDeserializer(LorvevioSession.class);
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("session");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }
}
