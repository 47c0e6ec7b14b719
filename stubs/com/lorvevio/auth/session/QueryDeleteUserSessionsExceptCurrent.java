// Stand-in for the com.lorvevio SDK (not served): DELETE user_sessions/delete_except_current.
package com.lorvevio.auth.session;

import com.lorvevio.core.RestMethod;
import com.lorvevio.core.query.JsonQuery;
import com.lorvevio.core.rest.RestRequest;

public class QueryDeleteUserSessionsExceptCurrent extends JsonQuery<Void> {
    @Override
    public String getUrl() {
        return buildQueryUrl("user_sessions/delete_except_current");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.DELETE);
    }
}
