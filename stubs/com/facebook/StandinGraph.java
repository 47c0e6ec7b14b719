// Stand-in internals for the Facebook Graph API: the live tokens of the local test account and the
// answers the Graph gives about it (profile, permissions, revoking them).
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.account.TestAccount;

public final class StandinGraph {
    private static final Set<String> live = ConcurrentHashMap.newKeySet();

    private StandinGraph() {}

    public static AccessToken logIn(Collection<String> permissions) {
        String token = TestAccount.token("facebook");
        live.add(token);
        return new AccessToken(token, TestAccount.ID, new HashSet<>(permissions));
    }

    static GraphResponse call(AccessToken token, String path, Bundle params, HttpMethod method) {
        try {
            if (token == null || !live.contains(token.getToken())) return new GraphResponse(null, "OAuthException: invalid access token");
            String p = path.replaceAll("^/+|/+$", "");
            JSONObject o = new JSONObject();
            if (p.equals("me") && method == HttpMethod.GET) {
                String fields = params != null ? params.getString("fields") : null;
                JSONObject me = profile(token.getPermissions());
                if (fields == null) fields = "id,name";
                // Unknown field names are dropped without a word, where the Graph API answers them
                // with an error; fields withheld for want of permission are absent in both.
                for (String f : fields.split(",")) if (me.has(f.trim())) o.put(f.trim(), me.get(f.trim()));
            } else if (p.equals("me/permissions") && method == HttpMethod.GET) {
                JSONArray data = new JSONArray();
                // Every permission the token was logged in with shows as granted; the Graph API
                // also lists declined ones.
                for (String perm : token.getPermissions()) data.put(new JSONObject().put("permission", perm).put("status", "granted"));
                o.put("data", data);
            } else if (p.equals("me/permissions") && method == HttpMethod.DELETE) {
                live.remove(token.getToken());
                o.put("success", true);
            } else {
                return new GraphResponse(null, "GraphMethodException: unsupported " + method + " /" + p);
            }
            return new GraphResponse(o, null);
        } catch (JSONException e) {
            return new GraphResponse(null, e.toString());
        }
    }

    private static JSONObject profile(Set<String> granted) throws JSONException {
        JSONObject me = new JSONObject().put("id", TestAccount.ID).put("first_name", TestAccount.FIRST_NAME)
                .put("last_name", TestAccount.LAST_NAME).put("name", TestAccount.FIRST_NAME + " " + TestAccount.LAST_NAME)
                .put("gender", TestAccount.GENDER);
        if (granted.contains("email")) me.put("email", TestAccount.EMAIL);
        if (granted.contains("user_birthday"))
            me.put("birthday", String.format(Locale.US, "%02d/%02d/%04d", TestAccount.BIRTH_MONTH, TestAccount.BIRTH_DAY, TestAccount.BIRTH_YEAR));
        return me;
    }
}
