// Stand-in for the com.lorvevio SDK (not served): POST session, for the app, a user or a provider token.
package com.lorvevio.auth.session;

import com.lorvevio.core.RestMethod;
import com.lorvevio.core.query.JsonQuery;
import com.lorvevio.core.rest.RestRequest;
import com.lorvevio.users.model.LorvevioUser;

import java.util.Map;

public class QueryCreateSession extends JsonQuery<LorvevioSession> {
    private LorvevioUser user;
    private String provider, token, secret;

    public QueryCreateSession() {
        getParser().setDeserializer(LorvevioSession.class);
    }

    public QueryCreateSession(LorvevioUser user) {
        this();
        this.user = user;
    }

    public QueryCreateSession(String provider, String token, String secret) {
        this();
        this.provider = provider;
        this.token = token;
        this.secret = secret;
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("session");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.POST);
    }

    @Override
    protected void setParams(RestRequest request) {
        Map<String, Object> p = request.getParameters();
        putValue(p, "account_key", LorvevioSettings.getInstance().getAccountKey());
        if (user != null) {
            putValue(p, "user[email]", user.getEmail());
            putValue(p, "user[password]", user.getPassword());
        }
        putValue(p, "provider", provider);
        putValue(p, "keys[token]", token);
        putValue(p, "keys[secret]", secret);
    }
}
