// Stand-in for the com.lorvevio SDK (not served): GET user_sessions, the user's sessions.
package com.lorvevio.auth.session;

import com.lorvevio.core.RestMethod;
import com.lorvevio.core.parser.ResponseParser;
import com.lorvevio.core.query.JsonQuery;
import com.lorvevio.core.rest.RestRequest;

import java.util.ArrayList;

public class QueryGetUserSessionsList extends JsonQuery<ArrayList<LorvevioUserSessionDetails>> {
    static class Items implements ResponseParser.Wrap {
        ArrayList<LorvevioUserSessionDetails> items = new ArrayList<>();

        public Object getEntity() {
            return items;
        }
    }

    public QueryGetUserSessionsList() {
        getParser().setDeserializer(Items.class);
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("user_sessions");
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.GET);
    }
}
