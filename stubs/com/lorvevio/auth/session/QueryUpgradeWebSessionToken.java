// Stand-in for the com.lorvevio SDK (not served): PUT session/upgrade with a web token.
package com.lorvevio.auth.session;

import com.lorvevio.core.RestMethod;
import com.lorvevio.core.query.JsonQuery;
import com.lorvevio.core.rest.RestRequest;

public class QueryUpgradeWebSessionToken extends JsonQuery<Void> {
    private final String webToken;

    public QueryUpgradeWebSessionToken(String webToken) {
        this.webToken = webToken;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("session", "upgrade");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.PUT);
    }

    @Override
    protected void setParams(RestRequest request) {
        putValue(request.getParameters(), "web_token", webToken);
    }
}
