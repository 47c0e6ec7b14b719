// Stand-in for the com.lorvevio SDK (not served): DELETE user_sessions/<id>.
package com.lorvevio.auth.session;

import com.lorvevio.core.RestMethod;
import com.lorvevio.core.query.JsonQuery;
import com.lorvevio.core.rest.RestRequest;

public class QueryDeleteUserSessionById extends JsonQuery<Void> {
    private final int id;

    public QueryDeleteUserSessionById(int id) {
        this.id = id;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("user_sessions", id);
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.DELETE);
    }
}
